package com.calvolia.util;

import java.util.Vector;

/**
 * Despite its name a tick scheduler: every registered Task gets excute() once per tick on a
 * background thread. getInstance() ticks every 100 ms (HttpRequest2 counts timeout_read / 100
 * ticks; MscVerifier's 9000 ticks are 15 minutes, 600 ticks one minute). getFastInstance() runs
 * its own thread every 50 ms for touch work (long press), so slow tasks never delay it.
 */
public class GestureDispatcher implements Runnable {

	private static GestureDispatcher instance;
	private static GestureDispatcher fastInstance;

	private final Vector tasks = new Vector();
	private final long period;
	private Thread thread;

	private GestureDispatcher(long period) {
		this.period = period;
	}

	public static synchronized GestureDispatcher getInstance() {
		if (instance == null)
			instance = new GestureDispatcher(100);
		return instance;
	}

	public static synchronized GestureDispatcher getFastInstance() {
		if (fastInstance == null)
			fastInstance = new GestureDispatcher(50);
		return fastInstance;
	}

	/** Starts the tick thread unless it runs already. */
	public synchronized void start() {
		if (thread == null) {
			thread = new Thread(this, "GestureDispatcher-" + period);
			thread.setDaemon(true);
			thread.start();
		}
	}

	/** Adds task once; ticking starts on the next period. */
	public synchronized void register(Task task) {
		if (task != null && !tasks.contains(task)) {
			tasks.addElement(task);
			notifyAll();
		}
		start();
	}

	public synchronized void unregister(Object task) {
		tasks.removeElement(task);
	}

	public synchronized boolean isRegistered(Object task) {
		return tasks.contains(task);
	}

	/** Drops every registered task. */
	public synchronized void clearTasks() {
		tasks.removeAllElements();
	}

	public void run() {
		while (true) {
			Object[] current;
			synchronized (this) {
				// idle until something is registered
				while (tasks.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				current = tasks.toArray();
			}
			long begin = System.currentTimeMillis();
			for (int i = 0; i < current.length; i++) {
				// a task unregistered by an earlier one in this tick is skipped
				if (!isRegistered(current[i]))
					continue;
				try {
					((Task) current[i]).excute();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			long rest = period - (System.currentTimeMillis() - begin);
			if (rest > 0) {
				try {
					Thread.sleep(rest);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
