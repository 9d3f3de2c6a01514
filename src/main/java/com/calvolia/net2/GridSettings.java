package com.calvolia.net2;

/**
 * A grid whose column count a script can read and change.
 */
public interface GridSettings {

	public String getColumns();

	/** Returns -1 when the value is not accepted or unchanged, else a redraw code. */
	public byte setColumns(String columns);

	/** Lays the grid out again for a new width. */
	public void setSize(int width);
}
