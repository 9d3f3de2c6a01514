package com.calvolia.adapter.ui.androidLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ZoomButtonsController;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.ColorPalette;
import com.calvolia.lcdui.UiManager;
import com.calvolia.lcdui.WebPanel;
import com.calvolia.net2.Callback;
import com.calvolia.script.StorageTools;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.util.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.util.EncodingUtils;

public class DHWebView extends WebView implements AbsoluteLayoutProvider{
	/**
	 * Pinch tracking: the last* values hold the first two pointers at the previous step and the
	 * cur* values hold them at the current move.
	 */
	float lastTouchX1,lastTouchY1,lastTouchX2,lastTouchY2, curTouchX1,curTouchY1,curTouchX2,curTouchY2;
	private Component displayable;
	/**
	 * Unresolved path last given to loadPath or configure; reloads and needsReload read it.
	 */
	private String url = null;
	/**
	 * Color text as last given to setBackgroundHex; applyColor may replace it with the default
	 * color's hex.
	 */
	private String bgColorText = null;
	/**
	 * When true and postData is non-null, loadResolvedUrl posts postData instead of doing a plain
	 * load.
	 */
	private boolean usePost = false;
	private String postData = null;
	/**
	 * Bound to the main looper, so messages sent from worker threads run their work on the UI
	 * thread.
	 */
	WebViewHandler handler = new WebViewHandler(Looper.getMainLooper());
	
	class WebViewHandler extends Handler{

		WebViewHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// what 0 carries {url, postData} for a load and what 1 carries a boxed ARGB int for
			// the background; other codes are ignored.
			switch (msg.what) {
			case 0:
				if(msg.obj != null){
					String[] obj = (String[]) msg.obj;
					String postUrl = obj[0];
					// When present, the second element replaces postData, so the replayed call
					// posts the data the sender captured.
					if(obj.length > 1){postData = obj[1];};
					loadResolvedUrl(postUrl);
				}
				break;
			case 1:
				if(msg.obj != null){
					int colorNum = ((Integer) msg.obj).intValue();
					setBackgroundArgb(colorNum);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Stores the panel, then copies its settings; a null panel skips the copying but the WebView
	 * settings are still applied.
	 */
	public DHWebView(Context context, WebPanel nativeWebView) {
		super(context);
		this.setDisplayable(nativeWebView);
		configure(nativeWebView);
	}

	public void setUrl(String url) {
		this.url = url;
		loadPath(url);
	}
	
	/**
	 * Only a fully opaque 8-digit color changes the background; any other value is recorded and
	 * the current background stays.
	 */
	public void setBackgroundHex(String hexString){
		bgColorText = hexString;
		if (isOpaqueColor(hexString)) {
			applyColor(StringUtils.parseColor(hexString));
			// On API 11 and above the view switches to a software layer. The method is found by
			// reflection, and any reflection failure is only printed.
			if (Build.VERSION.SDK_INT >= 11) { //API>=11
				Method method = null;
				try {
					method = this.getClass().getMethod("setLayerType", new Class[]{int.class, Paint.class});
					if (method != null) {
						method.invoke(this, new Object[]{
								View.LAYER_TYPE_SOFTWARE, null
						});
					}
				} catch (NoSuchMethodException e){
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		} //else not to change background color
	}
	
	/**
	 * Example: if normalization yields "#FF336699", stripping "#" leaves 8 digits that start with
	 * FF, so the result is true. "#336699" has 6 digits and gives false, as do null and empty
	 * input.
	 */
	private boolean isOpaqueColor(String hexString) {
		boolean isOpaque = false;
		if(hexString == null || "".equals(hexString)) {
			return isOpaque;
		}
		
		String normalizedHex = StringUtils.normalizeHex(hexString.trim());
	    if(normalizedHex.startsWith("#"))
	    {
	    	normalizedHex = normalizedHex.substring(1);
	    }
	    else if(normalizedHex.startsWith("0x"))
	    {
	    	normalizedHex = normalizedHex.substring(2);
	    }
	    if(normalizedHex.length()==8) {
	    	isOpaque = (normalizedHex.startsWith("FF") || normalizedHex.startsWith("ff")) ? true : false;
	    }
		return isOpaque;
	}
	
	@SuppressWarnings("deprecation")
	private void applyColor(int color) {
		int x = 0xff << 24;
		int cl = x | color;
		
		if (this != null) {
			try {
				// If the result is plain opaque black but the text is not one of the listed black
				// spellings, bgColorText becomes the default color's hex and the color becomes
				// opaque white (0xFFFFFFFFL cast to int is -1).
				if(!"#000000".equals(bgColorText) && !"0x000000".equals(bgColorText) && !"0X000000".equals(bgColorText) && !"0".equals(bgColorText) 
					&& (cl == x)) {
					bgColorText = Integer.toHexString(ColorPalette.defaultColor);
					cl = (int) (0x00000000FFFFFFFFL);
				}
				setBackgroundArgb(cl);
			} catch (Exception e) {
				e.printStackTrace();
				MscLogger.log("DHWebView-Native", "Set WebView bgColor is failed and change to white");
				setBackgroundArgb(0xffffffff);
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void configure(WebPanel nativeWebView) {
		final DHWebView myWebView = this;
		// isTransparent sets usePost and getLoadingText supplies postData. If hideLoading is
		// false, both scrollbars are turned off. showLoading decides between taking focus and not
		// being focusable.
		if(nativeWebView != null) {
			setBackgroundHex(nativeWebView.getLoadingBgColor());
			url = nativeWebView.getUrl();
			usePost = nativeWebView.isTransparent();
			postData = nativeWebView.getLoadingText();
			if(!nativeWebView.hideLoading()) {
				myWebView.setVerticalScrollBarEnabled(false);
				myWebView.setHorizontalScrollBarEnabled(false);
			}
			if(nativeWebView.showLoading()) {
				myWebView.requestFocus();
			} else {
				myWebView.setFocusable(false);
			}
		}
		// Starts the first load before the clients and settings below are set. On the main thread,
		// a non-POST load is queued through runOnUiThread with a 500 argument rather than run at
		// once.
		reloadIfChanged();
		
		/* settings */
		myWebView.getSettings().setDefaultTextEncodingName("GB2312");
		WebSettings settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MscLogger.logMessage("DHWebView setWebViewClient URL = "+url);
				   boolean ret = false;
				   if (!StringUtils.isEmpty(url)
							&& url.startsWith("msc://")) {
						String tempUrl = url.replace("msc://", "script:");
						UiManager.getInstance().processLink((Object) tempUrl);
						ret = true;
					}else{
						super.shouldOverrideUrlLoading(view, url);
						ret = false;
					}
				   return ret;
			}
		   
		});
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.setVerticalScrollbarOverlay(true);
		myWebView.setHorizontalScrollbarOverlay(true);
		// Built-in zoom stays on so zoomIn and zoomOut work. The on-screen buttons are hidden
		// below, by reflection or by setDisplayZoomControls depending on the SDK level.
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		if (PlatformInfo.androidSdkVersion >= 7) {
			PlatformUtil2.invokeMethod(settings, "setDomStorageEnabled",
					new Class[] { boolean.class }, new Object[] { true });
			PlatformUtil2.invokeMethod(settings, "setLoadWithOverviewMode",
					new Class[] { boolean.class }, new Object[] { true });
		}
		myWebView.setInitialScale(100);
		if (PlatformInfo.androidSdkVersion < 11) {
			hideZoomControls(myWebView);
		} else {
			PlatformUtil2.invokeMethod(settings, "setDisplayZoomControls",
					new Class[] { boolean.class }, new Object[] { false });
		}
	}

	public void setPostData(String postData) {
		this.postData = postData;
	}
	
	/**
	 * While the displayable is a WebPanel whose hideLoading() is false, touches are neither
	 * intercepted nor handled.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean b = false;
		if(displayable instanceof WebPanel && !((WebPanel) displayable).hideLoading()) {
			b = false;
		} else {
			b = super.onInterceptTouchEvent(event);
		}
		return b;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean b = false;
		if(displayable instanceof WebPanel && !((WebPanel) displayable).hideLoading()) {
			b = false;
		} else {
			switch (event.getAction()) {
				// When a second finger lands, the first two pointers' positions become the pinch
				// baseline.
				case MotionEvent.ACTION_POINTER_2_DOWN:{
					if (event.getPointerCount() >= 2){
						for (int i = 0; i< event.getPointerCount(); i++) {
							if(i==0){
								lastTouchX1 = event.getX(i);
								lastTouchY1 = event.getY(i);
							}else if(i==1){
								lastTouchX2 = event.getX(i);
								lastTouchY2 = event.getY(i);
							}
						}
					}
				} break;
				// Each two-finger move compares the finger spacing with the previous step.
				// Shrinking by 25 or more zooms out and growing by 25 or more zooms in. Example: a
				// baseline spacing of 100 that is now 130 gives disNew - disOld = 30, so zoomIn
				// runs.
				case MotionEvent.ACTION_MOVE: {
					if(event.getPointerCount() >= 2){
						float disOld = 0;
						float disNew = 0;
						for (int i = 0; i< event.getPointerCount(); i++) {
							if(i==0){
								curTouchX1 = event.getX(i);
								curTouchY1 = event.getY(i);
							}else if(i==1){
								curTouchX2 = event.getX(i);
								curTouchY2 = event.getY(i);
							}
						}
						disOld = (float) Math.sqrt(Math.pow(lastTouchX2 - lastTouchX1, 2)+Math.pow(lastTouchY2 - lastTouchY1, 2));
						disNew = (float) Math.sqrt(Math.pow(curTouchX2 - curTouchX1, 2)+Math.pow(curTouchY2 - curTouchY1, 2));
						
						MscLogger.log("onTouch", "disOld=" + disOld + "|disNew=" + disNew);
						if(disOld - disNew >= 25){
							zoomOut();
						}else if(disNew - disOld >= 25){
							zoomIn();
						}
						// The current points become the baseline, so each zoom step needs a
						// further 25-pixel change from the last move, not from the first touch.
						lastTouchX1 = curTouchX1;
						lastTouchX2 = curTouchX2;
						lastTouchY1 = curTouchY1;
						lastTouchY2 = curTouchY2;
						
					}
				} break;
				default:
					break;
			}
			// The event still reaches WebView after the pinch check, so scrolling and taps keep
			// their default handling.
			b = super.onTouchEvent(event);
		}
		return b;
	}	
	
	/**
	 * Replaces WebView's private mZoomButtonsController field on the given view with a new
	 * controller whose zoom controls view is GONE. Failures are printed and logged at level E.
	 */
	public void hideZoomControls(View view) {
		 try {
		      Field mZoomButtonsControllerField = WebView.class.getDeclaredField("mZoomButtonsController");
		      mZoomButtonsControllerField.setAccessible(true);

		      ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
		      View mZoomControls = mZoomButtonsController.getZoomControls();
		      mZoomControls.setVisibility(View.GONE);
		      try {
		        mZoomButtonsControllerField.set(view, mZoomButtonsController);
		      } catch (Exception e) {
		        e.printStackTrace();
		        MscLogger.logExceptionAtLevel(e, "E");
		      }
		    } catch (Exception e) {
		      e.printStackTrace();
		      MscLogger.logExceptionAtLevel(e, "E");
		    }
	}

	private void reloadIfChanged() {
		if(getUrl() == null) { /*Page not loaded yet*/
			if(!StringUtils.isEmpty(url)) {
				loadPath(url);
			}
		} else if(!StringUtils.isEmpty(url)) {
			String realUrl = StorageTools.resolvePath(url);
			if(FileUtil.isLocalFile(realUrl)){
				realUrl = "file://"+realUrl;
			}
			if(!getUrl().equals(realUrl)) {
				loadUrl(realUrl);
			}
		}
	}
	
	public void loadPath(String url){
		if(StringUtils.isEmpty(url)) return;
		this.url = url;
		String realUrl = StringUtils.isHttpUrl(url) ? url : StorageTools.resolvePath(url);
		if(!StringUtils.isHttpUrl(url)){
			if (realUrl.startsWith("apps")) {
				realUrl = "/android_asset/" + realUrl;
			}
			realUrl = "file://"+realUrl;
		}
		loadResolvedUrl(realUrl);
	}
	
	/**
	 * On the main thread it sets the color and reloads url; on any other thread it sends message 1
	 * so the handler repeats this call on the main looper.
	 */
	@SuppressWarnings("deprecation")
	private void setBackgroundArgb(int colorNum){
		if(PlatformUtil2.isMainThread()){
			setBackgroundColor(colorNum);
			loadPath(url);
		}else{
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = colorNum;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * A null url is ignored. Off the main thread, the url and the current postData go to the
	 * handler as message 0.
	 */
	private void loadResolvedUrl(String url){
		if(url != null){
			if(PlatformUtil2.isMainThread()){
				if(usePost && postData != null){
					postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
					MscLogger.log("DHWebVie_PostUrlw", "run postUrl with postUrl="+url+"--postData="+postData);
				}else{
					final String resolvedUrl = url;
					PlatformUtil2.runOnUiThread(new Callback(){
						@Override
						public Object call(Object arg) {
							loadUrl(resolvedUrl);
							MscLogger.logMessage("DHWebView loadNativeUrl "+resolvedUrl);
							return null;
						}
					}, null, 500);
				}
			}else{
				Message msg = Message.obtain();
				msg.what = 0;
				String[] obj = {url, postData};
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public AbsoluteLayout asLayout() {
		return this;
	}

	public void setDisplayable(Component displayable) {
		this.displayable = displayable;
	}

	public Component getDisplayable() {
		return displayable;
	}

	/**
	 * True when either stored value is null or differs from the panel's current URL or loading
	 * color; WebViewContainer uses it to decide whether to reuse this view.
	 */
	public boolean needsReload(WebPanel nativeWebView) {
		return ((url == null) || !url.equals(nativeWebView.getUrl())
				|| (bgColorText == null) || !bgColorText
				.equals(nativeWebView.getLoadingBgColor()));
	}

	/**
	 * Reloads the stored path, moving to the UI thread through runOnUiThread when called
	 * elsewhere.
	 */
	public void reloadPage() {
		if(PlatformUtil2.isMainThread()){
			loadPath(url);
		}else{
			PlatformUtil2.runOnUiThread(new Callback() {
				@Override
				public Object call(Object arg) {
					loadPath(url);
					return null;
				}
			}, null);
		}
	}
	
	/**
	 * Runs script by loading it as a javascript: URL on the UI thread.
	 */
	public void evaluateJs(final String script){
		if(PlatformUtil2.isMainThread()){
			loadUrl("javascript:"+script);
		}else{
			PlatformUtil2.runOnUiThread(new Callback(){
				@Override
				public Object call(Object arg) {
					loadUrl("javascript:"+script);
					return null;
				}
			}, null);
		}
		
	}

}
