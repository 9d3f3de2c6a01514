package com.calvolia.adapter.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.net2.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Service for music playing.
 */
public class MusicService extends Service implements Disposable {
	/**
	 * Store all the current tasks the user has started.
	 */
	public static HashMap<String, MusicTask> tasks = new HashMap<String, MusicTask>();
	private MusicTask currentTask;
	public String currentName = null;
	/**
	 * Tasks waiting to be run by disposeTasks.
	 */
	public Vector<Object> pending = new Vector<Object>();
	public static MusicService instance = null;
	/**
	 * Store the names of the tasks the user has started. The last one in the
	 * array is the current one.
	 */
	public ArrayList<String> names = new ArrayList<String>();

	/**
	 * Run the given tasks directly, then clear the pending list.
	 * 
	 * @param intent
	 *            Not used at present.
	 */
	public void disposeTasks(Intent intent, Vector<Object> pending) {
		// Runs the tasks in the vector passed in, but clears this.pending, which may be a
		// different vector.
		for (int i = 0, size = pending.size(); i < size; i++) {
			MusicTask task = (MusicTask) pending.get(i);
			if (task != null) {
				task.run();
			}
		}
		this.pending.removeAllElements();
	}

	public void startTask(Intent intent, String resourceId, String url) {
		currentTask = new MusicTask(PlatformUtil2.context, resourceId);
		if (url == null) {
			currentTask.run();
		} else {
			if (tasks == null) {
				tasks = new HashMap<String, MusicTask>();
			}
			// The key combines url and the task's string form. A task runs only when its key is
			// new.
			if (!tasks.containsKey(url + "." + currentTask)) {
				tasks.put(url + "." + currentTask, currentTask);
				currentTask.run();
			}
			// Compares against the joined string of names, so a url contained in an already stored
			// name is not added.
			if (!names.toString().contains(url)) {
				names.add(url);
			}
		}

	}

	/**
	 * Creates the service with new, outside the system lifecycle, when none exists yet.
	 */
	public synchronized static MusicService getInstance() {
		if (instance == null) {
			instance = new MusicService();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stop all the excuting tasks.
	 */
	@Override
	public void onDestroy() {
		if (tasks != null && tasks.size() != 0) {
			String[] keys;
			Set<String> keySet = tasks.keySet();
			keys = new String[keySet.size()];
			keySet.toArray(keys);
			MusicTask task = null;
			for (int i = 0; i < keys.length; i++) {
				if (tasks.containsKey(keys[i])) {
					task = (MusicTask) tasks.get(keys[i]);
					if (task != null) {
						task.dispose();
					}
				}
			}
		}
		if (currentTask != null && (tasks == null || !tasks.containsValue(currentTask))) {
			currentTask.dispose();
		}

		// instance is null when getInstance was never called.
		if (instance != null) {
			instance.stopSelf();
		}
		instance = null;
		tasks = null;
		super.onDestroy();
	}

	/**
	 * Disposes and removes the tasks registered under the most recent name.
	 */
	@Override
	public void dispose() {
		if (tasks != null && tasks.size() != 0 && !names.isEmpty()) {
			String[] keys;
			// Nothing is done when names is empty. Every key that contains that name as a
			// substring is disposed.
			String name = names.get(names.size() - 1);
			Set<String> keySet = tasks.keySet();
			keys = new String[keySet.size()];
			keySet.toArray(keys);
			MusicTask task = null;
			for (int i = 0, size = keys.length; i < size; i++) {
				if (keys[i].toString().contains(name)
						&& tasks.containsKey(keys[i])) {
					task = (MusicTask) tasks.get(keys[i]);
					if (task != null) {
						task.dispose();
						tasks.remove(keys[i]);
						names.remove(name);
					}
				}
			}
		}
	}
}
