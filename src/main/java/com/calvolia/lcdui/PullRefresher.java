package com.calvolia.lcdui;

/**
 * The pull-to-refresh area of a container: PullHeadRefresher above the content, PullFootRefresher
 * below it. Its state follows the drag (PullScrollView): 1 idle, 2 pulled, 3 pulled far enough to
 * refresh on release, 4 refreshing. It shows the content of its state (down for 1, over for 2 and
 * 3, refresh for 4) to the right of its head, which shows the pull arrow, or the refresh
 * animation while refreshing.
 */
public abstract class PullRefresher extends Paragraph {

	/** The arrow or animation left of the content. */
	public final Head head = new Head();
	/** Content slots not filled yet; each is filled by the first matching tag. */
	public boolean needDown = true, needOver = true, needRefresh = true;
	/** Whether the container may replace it by one built from a pull tag. */
	public boolean loaded = true;
	/** False while refreshing. */
	public boolean ready = true;
	private Paragraph downContent, overContent, refreshContent;
	private int pullState = 1;
	private boolean refreshPending;

	PullRefresher(int width, int height) {
		super(width, height);
	}

	public Head getAnimations() {
		return head;
	}

	public void addDownContent(Paragraph p) {
		downContent = p;
		addElement(p);
	}

	public void addOverContent(Paragraph p) {
		overContent = p;
		addElement(p);
	}

	public void addRefreshContent(Paragraph p) {
		refreshContent = p;
		addElement(p);
	}

	public int getPullState() {
		return pullState;
	}

	public void setPullState(int state) {
		pullState = state;
		ready = state != 4;
		showState();
	}

	/** As setPullState, and the change is drawn at once. */
	public void updatePullState(int state) {
		setPullState(state);
		TouchGuard.repaint();
	}

	/** A refresh was asked for (by a script) while no view showed the area. */
	public boolean isRefreshPending() {
		return refreshPending;
	}

	public void setRefreshPending(boolean pending) {
		refreshPending = pending;
	}

	/** Size of the native view that shows the area. */
	public int getViewWidth() {
		return getOuterWidth();
	}

	public int getViewHeight() {
		return getOuterHeight();
	}

	/**
	 * Takes the width of its container, a square head at the left and the content slots beside
	 * it, each laid out in the width that is left.
	 */
	public void performLayout() {
		if (parentContainer != null) {
			setWidth(parentContainer.getInnerWidth());
		}
		if (heightIsPercent && heightValue > 0) {
			setHeight(heightValue);
		}
		clearLayout();
		head.setWidth(getInnerHeight());
		head.setHeight(getInnerHeight());
		head.setPositionX(0);
		head.setPositionY(0);
		append(head);
		Paragraph[] slots = { downContent, overContent, refreshContent };
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				slots[i].relayout(getInnerWidth() - head.getWidth());
				slots[i].setPositionX(head.getWidth());
				slots[i].setPositionY((getInnerHeight() - slots[i].getHeight()) / 2);
				append(slots[i]);
			}
		}
		showState();
	}

	/** A layout pass lays the area out again, in width when it has no container yet. */
	@Override
	public void relayout(int width) {
		if (parentContainer == null) {
			setWidth(width);
		}
		performLayout();
	}

	private void showState() {
		Paragraph shown = pullState == 4 ? refreshContent : pullState == 1 ? downContent : overContent;
		Paragraph[] slots = { downContent, overContent, refreshContent };
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				slots[i].setVisible(slots[i] == shown);
			}
		}
		head.state = pullState;
	}

	@Override
	public void dispose() {
		head.dispose();
		super.dispose();
	}

	/**
	 * The head of a refresher: its pull arrow (turned round once a release would refresh) or,
	 * while refreshing, its refresh animation.
	 */
	public class Head extends Component {

		private CachedImage pull, refresh;
		int state = 1;

		public void setPullAnimation(CachedImage image) {
			CachedImages.free(pull);
			pull = image;
		}

		public void setRefreshAnimation(CachedImage image) {
			CachedImages.free(refresh);
			refresh = image;
		}

		@Override
		public void onPrepaint(Object g) {
			CachedImage image = state == 4 && refresh != null ? refresh : pull;
			if (image == null || image.getSurface() == null) {
				return;
			}
			int w = image.getWidth(), h = image.getHeight();
			int x = getAbsoluteX() + (getWidth() - w) / 2, y = getAbsoluteY() + (getHeight() - h) / 2;
			android.graphics.Canvas c = (android.graphics.Canvas) g;
			c.save();
			// Pulled far enough, the arrow turns round: releasing now refreshes.
			if (state == 3) {
				c.rotate(180, x + w / 2f, y + h / 2f);
			}
			CanvasDrawer.drawImage(g, image.getSurface(), x, y, w, h);
			c.restore();
		}

		@Override
		public void dispose() {
			CachedImages.free(pull);
			CachedImages.free(refresh);
			pull = refresh = null;
			super.dispose();
		}
	}
}
