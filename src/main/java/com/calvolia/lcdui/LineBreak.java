package com.calvolia.lcdui;

import com.calvolia.config2.DisplayConfig;

/**
 * The br tag: ends the current line of its container; on an empty line it adds an empty line
 * (FlowLayout.newLine). It takes no room and no focus.
 */
public class LineBreak extends Component {

	/** Height added by a break on an empty line, beside the title bar height, in pixels. */
	public static int typefaceCache = 2 * DisplayConfig.scale;
	/** Extra alignment offset of that empty line: none. */
	public static final int ALIGN_NONE = 0;

	public LineBreak() {
		super();
		setHeight(0);
		setFocusable(false);
		selectable = false;
	}
}
