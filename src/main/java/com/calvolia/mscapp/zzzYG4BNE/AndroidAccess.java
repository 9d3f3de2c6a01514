/*
 * Runs the app inside a Baidu MapActivity and passes its lifecycle, touch, key, configuration,
 * result, intent and menu callbacks to one MscMain delegate. onCreate binds resource ids, obtains
 * the delegate, calls its onCreate and hands it the launching intent. onDestroy ends the delegate
 * and clears the reference. The key callbacks return the delegate's answer, or false when there is
 * no delegate.
 */
package com.calvolia.mscapp.zzzYG4BNE;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.baidu.mapapi.MapActivity;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.mscapp.MscMain;

public class AndroidAccess extends MapActivity {
	
	private MscMain delegate = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //【资源】
        ResourceBinder.bindResources();
        delegate = MscMain.getInstance(this);
        // The result is checked because the guarded callbacks below treat a missing delegate as
        // nothing to do.
        if(delegate != null){
        	delegate.onCreate(savedInstanceState);        	
        	delegate.setIntentParams(this.getIntent());
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	delegate.dispatchTouchEvent(event);
    	return super.onTouchEvent(event);
    }

	@Override
	protected boolean isRouteDisplayed() {
		// Tells the map base class that no route is displayed.
		return false;
	}

	@Override
    public void onStop() {
        // The delegate stops before the activity itself, the reverse of onStart, which calls super
        // first.
        if(delegate!=null)delegate.onStop();
        super.onStop();
    }

    @Override
    public void onStart() {
    	super.onStart();
        if(delegate!=null)delegate.onStart();
    }




	@Override
    public void onPause() {		
        if(delegate!=null)delegate.onPause();
        super.onPause();
    }

	@Override
    public void onResume() {
		if(delegate!=null)delegate.onResume();
		super.onResume();
		
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
    	if(delegate!=null)delegate.onDestroy();
    	// Cleared after the delegate is destroyed, so any later guarded callback takes the null
    	// branch.
    	delegate = null;
    	super.onDestroy();
    }

	
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return delegate!=null?delegate.onKeyLongPress(keyCode, event):false;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return delegate!=null?delegate.onKeyDown(keyCode,event):false;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return delegate!=null?delegate.onKeyUp(keyCode,event):false;
	}
    
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	try {
			super.onConfigurationChanged(newConfig);
			// Orientation is read from the resources after super has applied newConfig; any
			// exception in this block is printed and swallowed.
			int orientation = getResources().getConfiguration().orientation;
			if(delegate!=null)delegate.onConfigurationChanged(orientation,newConfig);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		delegate.onActivityResult(arg0, arg1, arg2);

		// The result goes to the delegate first and then to PlatformUtil2; the base class receives
		// it only when PlatformUtil2 reports it unhandled.
		if ( !PlatformUtil2.handleActivityResult(arg0, arg1, arg2) ){
			super.onActivityResult(arg0, arg1, arg2);
		}
	}
	
	 @Override
	 public void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 if(delegate!=null)delegate.onNewIntent(intent);
	 }

    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	boolean r = false;
    	// While PlatformUtil2.debugFlagC is set, returning false keeps the options menu from being
    	// shown; otherwise the super result is replaced by true.
    	if(!PlatformUtil2.debugFlagC){
    		r = super.onCreateOptionsMenu(menu);
    		delegate.onCreateOptionsMenu(menu);
    		r = true;
    	}
    	return r;
    }
    
    @Override
    public void onOptionsMenuClosed(Menu menu){
    	delegate.onOptionsMenuClosed( menu );
    	super.onOptionsMenuClosed(menu);
    }
    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
    	boolean r = false;
    	// Mirrors onCreateOptionsMenu: the menu is prepared and shown only when the flag is clear.
    	if(!PlatformUtil2.debugFlagC){
    		super.onPrepareOptionsMenu(menu);
    		r = true;
    	}    	
    	return r;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
    	return super.onOptionsItemSelected(item);
    }
}
