package com.calvolia.lcdui;

import android.graphics.Typeface;

/**
 * A form button (TextElement): a clickable whose pressed state, button state (see
 * ComponentBuilder.parseButtonType), colours, hint and placeholder the page sets.
 */
public interface Stateful extends Clickable {

	public void setPressed2(boolean pressed);

	public boolean isPressed2();

	/** The button state: 0, 1 or 2 (2 handles its own click). */
	public byte getState();

	public String getLabel2();

	public ClickListener getStyle();

	/** Sets the text colour; -1 restores the default. */
	public void setColorOverride(int color);

	/** Takes the given font (event) for the text. */
	public void onEvent(Object event, Object eventTarget);

	public boolean acceptsText(String text);

	public void setHelpText(String helpText);

	public void setDescription(String description);

	/** Loads and fits the state images; returns whether a prefetch started. */
	public boolean applyStretch(boolean changed, CachedPage page);

	public String getPlaceholder();

	public void setPlaceholder(String placeholder);

	public boolean isChecked();

	public void setChecked(boolean checked);

	public String getDefaultValue();

	public byte checkValue(String value);

	public String getHint();

	public int getMaxLength();

	public void setTypeface(Typeface typeface);

	public String getDisplayName();
}
