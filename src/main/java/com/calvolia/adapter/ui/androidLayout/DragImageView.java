/*
 * Shows a draggable floating image inside a full-screen relative layout. Dragging moves the image
 * within the screen bounds. On release it slides over 500 ms to the nearer left or right edge, and
 * its side and vertical bounds are saved as preferences that onLayout reads to put it back there.
 * A release that moved less than 5 pixels each way counts as a tap and calls dragView.onResult on
 * a new thread. Images come from files under the current app's directory, with flat colors when a
 * file is missing.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvolia.adapter.dhs.DHS_DragView;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

// activity 中的切入图像
public class DragImageView extends RelativeLayout {
	private Context appContext;
	private DHS_DragView dragView;
	int screenWidth;
	int screenHeight;
	/**
	 * View position at press, compared with the position at release to tell a tap from a drag.
	 */
	private int startLeft;
	private int startTop;
	private View imageView = null;
	private int pendingOffset = 0;
	private static boolean pendingFlag = false;
	/** 拖曳起始点、终点X、Y座标 */
	int dragLeft = 0, dragTop = 0, dragRight = 0, dragBottom = 0;
	/**
	 * Side chosen at release: 0 is right and 1 is left; onAnimationEnd treats the initial 3 like
	 * left.
	 */
	int edgeSide = 3;

	private Animation slideAnimation = null;

	String normalImagePath;
	String pressedImagePath;

	public DragImageView(Context context, DHS_DragView dragView,
			String normalImagePath, String pressedImagePath, String imageWidth,
			String imageHeight) {
		super(context);
		this.normalImagePath = normalImagePath;
		this.pressedImagePath = pressedImagePath;
		this.appContext = context;

		this.initialize(normalImagePath, pressedImagePath, imageWidth,
				imageHeight);
		// Assigned after setup, which works because the touch listener reads dragView only on
		// release.
		this.dragView = dragView;
	}

	/**
	 * Each call runs setup, which creates and adds a new image view and points imageView at it.
	 */
	public void initialize(String normalImagePath, String pressedImagePath,
			String imageWidth, String imageHeight) {
		this.setup(normalImagePath, pressedImagePath, imageWidth, imageHeight);
	}

	private void setup(String normalImagePath, String pressedImagePath,
			String imageWidth, String imageHeight) {
		// widthPixels屏幕的分辨率在宽度上的总的像素点数
		screenWidth = ((Activity) appContext).getWindowManager()
				.getDefaultDisplay().getWidth();
		// heightPixels屏幕的分辨率在高度上的总的像素点数
		screenHeight = ((Activity) appContext).getWindowManager()
				.getDefaultDisplay().getHeight();
		// The container fills the screen size read from the Activity's display, so the context
		// must be an Activity.
		setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,
				screenHeight));

		imageView = new ImageView(PlatformUtil2.context);

		// Sizes are percent strings: the last character is dropped and the rest is parsed as an
		// integer. On a 1080-pixel-wide screen, "20%" gives 216 pixels. Input that is empty, or
		// not numeric after the drop, throws.
		String tempWidth = imageWidth.substring(0, imageWidth.length() - 1);
		String tempHeight = imageHeight.substring(0, imageHeight.length() - 1);
		int imageW = Integer.valueOf(tempWidth);
		int imageH = Integer.valueOf(tempHeight);
		LayoutParams lp = new LayoutParams((int) (imageW * 0.01 * screenWidth),
				(int) (imageH * 0.01 * screenHeight));
		lp.leftMargin = 0;
		// The image starts at the left edge, 20% of the screen height down.
		lp.topMargin = (int) (screenHeight * 0.2);
        
		imageView.setLayoutParams(lp);
		this.addView(imageView);

		if (fileExists(normalImagePath)) {
			setNormalImage(normalImagePath);
		} else {
			this.imageView.setBackgroundColor(Color.parseColor("#135289"));
		}

		this.imageView.setOnTouchListener(new OnTouchListener() {
			int lastX, lastY;

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// 开始拖动，记录按下时的屏幕坐标
					lastX = (int) event.getRawX();
					// Raw screen coordinates are used because v moves during the drag, which would
					// shift coordinates taken relative to the view.
					lastY = (int) event.getRawY();

					startLeft = v.getLeft();
					startTop = v.getTop();
					if (fileExists(pressedImagePath)) {
						setPressedImage(pressedImagePath);
						loadImage(pressedImagePath);
					} else {
						imageView.setBackgroundColor(Color.parseColor("#987654"));
					}

					break;
				}
				case MotionEvent.ACTION_UP:
					if (fileExists(normalImagePath)) {
						setNormalImage(normalImagePath);
					} else {
						imageView.setBackgroundColor(Color.parseColor("#135289"));
					}

					// The image goes to the right edge when the space on its left exceeds the
					// space on its right. Example: with screen 1080, width 200 and left 600, 280
					// is left on the right, so it slides 280 pixels right.
					if (imageView.getLeft() > screenWidth
							- imageView.getLeft() - imageView.getWidth()) {
						// 记录当前View的位置，设置右边为终点
						edgeSide = 0; // 0:right , 1:left
						slideAnimation = new TranslateAnimation(0,
								screenWidth - imageView.getLeft()
										- imageView.getWidth(), 0, 0);

					} else {
						// 记录当前View的位置，设置左边为终点
						edgeSide = 1;
						slideAnimation = new TranslateAnimation(0,
								-imageView.getLeft(), 0, 0);

					}

					slideAnimation.setDuration(500);
					slideAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							// 开始移动
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@SuppressLint("NewApi")
						@Override
						public void onAnimationEnd(Animation animation) {
							// 移动结束，设置动画后坐标
							int delt_x = 0;
							int delt_y = 0;

							// The animation only draws the move, so the final position is set here
							// with layout: at screenWidth - width for the right edge, or at 0 for
							// the left.
							if (edgeSide == 0) {
								delt_x = imageView.getLeft()
										+ (screenWidth - imageView.getLeft()
												- imageView.getWidth());
								delt_y = imageView.getTop();
							} else {
								delt_x = imageView.getLeft() + (0 - imageView.getLeft());
								delt_y = imageView.getTop();
							}

							int left = delt_x;
							int top = delt_y;
							int right = imageView.getWidth() + delt_x;
							int bottom = imageView.getHeight() + delt_y;

							// 清楚动画效果，重新设置控件位置
							imageView.clearAnimation();
							imageView.layout(left, top, right, bottom);

							// Saves top, bottom and side as strings for onLayout to restore.
							PlatformUtil2.putPref("DragViewtop", ""
									+ (top));
							PlatformUtil2.putPref("DragViewbottom",
									"" + (top + imageView.getHeight()));
							PlatformUtil2.putPref("DragViewside", "" + edgeSide);

							System.out.println("onAnimationEnd");
						}
					});
					// 在布局控件中调用View的startAnimation(Animation animation)方法
					// ，即可实现动画效果
					imageView.startAnimation(slideAnimation);

					int x = (int) event.getRawX();
					int y = (int) event.getRawY();

				    // The animation has not changed layout yet, so these are still the dragged
				    // bounds. Less than 5 pixels from the press position on both axes counts as a
				    // tap.
				    int l = v.getLeft();
				    int t = v.getTop();

				    int diffX = Math.abs(startLeft - l);

				    int diffY = Math.abs(startTop - t);

					if (diffX < 5 && diffY < 5) {

						new Thread() {
							@Override
							public void run() {
								dragView.onResult();
							}
						}.start();
					}

					break;
				case MotionEvent.ACTION_MOVE:
					// 滑动中
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;

					// 获取产控件现在的位置
					dragLeft = v.getLeft() + dx;
					dragTop = v.getTop() + dy;
					dragRight = dx + v.getRight();
					dragBottom = dy + v.getBottom();

					// 设置不能出界
					if (dragLeft < 0) {
						// Each edge is clamped to the screen while the view keeps its size.
						// Example: left 10, width 200 and dx -30 give left -20, which is clamped
						// to 0 with right at 200.
						dragLeft = 0;
						dragRight = dragLeft + v.getWidth();
					}

					if (dragRight > screenWidth) {
						dragRight = screenWidth;
						dragLeft = dragRight - v.getWidth();
					}

					if (dragTop < 0) {
						dragTop = 0;
						dragBottom = dragTop + v.getHeight();
					}

					if (dragBottom > screenHeight) {
						dragBottom = screenHeight;
						dragTop = dragBottom - v.getHeight();
					}

					// 设置控件位置
					v.layout(dragLeft, dragTop,
							dragRight,
							dragBottom);

					// The next move is measured from this event.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Looks under DisplayConfig.configDir plus the current app's directory; any exception reports
	 * false.
	 */
	public static boolean fileExists(String fileName) {
		boolean result = false;

		try {
			File f = new File(DisplayConfig.configDir
					+ AppManager.currentApp.appDir + "/" + fileName);
			if (f.exists()) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 调用onLayout进行页面布局
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Once a position is saved, it overrides the layout margins after every layout pass,
		// placing the image at the saved top and bottom against the saved side.
		if (!TextUtils.isEmpty(PlatformUtil2.getPref("DragViewbottom"))) {
			if ("0".equals(PlatformUtil2.getPref("DragViewside"))) {
				imageView.layout(screenWidth - imageView.getWidth(),
						 Integer.valueOf(PlatformUtil2.getPref("DragViewtop")),
						 screenWidth,
						 Integer.valueOf(PlatformUtil2.getPref("DragViewbottom")));
			} else {
				imageView.layout(screenWidth - screenWidth,
						 Integer.valueOf(PlatformUtil2.getPref("DragViewtop")),
						 imageView.getWidth(),
						 Integer.valueOf(PlatformUtil2.getPref("DragViewbottom")));
			}
		}
	}

	public void setNormalImage(String path) {
		this.normalImagePath = path;
		loadImage(normalImagePath);
	}

	/**
	 * Only records the path; the press handler loads it.
	 */
	public void setPressedImage(String path) {
		this.pressedImagePath = path;
	}

	public void loadImage(String path) {
		try {
			// {code to get path of bitmap
			File file = new File(DisplayConfig.configDir
					+ AppManager.currentApp.appDir + "/" + path);

			InputStream input = new FileInputStream(file);
			// Reads the whole file into a buffer sized by the file's length, looping because read
			// may return fewer bytes; -1 ends the loop early. Any failure is printed and the image
			// stays as it was.
			byte[] buffer = new byte[(int) file.length()];

			int offset = 0;
			int read;
			while (offset < buffer.length
					&& (read = input.read(buffer, offset, buffer.length
							- offset)) >= 0) {
				offset += read;
			}
			Bitmap mCserBitmap = BitmapFactory.decodeByteArray(buffer, 0,
					buffer.length);
			((ImageView) imageView).setImageBitmap(mCserBitmap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
