package com.calvolia.lcdui;

/**
 * Told when typing in a date or time field has moved past its last digit.
 */
public interface EditListener {

	public void onEditFinished(DateTimeField field);
}
