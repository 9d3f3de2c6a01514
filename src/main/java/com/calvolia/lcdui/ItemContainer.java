package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;

import java.util.ArrayList;

/**
 * A run of text with one font and color, optionally a link (&lt;a&gt;, &lt;time&gt;, the text of a
 * paragraph). Layout (ComponentBuilder.layoutText) wraps it into TextItem cells that join the
 * container's flow; the run keeps them, and a click on any cell opens the run's link.
 */
public class ItemContainer extends Component implements Clickable {

	public Object nativeFont = GraphicsHelper.getDefaultFont();
	/** Font of the run's link cells (ComponentBuilder.layoutText gives it to each of them). */
	public Object nativeView = GraphicsHelper.getDefaultFont();
	/** Text color; -1 means the color of the layout kind. */
	public int color = -1;
	/** "font" for plain text. */
	public String kind;
	public String fontName;
	public String fontSize;
	/** 0 text, 1 link, 2 form text (check box and radio labels). */
	public int layoutKind;
	/** 1 anchor, 2 check box or radio label, 3 time. */
	public int elementType;
	public int linkType;
	/** The cells the text was wrapped into. */
	public ArrayList<TextItem> cells = new ArrayList<TextItem>();
	/** Set while one of the cells has the focus. */
	public boolean groupFocused;
	/** 1 when the cells run the press, release, focus and blur handlers below. */
	public int handlerMode;
	public String pressScript, pressUrl, releaseScript, releaseUrl, focusScript, focusUrl, blurScript, blurUrl;

	public ItemContainer() {
		setFocusable(true);
	}

	public void setFontSize(String size) {
		fontSize = size;
	}

	public int getTextColor() {
		return color;
	}

	/** Whether the run is drawn as pressed (one of its cells is). */
	public boolean isPainted() {
		for (int i = 0; i < cells.size(); i++) {
			if (cells.get(i).isPressed()) {
				return true;
			}
		}
		return isPressed();
	}

	/** Repaints the cells after the run's state changed. */
	public void relayout() {
		for (int i = 0; i < cells.size(); i++) {
			TouchGuard.invalidate(cells.get(i));
		}
	}

	/** Sets the text color and repaints the cells. */
	public void refresh(int color) {
		this.color = color;
		relayout();
	}

	/** Back to the unpressed look of all cells after the link was followed. */
	public void resetState() {
		setPressed(false);
		for (int i = 0; i < cells.size(); i++) {
			cells.get(i).setPressed(false);
		}
		relayout();
	}

	@Override
	public void dispose() {
		cells.clear();
		super.dispose();
	}
}
