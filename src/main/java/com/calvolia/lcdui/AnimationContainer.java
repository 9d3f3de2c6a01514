/*
 * A paragraph that paints nothing itself and passes animation start and stop requests to its
 * layout, acting only when that layout is a StarRewardLayout.
 */
package com.calvolia.lcdui;

import com.calvolia.adapter.ui.androidLayout.StarRewardLayout;
import com.calvolia.net2.Disposable;

public class AnimationContainer extends Paragraph implements Disposable{
	
	private int frame = 0;
	public AnimationContainer(int height, int width) {
		super(height, width);
		this.setSelected(true);
	}
	
	@Override
	public void paint(Object obj) {
	}

	public void startAnimation(String context, String frame, String url){
		System.out.println("start animation...");
		// With no layout, or with any other kind of layout, the request is dropped.
		if(getLayout()!=null && getLayout() instanceof StarRewardLayout){
			((StarRewardLayout)getLayout()).addReward(context, frame, url);
		}
	}
	
	public void stopAnimation(){
		if(getLayout()!=null && getLayout() instanceof StarRewardLayout){
			((StarRewardLayout)getLayout()).clearQueue();
		}
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
}
