/*
 * Plays a queue of rewards: each reward's icon, name and points are shown while a star animation
 * runs, then the next reward follows. addReward queues items and starts the chain through
 * messageHandler. Each message 1 takes one item and starts the star flow. When the star view
 * reports a frame, a grow-then-settle scale animation runs on the icon, and its end calls
 * onStarsComplete, which posts the next message 1 or marks the queue idle. clearQueue empties the
 * queue through the same handler, so list changes keep message order.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvolia.app.AppManager;
import com.calvolia.app.MscApplication;
import com.calvolia.config.AppLauncher;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.gl.anim.StarSurfaceView;
import com.calvolia.lcdui.AnimationContainer;
import com.calvolia.lcdui.Component;
import com.calvolia.mscapp.MscMain;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.net2.Callback;
import com.calvolia.util.ImageCache;
import com.calvolia.util.StringUtils;

import io.dcloud.DHInterface.IApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StarRewardLayout extends BaseView implements StarSurfaceView.StateListener {

	StarSurfaceView starView;
	AnimationContainer owner;
	RelativeLayout overlayView;
	ImageView iconView;
	TextView nameView;
	TextView pointsView;
	FrameLayout contentView=null;
	String imageBaseUrl;
	String resourceDir=MscMain.appId;
	IApp app=null;
	
	public void setOwner(AnimationContainer owner) {
		this.owner = owner;
	}
	public StarRewardLayout(Context context, Component owner) {
		super(context, owner);
		this.context = context;
		this.setOwner((AnimationContainer)owner);
		initViews(owner);
	}

	private void initViews(Component owner) {
        contentView=(FrameLayout) LayoutInflater.from(context)
        .inflate(ResourceIds.layoutGlAnima, null);
		this.addView(contentView);
      
      iconView=(ImageView) contentView.findViewById(ResourceIds.idImage);
      overlayView=(RelativeLayout) contentView.findViewById(ResourceIds.idTxt);
      starView=(StarSurfaceView) contentView.findViewById(ResourceIds.idStar);
      starView.setStateListener(this);
      nameView=(TextView) contentView.findViewById(ResourceIds.idName);
      pointsView=(TextView) contentView.findViewById(ResourceIds.idJf);
      // The image base path stays the app name unless an app is found for that name; then it
      // becomes the config directory, plus the app's directory, plus /img/.
      MscApplication mscApp=AppManager.findApp(AppLauncher.currentAppName);
      imageBaseUrl=AppLauncher.currentAppName;
      if(mscApp!=null){
    	  imageBaseUrl=mscApp.getAppDir();
    	  imageBaseUrl=DisplayConfig.configDir+imageBaseUrl+"/img/";
      }
      // Runs the icon's 4-second grow from 10% to 110% of its size, then a 1-second settle to
      // 100%. The end of the settle hides the overlay and reports completion to the star view's
      // state listener, which initViews set to this layout.
      starView.setFrameListener(new StarSurfaceView.FrameListener() {
		
		@Override
		public void onFrame() {
			ScaleAnimation endAnimation=new ScaleAnimation(0.1f,1.1f,0.1f,1.1f,
						Animation.RELATIVE_TO_SELF,0.5f,
						Animation.RELATIVE_TO_SELF,0.5f);
			endAnimation.setRepeatCount(0);
			endAnimation.setDuration(4000);
			final ScaleAnimation backAnimation=new ScaleAnimation(1.1f,1f,1.1f,1f,
						Animation.RELATIVE_TO_SELF,0.5f,
						Animation.RELATIVE_TO_SELF,0.5f);
			backAnimation.setRepeatCount(0);
			backAnimation.setDuration(1000l);
			backAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					overlayView.setVisibility(View.INVISIBLE);
					starView.getStateListener().onStarsComplete(true);
				}
			});
			endAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					overlayView.setVisibility(View.VISIBLE);
					iconView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					iconView.startAnimation(backAnimation);
					iconView.setVisibility(View.INVISIBLE);
				}
			});
			iconView.startAnimation(endAnimation);
		}
	});
	}

	private Context context;
	/**
	 * The copy-on-write list lets addReward append while the handler removes and clears. running
	 * is true from the first queued item until onStarsComplete finds the list empty.
	 */
	List<RewardItem> pendingItems=new CopyOnWriteArrayList<RewardItem>();
	private boolean running=false;
	private boolean queueDone=false;
	class RewardItem{
		String name;
		int points;
		String imagePath;
		public void setName(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		public void setPoints(int points) {
			this.points = points;
		}
		public int getPoints() {
			return points;
		}
		public String getImagePath() {
			return imagePath;
		}
		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
		
	}
	public void addReward(String name,String points,String icon ){
		// Points that fail to parse count as 0. A new item reopens a queue closed by clearQueue.
		int point1=StringUtils.parseInt(points, 0);
		queueDone=false;
		RewardItem item=new RewardItem();
		item.setName(name);
		item.setPoints(point1);
		item.setImagePath(icon);
		pendingItems.add(item);
		// Only the first item of an idle queue posts a message; later items wait for
		// onStarsComplete to pull them.
		if(!running){
			Message msg=new Message();
			msg.what=1;
			messageHandler.sendMessage(msg);
			running=true;
		}
	}
	public void clearQueue(){
		Message msg=new Message();
		msg.what=2;
		messageHandler.sendMessage(msg);
	}
	private Handler messageHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				if(pendingItems!=null&&pendingItems.size()>0){
					// Takes the last item, so the most recently added reward is shown first.
					RewardItem item=pendingItems.remove(pendingItems.size()-1);
					Drawable icon=(Drawable)ImageCache.get((com.calvolia.net2.Callback) null,imageBaseUrl+item.getImagePath(),false);
					if(icon!=null)	iconView.setBackgroundDrawable(icon);
					nameView.setText(item.getName()+":");
					pointsView.setText("捐赠"+item.getPoints()+"积分");
					int totalFlows=3;
					// Rewards of 1000 points or more run six star flows instead of three.
					if(item.getPoints()>=1000) totalFlows=6;
					starView.startFlow(totalFlows);
				} 
				break;
			case 2:
				queueDone=true;
				if(pendingItems!=null)	pendingItems.clear();
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * 星星播放完一轮后的更新、调用
	 * 
	 */
	@Override
	public void onStarsComplete(boolean perfect) {
		// After a round, the next item is posted unless clearQueue closed the queue. An empty list
		// marks the layout idle, so the next addReward restarts the chain.
		if(pendingItems!=null&&pendingItems.size()>0){
			if(!queueDone){
				// Blocks the calling thread for 10 ms before posting the next item.
				SystemClock.sleep(10);
				Message msg=new Message();
				msg.what=1;
				messageHandler.sendMessage(msg);
			}
		}else{
			running=false;
		}
	}
}
