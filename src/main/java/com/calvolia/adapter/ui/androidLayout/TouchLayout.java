/*
 * Turns raw Android touches on a transparent layer into press, release and drag calls on the
 * current screen or on the primary panel's dialog view. When the screen is a ContentView or
 * ItemHolder, events go to that dialog view if canTouch allows it. Presses outside the dialog view
 * may fall through to the current frame, depending on the view's state. Any other screen receives
 * the events directly. lastX and lastY, set on each down event, are shared by the press and drag
 * handling.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.ComponentBuilder;
import com.calvolia.lcdui.ContentView;
import com.calvolia.lcdui.Dimens;
import com.calvolia.lcdui.DialogPanel;
import com.calvolia.lcdui.FrameManager;
import com.calvolia.lcdui.ItemHolder;
import com.calvolia.lcdui.Screen;
import com.calvolia.lcdui.TouchGuard;
import com.calvolia.lcdui.UiManager;
import com.calvolia.net2.Lifecycle;
import com.calvolia.util.StringUtils;

public class TouchLayout extends BaseView implements Lifecycle {
	private static final int MAX_OFFSET = 0;
	public static boolean sTouchEnabled = false;
	private int lastX;
	private int lastY;

	public TouchLayout(Context context, Component model) {
		super(context, model);
		// Clears the background of this view, its inner layout and that layout's parent, so the
		// content behind shows through.
		this.setBackgroundColor(Color.alpha(0));
		asLayout().setBackgroundColor(Color.alpha(0));
		if (asLayout().getParent() instanceof View) {
			((View) asLayout().getParent()).setBackgroundColor(Color.alpha(0));
		}
	}

	public void clearViews() {
		asLayout().removeAllViews();
		this.removeAllViews();
	}
	/**
	 * Only a DialogPanel screen with a popup container is affected; the flag is written to that
	 * container's scrollable field.
	 */
	public void setScrollable(boolean clickable){
		if(this.getScreen()!=null&&this.getScreen() instanceof DialogPanel){
			DialogPanel dp = (DialogPanel)this.getScreen();
			if(dp.popupContainer!=null){
				dp.popupContainer.scrollable = clickable;
			}
		}
	}

	/**
	 * Tests the point against a box at the view's position, sized by the Dimens width and height
	 * rather than by the view's own size.
	 */
	private boolean isInsideRegion(int x, int y, ContentView v) {
		return StringUtils.containsPoint(x, y, v.getPositionX(), v.getPositionY(),
				Dimens.getInstance().getWidth(), Dimens.getInstance().getHeight());
	}

	/**
	 * A non-null view accepts touches when it is touchable, or whenever the primary panel's overlay is
	 * active.
	 */
	private boolean canTouch(ContentView v) {
		return v != null && (v.isTouchable()
				|| (UiManager.getInstance().primaryPanel != null && UiManager
						.getInstance().primaryPanel.pendingPanel != null
						&& UiManager.getInstance().primaryPanel.pendingPanel.showing));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are truncated to ints; returning true keeps this view receiving the rest of
		// the gesture.
		dispatchTouch(event.getAction(), (int) event.getX(), (int) event.getY());
		return true;
	}

	/**
	 * interface for Event
	 * 
	 * @param type
	 *            This is something that did occur
	 * @param x
	 *            in this screen
	 * @param y
	 *            in this screen
	 */
	@Override
	public boolean dispatchTouch(int type, int x, int y) {
		switch (type) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			if (this.getScreen() != null) {
				if (this.getScreen() instanceof ContentView
						|| this.getScreen() instanceof ItemHolder) {
					if (UiManager.getInstance().primaryPanel != null) {
						ContentView v = UiManager.getInstance().primaryPanel.dialogPanel;
						if (canTouch(v)) {
							int vType = v.getState();
							// In state 8, only a press inside the holder's target2 area, measured
							// relative to the holder's position, goes to the view; any other press
							// goes to the current frame.
							if (vType == 8) {
								if (v != null && v.getItemHolder() != null && v.getItemHolder().target2!=null
										&&ComponentBuilder.isWithinBounds(x
										- v.getItemHolder().getPositionX(),
										y
										- v.getItemHolder().getPositionY(),
										v.getItemHolder().target2)) {
									v.onPointerPressed(x, y);
								} else {
									Screen frame = UiManager.getCurrentFrame();
									if (vType == 1 || vType == 3) {
									} else {
                                        frame.onPointerPressed(x, y);
                                    }
								}
							} else {
                                // In other states a press inside the view's box goes to the view.
                                // A press outside goes to the current frame, unless the state is 1
                                // or 3, in which case it is dropped.
                                if (isInsideRegion(lastX, lastY, v)) {
                                    v.onPointerPressed(lastX,
                                            lastY);
                                } else {
                                    if (vType != 1 && vType != 3) {
                                        FrameManager.getCurrentFrame().onPointerPressed(
                                                x, y);
                                    }
                                }
                            }
						}

					}
				} else {
					this.getScreen().onPointerPressed(lastX, lastY);
				}
			}
			// The display is repainted on every down event, whether or not a view received the press.
			TouchGuard.repaint();
			break;

		case MotionEvent.ACTION_UP:
			// The window UI is closed on every up event before the release is delivered.
			PlatformUtil2.closeWindowUi(); 
			if (this.getScreen() != null) {
				if (this.getScreen() instanceof ContentView
						|| this.getScreen() instanceof ItemHolder) {
					if (UiManager.getInstance().primaryPanel != null
							&& canTouch(UiManager.getInstance().primaryPanel.dialogPanel)) {
						UiManager.getInstance().primaryPanel.dialogPanel.onPointerReleased(x,
								y);
					}
				} else {
					this.getScreen().onPointerReleased(x, y);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// With MAX_OFFSET at 0, any movement away from the down point counts as a drag. lastX
			// and lastY are not updated here, so distance is always measured from the down point.
			if (Math.abs(x - lastX) > MAX_OFFSET
					|| Math.abs(y - lastY) > MAX_OFFSET) {
				if (this.getScreen() != null) {
					this.getScreen().onPointerDragged(x, y);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
