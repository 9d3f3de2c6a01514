/*
 * Lets the user draw a signature with a finger and hands the result to a DialogListener. onCreate
 * sizes the window as fractions of the screen and inserts a PaintView. PaintView keeps an
 * off-screen bitmap holding every finished stroke and draws the in-progress stroke on top of it.
 * Touch movement sets isDraw, which decides whether OK reports 1 with the bitmap or -1 with null;
 * Clear resets it and blanks the bitmap, and Cancel reports -2.
 */
package com.calvolia.adapter.dhs.MSCSignPlugin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calvolia.mscapp.ResourceIds;

/**
 * 手写签名对话框 <br>
 */
public class WritePadDialog extends Dialog {
	static final int BACKGROUND_COLOR = Color.WHITE; // 定义默认画布颜色
	static final int BRUSH_COLOR = Color.BLACK; // 定义默认画笔颜色

	/**
	 * Fractions of screen width and height; 1 means full size.
	 */
	double WidthX = 1;
	double HeightX = 1;
	WindowManager.LayoutParams p;

	Context context;

	/**
	 * Stays 0 until a finger-move event. It is reset by Clear and Cancel and read by OK.
	 */
	public int isDraw = 0;



	/** 定义手写画板对象 */
	PaintView mView;

	DialogListener dialogListener;

	private LinearLayout mLinearLayout;
	private LinearLayout dialog_layout;

	/**
	 * 创建手写签名对话框
	 * 
	 * @param context
	 *            上下文
	 * @param w
	 *            宽度占屏幕宽度的比例
	 * @param h
	 *            高度占屏幕高度的比例
	 * @param writeListener
	 *            监听器对象
	 */
	public WritePadDialog(Context context,double w,double h, DialogListener writeListener) {
		super(context);
		this.WidthX=w;
		this.HeightX=h;
		this.context = context;
		this.dialogListener = writeListener;
	}

	int mColorIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // 调用父类方法
		// 不显示标题区域
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 启用进度条特性
		this.requestWindowFeature(Window.FEATURE_PROGRESS);

		mLinearLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(ResourceIds.layoutWritePad, null);// 获取布局文件

		setContentView(mLinearLayout); // 设置对话框内容

		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, a 1080x1920 screen with w=0.8 and h=0.5 gives an 864x960 window.
		p.height = (int) (windowManager.getDefaultDisplay().getHeight() * HeightX); // 高度按比例设置为屏幕高度
		p.width = (int) (windowManager.getDefaultDisplay().getWidth() * WidthX); // 宽度按比例设置为屏幕宽度
		getWindow().setAttributes(p); // 设置生效

		// Must come after p is set, because PaintView.init sizes its bitmap from p.width and
		// p.height.
		mView = new PaintView(context);// 创建画板

		FrameLayout layout = (FrameLayout) mLinearLayout
				.findViewById(ResourceIds.idTabletView);
		layout.addView(mView);

		mView.requestFocus(); // 设置画板焦点。

		/** 为id为btnClear的Button添加监听器，以实现清空所绘制的图像 */
		mLinearLayout.findViewById(ResourceIds.idTabletClear)
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						  isDraw = 0;
						mView.clear();

					}
				});

		/** 为id为btnSave的Button添加监听器，以实现保存所绘制的图像 */
		mLinearLayout.findViewById(ResourceIds.idTabletOk)
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if(isDraw != 0 ){
								// Passes the view's live cache bitmap itself, the same object that
								// getCachebBitmap returns.
								dialogListener.refreshActivity(mView.getCachebBitmap() , 1);
							}else{
								dialogListener.refreshActivity(null , -1);
								
							}
							// If the listener throws, the exception is printed and the dialog
							// stays open.
							dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		mLinearLayout.findViewById(ResourceIds.idTabletCancel)
		.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  isDraw = 0;
				  dialogListener.refreshActivity(null, -2);
				  cancel();
			}
		});

	}

	class PaintView extends View {
		private Paint paint;
		private Canvas cacheCanvas;
		private Bitmap cachebBitmap;
		private Path path;
		private float cur_x, cur_y;

		public Bitmap getCachebBitmap() {
			return cachebBitmap;
		}

		public PaintView(Context context) {
			super(context);
			init();
		}

		private void init() {

			paint = new Paint();
			paint.setAntiAlias(true);// 设置抗锯齿
			paint.setStrokeWidth(3.0f);// 设置画笔宽度
			paint.setStyle(Paint.Style.STROKE);// 设置空心
			paint.setColor(BRUSH_COLOR);
			path = new Path();

			// The cache bitmap matches the window size from onCreate and starts filled with the
			// background color.
			cachebBitmap = Bitmap.createBitmap(p.width, p.height * 1,
					Bitmap.Config.ARGB_8888);

			cacheCanvas = new Canvas(cachebBitmap);
			cacheCanvas.drawColor(BACKGROUND_COLOR);
		}

		public void clear() {
			if (cacheCanvas != null) {
				// Restores the brush color afterwards so later strokes draw black again.
				paint.setColor(BACKGROUND_COLOR);
				cacheCanvas.drawPaint(paint);
				paint.setColor(BRUSH_COLOR);
				cacheCanvas.drawColor(BACKGROUND_COLOR);
				invalidate(); // 刷新
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {

			// Committed strokes come from the cache; the unfinished path is drawn over them.
			canvas.drawBitmap(cachebBitmap, 0, 0, null);
			canvas.drawPath(path, paint);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {

			// The cache only grows. Each dimension becomes the larger of the cache and view sizes,
			// and the old content is copied to the top-left. For example, an 864x960 cache in a
			// 900x900 view becomes 900x960.
			int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
			int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
			if (curW >= w && curH >= h) {
				return;
			}

			if (curW < w)
				curW = w;
			if (curH < h)
				curH = h;

			Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
					Bitmap.Config.ARGB_8888);
			Canvas newCanvas = new Canvas();
			newCanvas.setBitmap(newBitmap);
			if (cachebBitmap != null) {
				newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
			}
			cachebBitmap = newBitmap;
			cacheCanvas = newCanvas;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 触摸屏幕时刻
				cur_x = x;
				cur_y = y;
				path.moveTo(cur_x, cur_y);
				break;
			// Uses the previous point as the quadratic control point and the new point as the end
			// point. Only movement marks isDraw, so a bare tap does not count as drawing.
			case MotionEvent.ACTION_MOVE: // 触摸并拖动时刻
				isDraw = 1;
				path.quadTo(cur_x, cur_y, x, y);
				cur_x = x;
				cur_y = y;
				break;
			// Commits the stroke into the cache and empties the path so onDraw does not draw it
			// twice.
			case MotionEvent.ACTION_UP: // 终止触摸时刻
				cacheCanvas.drawPath(path, paint);
				path.reset();
				break;
			}
			invalidate(); // 刷新

			// Consuming every event keeps MOVE and UP events coming after DOWN.
			return true;
		}
	}



}
