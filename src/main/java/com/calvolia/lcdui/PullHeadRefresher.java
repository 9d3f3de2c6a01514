package com.calvolia.lcdui;

/**
 * The pull-to-refresh area above a container's content: pulling the content down past it and
 * releasing refreshes the container.
 */
public class PullHeadRefresher extends PullRefresher {

	public PullHeadRefresher(int width, int height) {
		super(width, height);
	}
}
