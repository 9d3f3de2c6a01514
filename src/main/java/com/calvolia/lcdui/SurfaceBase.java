package com.calvolia.lcdui;

/**
 * An image a page shows (CachedImage): the page lets it go when it is left and takes it back
 * when it is shown again.
 */
public abstract class SurfaceBase {

	/** The page releases resources of the given level; the image may drop its pixels. */
	public abstract void release(byte type);

	/** The page is shown again: dropped pixels come back. */
	public abstract void onAttach();

	public abstract void onDetach();

	/** A press (isDown) or release on owner; true when the image took it. */
	public abstract boolean consumeEvent(boolean isDown, CachedPage owner);
}
