package com.calvolia.lcdui;

import com.calvolia.config2.DisplayConfig;

/**
 * An input row: a name (Element keeps it) and the text box that holds its value.
 */
public class InputItem extends Component {

	private final EditField textBox = new EditField(DisplayConfig.scale * 30);

	public EditField getTextBox() {
		return textBox;
	}
}
