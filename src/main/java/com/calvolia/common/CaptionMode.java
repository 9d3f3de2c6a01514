package com.calvolia.common;

/**
 * How a page header shows a caption (CachedPage shows the chosen menu entry's name).
 */
public enum CaptionMode {
	DEFAULT
}
