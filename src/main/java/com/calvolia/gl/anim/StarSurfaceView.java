/*
 * Draws shooting stars on a transparent SurfaceView from a worker thread that runs between
 * surfaceCreated and surfaceDestroyed. The thread normally redraws the single respawning main star
 * about every 10 ms. After startFlow it instead draws a batch of stars aimed near the centre about
 * every 50 ms. When any batch star reaches its end, the whole batch is dropped, the handler calls
 * the frame listener, and the loop returns to the main star.
 */
package com.calvolia.gl.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class StarSurfaceView extends SurfaceView implements SurfaceHolder.Callback,Runnable {
			
	public interface FrameListener {
		public void onFrame();
	}
	   
	public interface StateListener {
		public void onStarsComplete(boolean running);
	}
	
	private boolean running;
	private Context context;
	private SurfaceHolder holder;   
    private Canvas canvas;
	private Thread thread;
	private FrameListener frameListener;
	private StateListener stateListener;
    private ShootingStar mainStar;
    private List<ShootingStar> stars = new ArrayList<ShootingStar>();
    private boolean flowing = false;
    /**
     * Created with the view, so it delivers message 0 on the thread that built the view.
     * frameListener must be set before a batch ends, or onFrame throws NullPointerException.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:
    			frameListener.onFrame();
    			break;

    		default:
    			break;
    		}
    	}
    };
		
	public StarSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		
		mainStar = new ShootingStar(context); 
		// The main star starts at a random top corner, using the DisplayConfig width as read at
		// this point.
		mainStar.respawn();
	}
	
	
	public void setStateListener(StateListener l) {
		stateListener = l;
	}
	
    public StateListener getStateListener() {
    	return stateListener;
    }

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Only clears the flag; the loop exits after its current pass.
		running = false;
	}
		   
	@Override 
	public void surfaceCreated(SurfaceHolder arg0) {  
		running = true;
		thread = new Thread(this);
		thread.start();
	}  

	@Override 
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3){
		
	}
	
	public void drawFrame() {
		synchronized(holder) {  
	         try {
	        	// The star moves before the lock, so it still advances when lockCanvas returns
	        	// null. When move respawns it, this call waits 5 s while holding the holder lock.
	        	mainStar.move();
	            canvas = holder.lockCanvas();
	            if (canvas != null) {
	            	Paint paint = new Paint();   
	            	// CLEAR mode erases the previous frame to transparent pixels, leaving only the
	            	// star over the views beneath.
	            	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
	            	canvas.drawPaint(paint);
	            	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	            	canvas.drawColor(0x000000);
	            	mainStar.drawFlow(canvas);  
	            }	           
	         } catch (Exception e) {
	        	 e.printStackTrace();
	         }finally {
	        	 // Unlock only when a canvas was obtained; canvas is a field shared with
	        	 // drawStars.
	        	 if (canvas != null)  
	                holder.unlockCanvasAndPost(canvas);   
	         }
	     }  
	}
	
	public void drawStars() {
        try {
            canvas = holder.lockCanvas();
	    	Paint paint = new Paint();   
	    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
	    	// without a canvas (surface not ready) the stars still move, as in the loop below
	    	if (canvas != null) canvas.drawPaint(paint);
	    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	    	if (canvas != null) canvas.drawColor(0x000000);
        	
        	for (int i = 0; i < stars.size(); ++i) {   		
        		// hasReachedEnd also steps the star, and the first star to arrive ends the batch
        		// for all of them.
        		if(stars.get(i).hasReachedEnd()) {
	        			stars.clear();
	        		    Log.i("clear后 ", " " + stars.size());
	        			Message m = new Message();
	        			m.what = 0;
	        			handler.sendMessage(m);
	        			// The break is required because after clear(), the get(i) below would
	        			// throw on the empty list.
	        			break;
        		}
        		if (canvas != null) 
        		stars.get(i).drawFlowFar(canvas);   		 
        	} 
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
		    if (canvas != null)  
               holder.unlockCanvasAndPost(canvas);   
        }  
  }
	
	@Override
	public void run() {
		while(running) {
			if (flowing) {				    
	    		drawStars(); 
	    		// An emptied list ends the flow and hands the loop back to drawFrame.
	    		if (stars.size() == 0) {
	    			flowing = false;
	    		}  		
				SystemClock.sleep(50);
			} else {
				drawFrame();
				SystemClock.sleep(10);
			}		
		}
	}

	public void setFrameListener(FrameListener fl) {
		frameListener = fl;
	}
	 
	public void startFlow(int flows) {
		// Ignored while a batch is flowing. The centre is measured first because each star's
		// initialize aims at it, and flowing is set last, after all stars are in the list.
		if (!flowing) {
			StarLayout.initCenter(context);
			for(int i = 0; i < flows; ++i) {
				ShootingStar s = new ShootingStar(context);
				stars.add(s);
				s.initialize();
			}	
			Log.i("Debug", "isRun: " + running);
			flowing = true;
		}	
	}   

}
