package com.calvolia.lcdui;

import java.util.Vector;

/**
 * The radio buttons of one page that share a group name: checking one clears the others.
 */
public class RadioGroup {

	public final Vector<ItemGroup> members = new Vector<ItemGroup>();

	public void add(ItemGroup radio) {
		if (!members.contains(radio)) {
			members.addElement(radio);
			radio.group = this;
		}
	}

	/** Clears every member but the one just checked. */
	public void select(ItemGroup checked) {
		for (int i = 0; i < members.size(); i++) {
			ItemGroup radio = members.elementAt(i);
			if (radio != checked && radio.isChecked()) {
				radio.setChecked(false);
			}
		}
	}
}
