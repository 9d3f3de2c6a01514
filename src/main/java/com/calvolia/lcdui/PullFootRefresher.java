package com.calvolia.lcdui;

/**
 * The push-to-refresh area below a container's content: pulling the content up past it and
 * releasing loads more into the container.
 */
public class PullFootRefresher extends PullRefresher {

	public PullFootRefresher(int width, int height) {
		super(width, height);
	}
}
