package com.calvolia.lcdui;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.util.GestureDispatcher;

/**
 * A view the Android layer draws over the canvas. new ContentView(true) is a loading spinner
 * whose dots turn one step per GestureDispatcher tick; new ContentView(false) is the body of a
 * message dialog, whose content type picks the layout (1 and 3 full screen, 0 and 2 compact,
 * 4 a native progress bar, 7 an icon under the message, 8 an item holder of the page).
 */
public class ContentView extends Component {

	/** Whether requests to the app server go over HTTPS, as the server last answered. */
	public static boolean useHttps = false;

	private final boolean spinner;
	private boolean shown;
	private int contentType = 0;
	private boolean fullScreen = false;
	/** Number of dots of the spinner. */
	private int dots = 8;
	private int step = 0;
	private CachedImage icon;
	/** The page's holder shown by content type 8; its target2 is the part that takes touches. */
	public ItemHolder itemHolder;
	public Object fontHandle = GraphicsHelper.createFont(0, 0, 8);

	public ContentView(boolean spinner) {
		super();
		this.spinner = spinner;
		this.shown = spinner;
		int size = Dimens.getProgressStyle().getSize();
		setWidth(size);
		setHeight(size);
		setFocusable(false);
		if (spinner) {
			GestureDispatcher.getInstance().register(this);
		}
	}

	public void setShown(boolean shown) {
		this.shown = shown;
		TouchGuard.repaint();
	}

	public boolean isShown() {
		return shown;
	}

	@Override
	public boolean isVisible() {
		return shown && super.isVisible();
	}

	/** The content type (see the class comment). */
	public int getState() {
		return contentType;
	}

	public void setContentType(int type) {
		contentType = type;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/** Full-screen dialogs, and dialogs showing an item holder, take the touches of the screen. */
	public boolean isTouchable() {
		return shown && (fullScreen || itemHolder != null);
	}

	public void setSpinnerStyle(int dots) {
		this.dots = Math.max(dots, 1);
	}

	public void setIconPath(String path) {
		CachedImages.free(icon);
		icon = path == null ? null : CachedImages.createAuto(path);
	}

	public ItemHolder getItemHolder() {
		return itemHolder;
	}

	/** Drops what the dialog showed: its icon and item holder. */
	public void clearContent() {
		CachedImages.free(icon);
		icon = null;
		itemHolder = null;
	}

	/** One tick: the spinner turns a dot while it is shown. */
	@Override
	public void excute() {
		if (shown) {
			step = (step + 1) % dots;
			TouchGuard.repaint();
		}
	}

	@Override
	public void onPrepaint(Object g) {
		int x = getAbsoluteX() + getOuterX() - getPositionX();
		int y = getAbsoluteY() + getOuterY() - getPositionY();
		int w = getInnerWidth();
		int h = getInnerHeight();
		if (icon != null && icon.getSurface() != null) {
			CanvasDrawer.drawImage(g, icon.getSurface(), x + (w - icon.getWidth()) / 2, y + (h - icon.getHeight()) / 2,
					icon.getWidth(), icon.getHeight());
		}
		if (spinner) {
			// The dot at step is solid; the ones behind it fade out.
			int r = Math.min(w, h) / 2;
			int dot = Math.max(r / 4, 2);
			for (int i = 0; i < dots; i++) {
				double a = 2 * Math.PI * i / dots;
				int alpha = 255 - ((step - i + dots) % dots) * 200 / dots;
				CanvasDrawer.fillRect(g, (alpha << 24) | (ColorPalette.textColor & 0xFFFFFF),
						x + w / 2 + (int) ((r - dot) * Math.sin(a)) - dot / 2,
						y + h / 2 - (int) ((r - dot) * Math.cos(a)) - dot / 2, dot, dot);
			}
		}
	}

	/** Stops the ticks and drops the icon; the view can be shown again afterwards. */
	public void release() {
		GestureDispatcher.getInstance().unregister(this);
		clearContent();
	}

	@Override
	public void dispose() {
		release();
		super.dispose();
	}
}
