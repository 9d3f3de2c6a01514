/*
 * Shows one image overlay on the root layout, built once from the static size, position and image
 * fields, and opens the system settings screen when it is tapped. showNotNetTip creates the shared
 * ImageView through initTipView on first use, then attaches it after removing any tagged copies;
 * closeNotNetTip removes those copies. The image callback sets the final size and margins in the
 * shared params. The string fields must be set before the first showNotNetTip, because the view is
 * built only once and they are not read again.
 */
package com.calvolia.net;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvolia.net2.SurfaceListener;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.lcdui.CachedImage;
import com.calvolia.lcdui.CachedImages;
import com.calvolia.lcdui.ComponentBuilder;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.util.StringUtils;

public class NotNetTip{
	private static final String TAG="NotNetTip";
	static RelativeLayout.LayoutParams params;
	/**
	 * Dimension strings read by getReal. width and left are taken against screen width, height and
	 * top against screen height. left and top give the centre point of the image. An empty
	 * background suppresses the tip.
	 */
	public static String width,left,height,top,background;
	static ImageView mNetTipView;
	private final static String tipTag = "tipView";
	public static void showNotNetTip(){
		if(!TextUtils.isEmpty(background)){
			if(mNetTipView==null)
				initTipView();
			// mNetTipView is reused, and adding a view that still has a parent throws, so every
			// view tagged tipTag is removed before it is added again.
			RelativeLayout rootLayout= DHLayoutManager.getInstance().rootLayout;
			int count = rootLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = rootLayout.getChildAt(i);
				if(view instanceof ImageView){
					Object tag = view.getTag();
					if(tipTag.equals(tag)){
						rootLayout.removeView(view);
					}
				}
			}
			rootLayout.addView(mNetTipView);
		}
	}
	private static void initTipView(){
		final int realWidth = getReal(width, "width");
		final int realLeft = getReal(left, "width");
		final int realHeight = getReal(height, "height");
		final int realTop = getReal(top, "height");
		params=new RelativeLayout.LayoutParams(realWidth, realHeight);
		mNetTipView =new ImageView(PlatformUtil2.context);
		mNetTipView.setTag(tipTag);
		mNetTipView.setLayoutParams(params);
		mNetTipView.setScaleType(ImageView.ScaleType.FIT_XY);
		CachedImages.createWithListener(background, new SurfaceListener() {
			@Override
			public void surfaceReceived(CachedImage image, Object ne, int flag) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) ne; 
				if(bitmapDrawable ==null){
					MscLogger.logAtLevel(TAG, "解析图片出错", "E");
				}else{
					int picWidth = bitmapDrawable.getBitmap().getWidth();
					int picHeight = bitmapDrawable.getBitmap().getHeight();
					// A zero size means it is derived from the image's aspect ratio. For a 200x100
					// image with height 50, the width becomes 200*50/100 = 100. When both are
					// zero, the view wraps the image.
					if(realWidth==0&&realHeight==0){
						params.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
						params.height=RelativeLayout.LayoutParams.WRAP_CONTENT;						
					}else if(realWidth==0){
						params.width=(int) (picWidth*1.0*realHeight/picHeight);
					}else if(realHeight==0){
						params.height=(int) (picHeight*1.0*realWidth/picWidth);
					}
					// left and top are centre coordinates, so half the size is subtracted: top 300
					// with height 50 gives topMargin 275. For wrap content, the drawable's
					// intrinsic size is used instead.
					params.topMargin=realTop-(params.height==RelativeLayout.LayoutParams.WRAP_CONTENT?bitmapDrawable.getIntrinsicHeight():params.height)/2;
					params.leftMargin=realLeft-(params.width==RelativeLayout.LayoutParams.WRAP_CONTENT?bitmapDrawable.getIntrinsicWidth():params.width)/2;
					mNetTipView.setLayoutParams(params);
					mNetTipView.setImageDrawable((Drawable) ne);
				}
			}
		},1);
		mNetTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				settingNetWork();
			}
		});
	}
	private static void settingNetWork(){
		Intent in = new Intent("android.settings.SETTINGS");
		PlatformUtil2.context.startActivity(in);
	}
	public static void closeNotNetTip(){
		RelativeLayout rootLayout= DHLayoutManager.getInstance().rootLayout;
		int childCount = rootLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = rootLayout.getChildAt(i);
			if(view instanceof ImageView){
				Object tag = view.getTag();
				if(tipTag.equals(tag)){
					rootLayout.removeView(view);
				}
			}
		}
	}
	/**
	 * Converts a dimension string to pixels, and gives 0 for an empty or null string. With a
	 * 1080-pixel screen width, "50%" gives ceil(1080*50/100) = 540; "20px" and "20" both give 20.
	 */
	private static int getReal(String value, String dimension) {
		int ss = 0;
		if(!TextUtils.isEmpty(value)){
			if (value.endsWith("%")) {
				float w = ComponentBuilder.parseNumber(value.substring(0, value.lastIndexOf("%")), -1);
				int xx = 0;
				if(dimension.equals("width")){
					xx = DisplayConfig.screenWidth;
				}
				else {
					xx = DisplayConfig.screenHeight;
				}
				ss = (int) Math.ceil(xx * w / 100);
			} else if (StringUtils.endsWith(value, "px")) {
				ss = (int) ComponentBuilder.parseNumber(value.substring(0,value.length()-2), 0);
			}else{
				ss = (int) ComponentBuilder.parseNumber(value, 0);
			}
		}
		return ss;
	}
}
