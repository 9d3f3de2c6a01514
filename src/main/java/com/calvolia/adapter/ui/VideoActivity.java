/*
 * A full-screen landscape video recorder. Intent extras give the output path, format, encoder and
 * a quality index, and the result path goes back through the static recordCallback. On SDK 9 and
 * up a CamcorderProfile is chosen; surfaceCreated opens the camera, previews and autofocuses, and
 * the focus callback prepares the recorder. Below SDK 9, surfaceChanged prepares the recorder
 * directly with explicit format and encoder settings. One Handler runs these steps by message
 * code: 0 starts, 1 prepares, 2 opens the camera. The first icon tap starts recording and the next
 * tap stops it and reports the file; a stop by other means deletes the file in onDestroy.
 */
package com.calvolia.adapter.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaRecorder.VideoSource;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.net2.Callback;
import com.calvolia.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class VideoActivity extends Activity {
    /**
     * useProfile is true only on SDK 9+. profile stays null there if no quality from the requested
     * index up is supported.
     */
    private CamcorderProfile profile;
    private boolean useProfile;
    private MediaRecorder recorder;

    /**
     * prepared and recording are set together once prepare() succeeds. On the profile path,
     * recording gates all touch input.
     */
    private boolean prepared = false;
	SurfaceHolder previewHolder;
    Camera camera;

    /**
     * True only inside finishRecording. It makes releaseRecorder call stop() and makes the back
     * key do nothing.
     */
    private boolean finishing = false;
	private boolean recording = false;
	private CameraPreview preview;
	/**
	 * Defaults for the pre-SDK-9 path when the extras name no known format or encoder.
	 */
	private int outputFormat = MediaRecorder.OutputFormat.MPEG_4;
	private int videoEncoder = MediaRecorder.VideoEncoder.H264;
	private String outputFile = null;
	
	private String videoSizeSpec = null;
	private String formatName = null;
	private String encoderName = null;
	/**
	 * volatile because the redraw loop on another thread polls it.
	 */
	private volatile boolean destroyed = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Forced landscape here; onDestroy switches back to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle extras = getIntent().getExtras(); 
        // Extras must be present; a missing "filename" leaves outputFile null.
        outputFile = extras.getString("filename");
		videoSizeSpec = extras.getString("videoSize");
		formatName = extras.getString("videoFormat");
		encoderName = extras.getString("videoEncoder");

		// Index into pickProfile's quality table; 0 means start from the lowest quality.
		int cameraQuality = extras.getInt("cameraQuality",0);

		if (PlatformInfo.androidSdkVersion>=9){
			useProfile = true;
		}
    	if (useProfile){
    		profile = this.pickProfile(cameraQuality);
    	}
        preview = new CameraPreview(this);
        setContentView(preview);
        
        // recordStatus is static, so each launch resets it; startCapture sets -1 on failure.
        recordStatus=0;
    }
    
	@SuppressLint("NewApi")
	private CamcorderProfile pickProfile(int cameraQuality) {
		int quality;
		int codecQuality[] = new int[] { CamcorderProfile.QUALITY_LOW,
				CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_480P,
				CamcorderProfile.QUALITY_720P,
				CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_HIGH, };

		for (int i = cameraQuality; i < codecQuality.length; i++) {
			quality = codecQuality[i];
			if (CamcorderProfile.hasProfile(quality)) {
				MscLogger.log("VideoActivity", "cameraQuality="+cameraQuality+",quality"+quality);
				return CamcorderProfile.get(CameraInfo.CAMERA_FACING_BACK, quality);
			}
				
		}
		return null;
	}
	
    
 	@Override    
    protected void onDestroy() {
    	super.onDestroy();
		// Ends the redraw loop in CameraPreview.run.
		destroyed = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		deleteIfCancelled();
    }

 	/**
 	 * The camera is unlocked and handed to the recorder first. Sources are set before format or
 	 * profile, and the output file and preview surface before prepare(), as MediaRecorder
 	 * requires. An exception is only printed, which leaves prepared and recording false.
 	 */
 	private void startRecorder(SurfaceHolder sh){
 		try {
			recorder = new MediaRecorder();
			if (useProfile && camera!=null){
				camera.unlock();
				recorder.setCamera(camera);
			}
			
	        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	        recorder.setVideoSource(VideoSource.CAMERA);	        
	        if (useProfile){
				// setProfile sets the output format, encoders, frame rate and size in one call.
				recorder.setProfile(profile);
			}
			else{
				if (formatName!=null){
					if (formatName.equals("3gp")){
						outputFormat = MediaRecorder.OutputFormat.THREE_GPP;
					}else if (formatName.equals("mp4")){
						outputFormat = MediaRecorder.OutputFormat.MPEG_4;
					}
				}
		        recorder.setOutputFormat(outputFormat);
				// 这些机型固定使用H263编码
				if (PlatformInfo.androidModel.equals("qsd8250_surf") || PlatformInfo.androidModel.equals("U8110") 
						|| PlatformInfo.androidModel.equals("U8500") || PlatformInfo.androidModel.equals("HTC Hero")){
					recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
				}else{
					// Only "h263" or "h264" change the encoder; any other value keeps the field's
					// current value.
					if (encoderName!=null){
						if (encoderName.equals("h263")){
							videoEncoder = MediaRecorder.VideoEncoder.H263;
						}else if (encoderName.equals("h264")){
							videoEncoder = MediaRecorder.VideoEncoder.H264;
						}
					}
					recorder.setVideoEncoder(videoEncoder);
				}
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setVideoFrameRate(15);
			}
			recorder.setOutputFile(outputFile);
	        recorder.setPreviewDisplay(sh.getSurface());
	        recorder.prepare();	

	        prepared = true;
	        recording = true;
	        
	    }catch (IllegalStateException e) {
	    	e.printStackTrace();
		}catch (IOException e) {
	    	e.printStackTrace();
			
		}
	}

     
	/**
	 * Hosts the camera preview and draws the start/stop icon and an elapsed-time text over it. A
	 * background loop redraws it about every 100 ms until the activity is destroyed.
	 */
	class CameraPreview extends SurfaceView implements SurfaceHolder.Callback,Runnable {
		/**
		 * 0 until the first start tap; while 0 the timer text stays empty.
		 */
		long recordStartMillis;
		Bitmap startIcon;
		Bitmap stopIcon;
		int iconX;
		int iconY;
		Paint textPaint;
		private Handler handler;
		/**
		 * pressed is armed when a touch goes down on the icon. After a stop by icon it stays true,
		 * which keeps deleteIfCancelled from deleting the file.
		 */
		boolean pressed = false;
		boolean recordingActive = false;

		CameraPreview(Context context) {
			super(context);
			
			this.initHandler();

			// SurfaceView skips onDraw by default; this turns drawing back on for the icon and
			// timer.
			this.setWillNotDraw(false);

			previewHolder = this.getHolder();
			previewHolder.addCallback(this);
			// Older platform versions need push-buffer surfaces to show a camera preview.
			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
			startIcon = BitmapFactory.decodeStream(PlatformUtil2.getResourceAsStream2(DisplayConfig.imageDir + "start.png"));
			InputStream is = PlatformUtil2.getResourceAsStream2(DisplayConfig.imageDir + "stop.png");
			stopIcon = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			DisplayMetrics dm = this.getResources()
					.getDisplayMetrics();
			// The icon sits at the right edge, centred vertically. The longer screen side is used
			// as width because the screen is forced to landscape. Example: metrics 480x800 with a
			// 64x64 icon give iconX = 736 and iconY = (480-64)>>1 = 208.
			if (dm.widthPixels<dm.heightPixels){
				iconX = (dm.heightPixels- startIcon.getWidth());
				iconY = (dm.widthPixels-startIcon.getHeight())>>1;
			}else{
				iconX = (dm.widthPixels- startIcon.getWidth());
				iconY = (dm.heightPixels-startIcon.getHeight())>>1;	
			}
			textPaint  = new Paint();
			textPaint.setTextSize(24);
			textPaint.setColor(0xFFFF0000);
			textPaint.setStyle(Paint.Style.FILL); 
			// Hands this Runnable to StringUtils.runAsync. run() uses postInvalidate, which can be
			// called off the UI thread.
			StringUtils.runAsync(this);

		}

		public void run() {
			while (!destroyed) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				this.postInvalidate();
			}

		}
		
		/**
		 * While recording is active the stop icon is drawn over whichever icon was drawn first,
		 * and the timer is drawn at (30,30) in the red 24 px paint.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (pressed) {
				canvas.drawBitmap(stopIcon, iconX,iconY, textPaint);
			}else{
				canvas.drawBitmap(startIcon, iconX,iconY, textPaint);
			}
			
			if (recordingActive) {
				//draw control icon
				canvas.drawBitmap(stopIcon, iconX,iconY, textPaint);
				
				//draw timer
				StringBuffer timerStr = new StringBuffer();
				if (recordStartMillis!=0){
					// Elapsed whole seconds split into h:m:s, each padded to two digits. Example:
					// 3725 s gives 1 h, 125 s left, so 2 min 5 s, shown as "01:02:05"; hours of
					// 100 or more print in full.
					long span = (System.currentTimeMillis()-recordStartMillis)/1000;
					long hour = span/3600;
					long minute = (span%3600)/60;
					long second = (span%3600)%60;
					if (hour<10){
						timerStr.append("0").append(hour).append(":");
					}else{
						timerStr.append(hour).append(":");
					}
					if (minute<10){
						timerStr.append("0").append(minute).append(":");
					}else{
						timerStr.append(minute).append(":");
					}
					if (second<10){
						timerStr.append("0").append(second);
					}else{
						timerStr.append(second);
					}
				}
				canvas.drawText(timerStr.toString(), 30, 30, textPaint);
			}
		}

		private void initHandler() {
			if (handler == null) {
				// Created from the view constructor, which runs during onCreate on the UI thread,
				// so every step below runs on that thread.
				handler = new Handler() { 
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							startCapture();
							break;
						case 1:
							if (msg.obj != null
									&& msg.obj instanceof SurfaceHolder) {
								startRecorder((SurfaceHolder) msg.obj);
							}
							break;
						case 2:
							if (msg.obj != null
									&& msg.obj instanceof SurfaceHolder) {
								try {
									// The camera is opened only once and reused if it is already
									// open.
									if (camera == null) {
										camera = PlatformUtil2.openCamera();
									}
									//Set configuration
									camera.setPreviewDisplay((SurfaceHolder) msg.obj);
									// On the profile path the preview matches the profile's size
									// and frame rate. Without a profile it falls back to 720x480
									// at 15 fps.
									if (useProfile){
										Camera.Parameters parameters = camera.getParameters();
										int videoFrameWidth,videoFrameHeight,videoFrameRate;
										videoFrameWidth = 720;
										videoFrameHeight = 480;
										videoFrameRate = 15;
										if (profile!=null){
											videoFrameWidth = profile.videoFrameWidth;
											videoFrameHeight = profile.videoFrameHeight;
											videoFrameRate = profile.videoFrameRate;
										}
										parameters.setPreviewSize(videoFrameWidth, videoFrameHeight);
										parameters.setPreviewFrameRate(videoFrameRate);
										camera.setParameters(parameters);
									}
									
									camera.startPreview();
									// When focus completes, the callback sends code 1, so the
									// recorder is prepared only after focusing.
									camera.autoFocus(autoFocusCallback);

								} catch (Exception e) {
									// Any failure here releases the camera and closes the
									// activity.
									PlatformUtil2.releaseCamera();
									camera = null;
									finish();
									e.printStackTrace();
								}
							}
							break;
						default:
							break;
						}
					}
				};
			}
		}
		
		public void surfaceCreated(SurfaceHolder holder) {
			// Only the profile path opens the camera here; the older path waits for
			// surfaceChanged.
			if (useProfile){
		        	
		        Message message = Message.obtain();
		        message.what = 2;
		        message.obj = holder;
		        handler.sendMessage(message);
			}
		}

		/**
		 * finishing is false here, so releaseRecorder clears pressed and onDestroy then deletes
		 * the file.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Surface will be destroyed when we return, so stop the preview.
			releaseRecorder();
		}

		public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
			// Once the recorder is prepared, any surface change ends the activity. Before that,
			// the older path prepares the recorder here.
			if (prepared) {
				finish();
			} else {
				if (!useProfile){
			        Message message = Message.obtain();
			        message.what = 1;
			        message.obj = holder;
					handler.sendMessage(message);
				}

			}

		}
		
		public AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
			// Sends the prepare request whether or not focusing succeeded.
			public void onAutoFocus(boolean success, Camera camera) {					
				Message message = Message.obtain();
				message.what = 1;
				message.obj = previewHolder;
				handler.sendMessage(message);
			}
		};
		
		/**
		 * Inclusive bounds from startIcon's size; stopIcon is drawn at the same spot.
		 */
		public boolean isIconHit(float x, float y){
			if ((x>=iconX) && (x<=(iconX + startIcon.getWidth())) && (y>=iconY)
					&& (y<=(iconY + startIcon.getHeight()))) {
				return true;
			}
			return false;
		}
		
		/**
		 * On the profile path, touches are swallowed until the recorder is prepared. Down on the
		 * icon arms it; up on the armed icon starts the recording, or stops it if one is running.
		 * Up anywhere else disarms it. It returns true so the whole gesture is delivered.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			if (useProfile){
				if (!recording){
					return true;
				}
			}
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isIconHit(x, y)) {
					pressed = true;
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				if (isIconHit(x, y) && pressed) {
					if (!recordingActive){
						recordStartMillis = System.currentTimeMillis();
						Message message = Message.obtain();
				        message.what = 0;
				        handler.sendMessage(message);
						recordingActive = true;
						pressed = false;
					} else {
						finishRecording();
					}
				}else{
					pressed = false;
				}
				
				break;
			}

			return true;
		}
	}	
    
    /**
     * Runs for message code 0. If start() throws IllegalStateException, recordStatus becomes -1.
     */
    public void startCapture()
    {
        try {
            recorder.start();
        }catch (IllegalStateException e){
            recordStatus =-1;
            e.printStackTrace();
        }
    }
	public static Callback recordCallback;
	public static int recordStatus = 0;
	/**
	 * Tells a video capture from a photo one (PhotoActivity.requestCode) in MediaUtil's answer.
	 */
	public static final int requestCode = 2;
	
    /**
     * finishing makes releaseRecorder stop the recorder before releasing it. A callback failure is
     * only printed, and the finally block always clears the flag and closes the activity.
     */
    public void finishRecording()
    {
        try {
            finishing=true;
            releaseRecorder();
            recordCallback.call("file://"+outputFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finishing = false;
            finish();
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rc = false;
		switch (keyCode) {
		// Back is ignored while a stop is in progress. Otherwise it releases without stopping,
		// which clears pressed so the file is deleted, and closes the activity.
		case KeyEvent.KEYCODE_BACK:
			if (finishing) {
				return true;
			} else {
				releaseRecorder();
				finish();
			}
			return true;
		default:
			rc = super.onKeyUp(keyCode, event);
			break;
		}
		return rc;
	}

	public void deleteIfCancelled(){
    	// The file is deleted only when pressed is false, meaning no stop by icon happened.
    	if (!preview.pressed){
    		File file = new File(outputFile);
        	if (file!=null){
    			try {
    				file.delete();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
        	}
    	}
    }
	
    @Override
	public void finish() {
    	super.finish();
        try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }

    /**
     * stop() runs only for a stop by icon; any other release clears pressed instead. reset() then
     * release() free the recorder. Relocking the camera takes it back from the recorder before it
     * is released. Both parts null their field, so a repeat call does nothing.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            if (finishing) {
                recorder.stop();
            } else {
            	preview.pressed = false;
            }
            recorder.reset();
            recorder.release();
            recorder = null;
            
            prepared=false;
            recording = false;
            preview.recordingActive= false;
        }
        if (camera!=null){
        	camera.lock();
        	PlatformUtil2.releaseCamera();
        	camera = null;
        }
        
    }


}
