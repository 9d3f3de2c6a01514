package com.calvolia.lcdui;

/**
 * A check box (kind 1) or radio button (kind 2) with its caption: a text run whose first cell
 * (TextItem) draws the box and whose cells toggle it. Radios of one name form a RadioGroup, in
 * which checking one clears the others. A checked box submits its value ("on" without one).
 */
public class ItemGroup extends ItemContainer implements ContentProvider {

	/** 1 check box, 2 radio button. */
	public byte kind;
	public boolean checked;
	/** The radio group of its name; null for check boxes. */
	public RadioGroup group;
	/** Size of the drawn box (a Dimens size level); -1 for the theme's. */
	public int iconSize = -1;
	public Object font;
	/** The font and value source kept when a script turns the input into another type. */
	public Object graphic;
	public Object valueSource;
	private String pendingText;
	private String alternateUrl, helpText;

	public ItemGroup(String caption, byte kind) {
		super();
		this.text = caption;
		this.kind = kind;
		this.type = kind == 2 ? "radio" : "checkbox";
		this.layoutKind = 2;
		this.elementType = 2;
	}

	@Override
	public void setText(String text) {
		this.text = text;
		relayout();
	}

	/** The box style: 1 plain, 2 native (the larger box images). */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	public int getAlignment() {
		return mode;
	}

	public int getIndex() {
		return index;
	}

	/** The value submitted while checked. */
	public void setValueText(String value) {
		this.value = value;
	}

	public boolean isChecked() {
		return checked;
	}

	/** Checks or clears the box; a checked radio clears the others of its group. */
	public void setChecked(boolean checked) {
		this.checked = checked;
		for (int i = 0; i < cells.size(); i++) {
			cells.get(i).setFocused(checked);
		}
		if (checked && group != null) {
			group.select(this);
		}
		relayout();
	}

	/** A unique number; radios turned from other inputs are named after it. */
	public int getId() {
		return System.identityHashCode(this);
	}

	public String getAlternateUrl() {
		return alternateUrl;
	}

	public void setAlternateUrl(String url) {
		alternateUrl = url;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String text) {
		helpText = text;
	}

	public Object getValue() {
		return checked ? (value != null ? value : "on") : null;
	}

	public String getTypeName() {
		return "txt";
	}

	/** Back to the kept state: checked unless it was kept as "null" or "false". */
	public void restoreText() {
		setChecked(pendingText != null && !"null".equals(pendingText) && !"false".equals(pendingText));
	}

	public void setData(Object text) {
		pendingText = text == null ? null : String.valueOf(text);
	}
}
