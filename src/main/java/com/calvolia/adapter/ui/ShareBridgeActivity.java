/*
 * Starts a share with two static values, shareData and shareContent, which must be set before
 * launch. onCreate shows shareData's screen bitmap if it has one and stores itself on shareData.
 * It then loads a plugin by class name and gives it the app context, shareData and the content.
 * The first onResume is the launch; any later resume means the user came back from the share, so
 * the activity finishes.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.dhs.DHS_Share;
import com.calvolia.plugin.Plugin;
import com.calvolia.plugin.PluginLoader;

public class ShareBridgeActivity extends Activity {

	public static DHS_Share shareData;
	public static Object shareContent;
	public boolean returnedFromShare = false;
	private boolean firstResume = true;
	
	protected void onResume() {
		super.onResume();
		
		if (firstResume){
			firstResume = false;
		}
		else{
			finish();
			returnedFromShare = true;
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// shareData is read with no null check, so it must already be assigned.
		if (shareData.screenMap!=null){
			ImageView mImageView = new ImageView(this); 
			mImageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			mImageView.setScaleType(ScaleType.FIT_XY);
			mImageView.setImageBitmap(shareData.screenMap);	
			setContentView(mImageView);
		}
		shareData.shareBridgeActivity = this;
		Plugin mscPlugin = (Plugin) PluginLoader.newInstance2("cn.sharesdk.onekeyshare.mscplugin.ShareManager");
		// newInstance2 can yield null, and then no share is started.
		if (mscPlugin!=null){
			mscPlugin.initialize(new Object[]{PlatformUtil2.context,shareData});
			mscPlugin.process(String.valueOf(1), shareContent);
		}
	}
}
