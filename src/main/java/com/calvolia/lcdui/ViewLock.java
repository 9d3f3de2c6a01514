package com.calvolia.lcdui;

import java.util.Vector;

/**
 * Layout of pages: a page is laid out again under {@link #lock} after its content changed (built,
 * item added or removed, settings applied, a script changed its nodes); the children of a
 * paragraph are placed line by line and the lines aligned.
 */
public final class ViewLock {

	/** Held while a page is laid out, or a component is painted at a borrowed position. */
	public static final Object lock = new Object();
	/**
	 * Set while a native view covers the page (a full-screen web panel, a container refreshing by
	 * script): no relayout command is sent for it then.
	 */
	public static volatile boolean locked = false;
	/** Set by scripts that add or remove nodes: the next refresh lays the page out again. */
	public static volatile boolean layoutChanged = false;

	private ViewLock() {
	}

	/** Lays the page out again and repaints; a host that is no page is left alone. */
	public static void relayout(Object host) {
		if (host instanceof Screen) {
			synchronized (lock) {
				((Screen) host).relayout();
			}
			TouchGuard.repaint();
		}
	}

	/** As relayout(host) after item changed; without a host the page is item's own. */
	public static void relayout(Object host, Element item) {
		relayout(host == null && item instanceof Component ? ((Component) item).getRootLayer() : host);
	}

	/** After a script call: the page is laid out again when nodes changed, else only repainted. */
	public static void refresh(Object host, Element item) {
		if (layoutChanged) {
			layoutChanged = false;
			relayout(host, item);
		} else {
			TouchGuard.repaint();
		}
	}

	/** Before a script runs: forgets node changes of earlier scripts. */
	public static void reset() {
		layoutChanged = false;
	}

	public static boolean isPaintAllowed() {
		return !locked;
	}

	/**
	 * Places the children of container p on the lines of its flow layout, paragraphs laid out
	 * within width first. The caller flushes the last line.
	 */
	public static void layoutSlot(Container p, int width) {
		Vector<Element> children = p.children;
		for (int i = 0; children != null && i < children.size(); i++) {
			Element e = children.elementAt(i);
			if (e instanceof Component && ((Component) e).inFlow && !((Component) e).isHidden()) {
				if (e instanceof Paragraph) {
					((Paragraph) e).relayout(width);
				}
				p.layoutChild((Component) e);
			} else if (e instanceof DateTimeItem) {
				p.layoutParts((DateTimeItem) e);
			}
		}
	}

	/**
	 * The lines were centred within width; a container that shrinks to its widest line
	 * (no width of its own) moves them back by half the difference.
	 */
	public static void alignRight(int width, int lineWidth, Container c) {
		shift(c, (lineWidth - width) / 2);
	}

	/** As alignRight, for lines set against the far edge: they move back by the whole difference. */
	public static void alignLeft(int width, int lineWidth, Container c) {
		shift(c, lineWidth - width);
	}

	private static void shift(Container c, int dx) {
		if (c == null || c.widthIsPercent || dx == 0 || c.children == null) {
			return;
		}
		for (int i = 0; i < c.children.size(); i++) {
			Element e = c.children.elementAt(i);
			if (e instanceof Component) {
				((Component) e).setPositionX(((Component) e).getPositionX() + dx);
			}
		}
	}
}
