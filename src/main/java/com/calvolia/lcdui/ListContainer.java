package com.calvolia.lcdui;

import com.calvolia.util.StringUtils;

/**
 * An inline run of page text with a font of its own: the content of a &lt;font&gt;,
 * &lt;strong&gt;, &lt;i&gt;, &lt;u&gt; or &lt;d&gt; tag (FlowLayout.addFontSpan), or text a script
 * sets on a paragraph. Its text lines and nested blocks lay out inside it as in a Paragraph. A
 * font size, name, style or colour set on the run wins over the one its parent passes down.
 */
public class ListContainer extends Paragraph {

	/** Size key of the run ("s", "m", "l" or a number), or null to take the parent's. */
	public String fontSize;
	/** Colour as written in the markup, or null. */
	public String colorValue;
	/** Text colour (0xRRGGBB), or -1 for the parent's. */
	public int color = -1;
	public boolean underlined;

	public ListContainer() {
		super(0, 0);
	}

	/** A run in the given font (strong, i, u, d) drawn with the given paint. */
	public ListContainer(Object font, Object paint) {
		this();
		fontStyle = font;
		cache = paint;
	}

	/** The run lays its lines out in the width of the block it sits in and takes its widest line's width. */
	@Override
	public void relayout() {
		if (parent instanceof Container) setLayoutWidth(((Container) parent).getInnerWidth());
		super.relayout();
		setLayoutWidth(flowLayout.maxLineWidth);
	}

	@Override
	public byte setFontSize(String value) {
		byte result = super.setFontSize(value);
		if (result >= 0) {
			fontSize = value;
		}
		return result;
	}

	/** The run's plain text. */
	@Override
	public String getText() {
		return getPlainText(false);
	}

	/** Replaces the run's content by the text, in the run's font and colour. */
	public void setText(Object host, String value) {
		clearChildren();
		if (value != null) {
			ComponentBuilder.addTextLines(children, value, fontStyle, color, fontName, null, fontSize,
					null, null, true);
		}
	}

	/** The nearest Paragraph the run sits in (not counting runs), or null when detached. */
	public Paragraph getParentBlock() {
		Element p = parent;
		while (p != null && (!(p instanceof Paragraph) || p instanceof ListContainer)) {
			p = p.parent;
		}
		return (Paragraph) p;
	}

	/** Sets the colour from its text; -1 when it does not parse or is unchanged, else 1. */
	public byte setColor(String value) {
		int parsed = StringUtils.parseColor(value);
		if (parsed == -1 || StringUtils.isEqual(value, colorValue)) {
			return -1;
		}
		colorValue = value;
		color = parsed;
		for (int i = 0; children != null && i < children.size(); i++) {
			Object o = children.elementAt(i);
			if (o instanceof ItemContainer) {
				((ItemContainer) o).color = parsed;
			}
		}
		return 1;
	}

	/** Appends a child element to the run. */
	public void addChild(Object host, Element child) {
		child.parent = this;
		addChild(child);
	}

	/** Takes a child element out of the run. */
	public void removeChild(Object host, Element child) {
		if (children != null && children.removeElement(child)) {
			child.parent = null;
		}
	}
}
