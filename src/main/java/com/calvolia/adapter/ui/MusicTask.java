package com.calvolia.adapter.ui;

import android.content.Context;
import android.media.MediaPlayer;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.lcdui.Element;

/**
 * A piece of music on a page: a sound file (or a bundled asset) played once at the platform
 * volume. Scripts play and stop it as an element; MusicService keeps the started ones.
 */
public class MusicTask extends Element {

	private final String resourceId;
	private MediaPlayer player;

	/** The sound plays through the platform's context; context is the one it was asked from. */
	public MusicTask(Context context, String resourceId) {
		this.resourceId = resourceId;
	}

	/** Prepares the sound and plays it; a source that cannot be opened plays nothing. */
	public void run() {
		player = (MediaPlayer) PlatformUtil2.createSound(null, resourceId, 1,
				PlatformUtil2.getVolumeDb(), id);
		PlatformUtil2.playSound(player);
	}

	/** Plays the prepared sound, or prepares and plays it after dispose. */
	public void start() {
		if (player == null) {
			run();
		} else {
			player.start();
		}
	}

	/**
	 * Stops and frees the sound; start plays it again from the beginning. The element stays in
	 * its page.
	 */
	public void dispose() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// never started
			}
			player.release();
			player = null;
		}
	}

	@Override
	public String toString() {
		return "MusicTask[" + resourceId + "]";
	}
}
