package com.calvolia.script;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.net2.Callback;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

import java.util.Enumeration;

/**
 * The per-page script window (ScriptBridge.createWindow): the scope a page's script runs in. It
 * holds window, document, location, application, msc, plus and dialog over its own global scope,
 * and runs the handlers a script assigns to the window events, which
 * StorageTools.dispatchCommand fires. Event k is read with id 30001 + 2k and written with the
 * next id.
 */
public class Window2 extends g {
	private static final String[] EVENTS = { "onload", "onunload", "onresize", "onclose",
			"onreset", "onsubmit", "ontouchmove", "onresume", "onlayoutend", "onkeyboardshow",
			"onkeyboardhide" };
	private static final int ID_EVENT = 30001;
	private static final int ID_SHOWWAITINGBOX = 30031;
	private static final int LOAD = 0, UNLOAD = 1, RESIZE = 2, CLOSE = 3, RESET = 4, SUBMIT = 5,
			TOUCHMOVE = 6, RESUME = 7, LAYOUTEND = 8, KEYBOARDSHOW = 9, KEYBOARDHIDE = 10;

	public static final g _PROTOTYPE = new g(OBJECT_PROTOTYPE)
			.addNative("showWaitingBox", ID_SHOWWAITINGBOX, 2);
	static {
		for (int k = 0; k < EVENTS.length; k++) {
			_PROTOTYPE.addNative(EVENTS[k], ID_EVENT + 2 * k, -1);
		}
	}

	/** The page's id, set when the page is bound (StorageTools.setWindowId). */
	public String windowId;
	/** The page (a Screen) this window belongs to. */
	public Object windowInstance;
	/** The application scope the window was opened from. */
	public g parent;
	public MscDocument document;
	/** The unload handler; a page asks for it before it unloads (ScriptBridge.hasUnloadHandler). */
	public f onUnload;
	/** Called with this window once its load event has run, when it is a Callback. */
	Object loadedHandler;
	private final f[] handlers = new f[EVENTS.length];

	public Window2(g parent, Object screen, Object handler) {
		super(_PROTOTYPE);
		this.parent = parent;
		windowInstance = screen;
		loadedHandler = handler;
		document = new MscDocument(screen);
		scopeChain = JsGlobalScope.createScope();
		addVar("window", this);
		addVar("document", document);
		addVar("location", new JsLocation(screen));
		addVar("application", parent);
		addVar("msc", MscModule.getInstance());
		addVar("plus", new Plus(this));
		addVar("dialog", Dialog2.getInstance());
	}

	public void evalNative(int id, b_2 args, int start, int numArgs) {
		int k = (id - ID_EVENT) / 2;
		if (id >= ID_EVENT && k < EVENTS.length) {
			if ((id - ID_EVENT) % 2 == 0) {
				args.a(start, k == UNLOAD ? onUnload : handlers[k]);
			} else {
				f fn = args.e(start) instanceof f ? (f) args.e(start) : null;
				if (k == UNLOAD) {
					onUnload = fn;
				} else {
					handlers[k] = fn;
				}
			}
		} else if (id == ID_SHOWWAITINGBOX) {
			// The box shows at once; the script keeps it to set caption and oncancel or to close it.
			WaitingBox box = new WaitingBox(this);
			box.show(args.i(start + 2) ? null : args.f(start + 2), args.f(start + 3));
			args.a(start, box);
		} else {
			super.evalNative(id, args, start, numArgs);
		}
	}

	/**
	 * Calls handler k with this window as this (and arg as its one argument unless null) and
	 * returns what it returns; null when no handler is set.
	 */
	private Object fire(int k, Object arg) {
		f fn = k == UNLOAD ? onUnload : handlers[k];
		if (fn == null) {
			return null;
		}
		b_2 args = new b_2();
		args.a(0, this);
		args.a(1, this);
		args.a(2, fn);
		if (arg != null) {
			args.a(3, arg);
		}
		fn.a(args, 1, arg != null ? 1 : 0);
		return args.e(1);
	}

	/** A result of false keeps the page. */
	public Object onUnload() {
		return fire(UNLOAD, null);
	}

	public Object onreset() {
		return fire(RESET, null);
	}

	/** A result of false stops the submit. */
	public Object onSubmit() {
		return fire(SUBMIT, null);
	}

	public void onclose() {
		fire(CLOSE, null);
	}

	/** Runs the load handler, then tells the page's loaded handler and the showWindow listener. */
	public void onload() {
		fire(LOAD, null);
		if (loadedHandler instanceof Callback) {
			((Callback) loadedHandler).call(this);
		}
		PlatformUtil2.notifyEvent("showWindow", this);
	}

	public void onresize() {
		fire(RESIZE, null);
	}

	public void ontouchmove(Object point) {
		fire(TOUCHMOVE, point);
	}

	public void onResume() {
		fire(RESUME, null);
	}

	public void onLayoutend() {
		fire(LAYOUTEND, null);
	}

	public void onKeyboardShow() {
		fire(KEYBOARDSHOW, null);
	}

	public void onKeyboardHide() {
		fire(KEYBOARDHIDE, null);
	}

	/** Releases the window's variables and global scope, and forgets the handlers. */
	public void dispose() {
		releaseVariables();
		document = null;
		onUnload = null;
		for (int k = 0; k < handlers.length; k++) {
			handlers[k] = null;
		}
	}

	/** Releases the requests held in the window's variables, then the variables and the scope. */
	protected void releaseVariables() {
		if (data != null) {
			Enumeration values = data.elements();
			while (values.hasMoreElements()) {
				Object val = values.nextElement();
				if (val instanceof XMLHttpRequest) {
					((XMLHttpRequest) val).dispose();
				} else if (val instanceof XmlHttpRequest) {
					((XmlHttpRequest) val).dispose();
				}
			}
			data.clear();
			data = null;
		}
		if (scopeChain != null) {
			scopeChain.dispose();
		}
	}

	public String toString() {
		return "[object Window]";
	}
}
