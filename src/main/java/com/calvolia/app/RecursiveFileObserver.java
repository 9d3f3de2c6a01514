/*
 * Watches a directory tree by creating one FileObserver per directory, found by a depth-first walk
 * from the root when startWatching is called. Each child observer forwards its events, with the
 * full path, to onEvent. onEvent marks the current app's verifier as changed on modify, move-out,
 * delete or self-move events. stopWatching stops and drops every child observer, so a later
 * startWatching walks the tree again.
 */
package com.calvolia.app;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class RecursiveFileObserver extends FileObserver {
	private String rootPath;
	private int mask;
	private List watchers;

	public RecursiveFileObserver(String path) {
		this(path, FileObserver.ALL_EVENTS);
	}

	public RecursiveFileObserver(String path, int mask) {
		super(path, mask);
		rootPath = path;
		this.mask = mask;
	}

	@Override
	public void startWatching() {
		// Does nothing while watchers exist, and directories created after the walk are not
		// watched.
		if (watchers == null) {
			watchers = new ArrayList();
			Stack stack = new Stack();
			stack.push(rootPath);

			while (!stack.isEmpty()) {
				String parent = (String) stack.pop();
				watchers.add(new SubDirObserver(parent, mask));
				File path = new File(parent);
				// A missing directory ends the whole walk, although an observer has already been
				// added for it.
				if (!path.exists()) {
					break;
				}
				File[] files = path.listFiles();
				if (files == null)
					continue;
				for (File f : files) {
					if (f.isDirectory() && !f.getName().equals(".") && !f.getName().equals("..")) {
						stack.push(f.getPath());
					}
				}
			}

			for (int i = 0; i < watchers.size(); i++) {
				((SubDirObserver) watchers.get(i)).startWatching();
			}
		}
	}

	@Override
	public void stopWatching() {
		if (watchers != null) {
			for (int i = 0; i < watchers.size(); i++) {
				((SubDirObserver) watchers.get(i)).stopWatching();
			}
			watchers.clear();
			watchers = null;
		}
	}

	class SubDirObserver extends FileObserver {
		String path;

		public SubDirObserver(String path, int mask) {
			super(path, mask);
			this.path = path;
		}

		public void onEvent(int event, String filename) {
			String newPath = path + "/" + filename;
			RecursiveFileObserver.this.onEvent(event, newPath);
		}

	}

	@Override
	public void onEvent(int event, String path) {
		// Keeps the low 12 bits, the range of FileObserver.ALL_EVENTS, so flag bits set alongside
		// an event do not stop it from matching a case.
		int maskedEvent = event & 0x00000fff;
		
		switch (maskedEvent) {
		case FileObserver.MODIFY:
		case FileObserver.MOVED_FROM:
		case FileObserver.DELETE:
		case FileObserver.DELETE_SELF:
		case FileObserver.MOVE_SELF:
			AppManager.currentApp.verifier.setChanged(true);
			break;
		default:
			Log.i("RecursiveFileObserver", "DEFAULT("+event+" : "+path);
			break;
		}
	}

}
