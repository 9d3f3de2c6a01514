/*
 * Static helpers that put Android platform and version differences behind single calls. Density
 * helpers map PlatformInfo.density to a dpi bucket and apply it to a Bitmap, BitmapDrawable or
 * BitmapFactory.Options. Input helpers set an EditText's input type from a small mode number and
 * show or hide the soft keyboard. Motion helpers guard multi-touch calls behind
 * PlatformInfo.androidSdkVersion. Two methods take Object and cast it, so callers must pass the
 * expected Android type, and shared state is read from PlatformInfo, DHLayoutManager and
 * DisplayConfig statics.
 */
package com.calvolia.adapter.versionlevel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.androidLayout.DHLayoutManager;
import com.calvolia.config2.DisplayConfig;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is used for platform compatible.
 * 
 */
public class CompatUtil {
	public static final Uri CONTACT_URI = ContactsContract.Contacts.CONTENT_URI;
	/**
	 * Used for any mode that setInputTypeByMode does not know; it is public and not final, so
	 * callers may replace it.
	 */
	public static int defaultInputType = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE;
	
	/**
	 * Maps mode 0 to multi-line text, 1 to multi-line e-mail, 2 to phone, 3 to password, 4 to
	 * number, and 5 to the multi-line flag alone with no input class; any other number falls back
	 * to defaultInputType.
	 */
	public static void setInputTypeByMode(EditText editView, int mode) {
		int inputType = 0;
		if (mode == 0) {
			inputType = InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		} else if (mode == 1) {
			inputType = InputType.TYPE_CLASS_TEXT|
				InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS|InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		} else if (mode == 4) {
			inputType = InputType.TYPE_CLASS_NUMBER;
		} else if (mode == 3) {
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else if (mode == 2) {
			inputType = InputType.TYPE_CLASS_PHONE;
		} else if (mode == 5) {
			inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		} else {
			inputType = defaultInputType;
		}
		editView.setInputType(inputType);
		// Password mode also installs the masking transformation so that typed characters are
		// hidden.
		if(mode == 3) {
			editView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		return;
	}
	
	/**
	 * Picks a dpi bucket from PlatformInfo.density: exactly 2.0 gives 320, above 3.0 gives 640,
	 * above 2.0 up to 3.0 gives 480, between 1.0 and 2.0 gives 240, and below 1.0 gives 120;
	 * exactly 1.0 leaves the bitmap's density unchanged. For example, density 1.5 yields 240 and
	 * 3.0 yields 480.
	 */
	public static void applyBitmapDensity(Bitmap bitmap){
		if( bitmap == null) return;
		if(PlatformInfo.density > 1.0f){
			if(PlatformInfo.density == 2.0f){
				bitmap.setDensity(320);
		    }else if(PlatformInfo.density > 2.0f){
		    	if(PlatformInfo.density > 3.0f){
					bitmap.setDensity(640);
		    	}else{
					bitmap.setDensity(480);
		    	}
		    }else{
				bitmap.setDensity(240);
		    }
		}else if(PlatformInfo.density < 1.0f){
			bitmap.setDensity(120);
		}
	}
	
	/**
	 * Uses the same bucket table as applyBitmapDensity, applied as the drawable's target density
	 * instead of the bitmap's own.
	 */
	public static void applyDrawableDensity(BitmapDrawable drawable){
		if( drawable == null) return;
		if(PlatformInfo.density > 1.0f){
			if(PlatformInfo.density == 2.0f){
				drawable.setTargetDensity(320);
		    }else if(PlatformInfo.density > 2.0f){
		    	if(PlatformInfo.density > 3.0f){
					drawable.setTargetDensity(640);
		    	}else{
					drawable.setTargetDensity(480);
		    	}
		    }else{
				drawable.setTargetDensity(240);
		    }
		}else if(PlatformInfo.density < 1.0f){
			drawable.setTargetDensity(120);
		}
	}

	public static void setDrawableDensity(BitmapDrawable drawable, int density){
		if( drawable == null) return;
		drawable.setTargetDensity(density);		
	}
	
	public static void setBitmapDensity(Bitmap bitmap, int density){
		if( bitmap == null) return;
		bitmap.setDensity(density);
	}
	
	public static int getBitmapDensity(Bitmap bitmap){
		// A missing bitmap, or one with density 0, reports 160, the Android baseline dpi.
		if(bitmap == null || bitmap.getDensity() == 0) return 160;
		return bitmap.getDensity();
	}
	
	/**
	 * Hides the keyboard only when view is non-null and attached to a window, since that supplies
	 * the token; ctx is used before those checks and must not be null.
	 */
	public static void hideKeyboard(View view, Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(view != null){
			IBinder binder = view.getWindowToken();
			if(binder != null){
				imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	/**
	 * Uses two timers. After 250 ms, if DHLayoutManager.inputEnabled is set, the press delay is
	 * raised to 1200 and the soft keyboard is toggled. After 1200 ms the press delay is set to 700
	 * whether or not the first step ran. Both tasks run on timer threads, and each call creates
	 * two new Timer objects.
	 */
	public static void showKeyboardDelayed(final View view) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if(DHLayoutManager.inputEnabled){
					DisplayConfig.setPressDelayTime(1200);
					//进行更新UI操作
					InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}, 250);
		
		Timer timer1 = new Timer();
		timer1.schedule(new TimerTask() {
			public void run() {
				DisplayConfig.setPressDelayTime(700);
			}
		}, 1200);
	}
	
	/**
	 * Returns null for null params; any other object must be a Camera.Parameters or the cast
	 * throws.
	 */
	public static List<Camera.Size> getSupportedPictureSizes2(Object params) {
		if (params != null) {
			Camera.Parameters parameters = (Camera.Parameters) params;
			List<Camera.Size> list = parameters.getSupportedPictureSizes();
			return list;
		}
		return null;
	}
	
	/**
	 * Besides applying the bucket table shared with applyBitmapDensity to inDensity, marks the
	 * options as purgeable and input-shareable.
	 */
	public static void applyBitmapOptionsDensity(Object opts){
		if( opts == null) return;
		((BitmapFactory.Options)opts).inPurgeable = true;
		((BitmapFactory.Options)opts).inInputShareable = true;
		if(PlatformInfo.density > 1.0f){
			if(PlatformInfo.density == 2.0f){
				((BitmapFactory.Options)opts).inDensity = 320;
		    }else if(PlatformInfo.density > 2.0f){
		    	if(PlatformInfo.density > 3.0f){
					((BitmapFactory.Options)opts).inDensity = 640;
		    	}else{
					((BitmapFactory.Options)opts).inDensity = 480;
		    	}
		    }else{
				((BitmapFactory.Options)opts).inDensity = 240;
		    }
		}else if(PlatformInfo.density < 1.0f){
			((BitmapFactory.Options)opts).inDensity = 120;
		}
	}
	
	/**
	 * Returns 0 rather than a count on SDK version 4 and below, so callers should read 0 as no
	 * pointer data.
	 */
	public static int getPointerCountCompat(MotionEvent me){
		if(PlatformInfo.androidSdkVersion > 4){
			return me.getPointerCount();
		}else{
			return 0;
		}
	}
	
	/**
	 * On SDK version 4 and below the index is ignored and the primary pointer's x is returned; any
	 * exception, such as one from a bad index, is printed and 0 is returned.
	 */
	public static float getXCompat(MotionEvent me, int index) {
		float val = 0;
		try {
			if (PlatformInfo.androidSdkVersion > 4) {
				return me.getX(index);
			} else {
				return me.getX();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Mirrors getXCompat for the y coordinate, with the same index and fallback rules.
	 */
	public static float getYCompat(MotionEvent me, int index){
		float val = 0;
		try {
			if (PlatformInfo.androidSdkVersion > 4) {
				return me.getY(index);
			} else {
				return me.getY();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}
	public static void noop(){
	}
	
	public static void setJpegQuality(Camera.Parameters param , int quality){
		param.setJpegQuality(quality);
	}

	/**
	 * Does nothing unless PlatformInfo.isOMS() is true; the new-task flag is needed because the
	 * activity is started from the application context rather than from an activity.
	 */
	public static void launchVideoCall(String number){
		if (PlatformInfo.isOMS()){
			Intent vccallIntent = new Intent("oms.videocall.action.LaunchVideoCallScreen");
			vccallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			vccallIntent.putExtra("IsCallOrAnswer", true);
			vccallIntent.putExtra("LaunchMode", 1);
			vccallIntent.putExtra("call_number_key", number);
			PlatformInfo.applicationInstance.startActivity(vccallIntent);
		}
	}
}
