/*
 * Full-screen video player activity for a file path or URL passed in the "url" extra. Playback
 * starts when the SurfaceView's surface is created: the player is reset, given the source and the
 * display, and prepared asynchronously. PreparedListener then starts playback, sets the duration
 * label and seek bar range, and seeks to any saved position. The playing flag is shared by the
 * play button, the seek listener, surface creation and ProgressUpdater, whose loop posts a tick
 * each second to progressHandler to refresh the time label and seek bar until playing turns false.
 * When the surface is destroyed the position is saved so the next surface resumes from it, and the
 * controls hide five seconds after start or after a touch.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.util.StringUtils;

public class VideoViewActivity extends Activity { 
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private ImageButton playButton;
	private MediaPlayer mediaPlayer;
	private TextView durationView;
	private TextView currentTimeView;
	private SeekBar seekBar;
	private WindowManager windowManager;
	private View topBar;
	private View bottomBar;
	private ProgressBar loadingBar;
	private boolean playing;
	private String videoUrl;
	/**
	 * Position in milliseconds saved when the surface goes away or the screen rotates;
	 * surfaceCreated resumes from it when it is above 0 and then resets it.
	 */
	private int resumePosition;
	private ProgressUpdater progressUpdater;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Plays the video file or URL (a script's playVideo) in this player.
	 */
	public static void play(String url) {
		// PlatformUtil2.context may be any context, and starting an activity from one that is not
		// an Activity needs FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent(PlatformUtil2.context, VideoViewActivity.class);
		intent.putExtra("url", url);
		if (!(PlatformUtil2.context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		PlatformUtil2.context.startActivity(intent);
	}

    Runnable hideControlsTask = new Runnable() {

	@Override
	public void run() {
	    hideControls();
	}
	
    };
    
    /**
     * Used only to post and cancel the delayed hiding of the controls.
     */
    Handler controlsHandler = new Handler(){

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    
	}
	
    };
    
    Handler progressHandler = new Handler(){

	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	   // Message 1 is the once-a-second tick from ProgressUpdater; the handler runs on the thread
	   // that created the activity, so it may update the views.
	   if (msg.what == 1) {
	       try {
		   int position = mediaPlayer.getCurrentPosition();
		   String currentTime = formatTime(position);
		   currentTimeView.setText(currentTime);
		   seekBar.setProgress(mediaPlayer.getCurrentPosition());
		
	       } catch (Exception e) {
		   // A failure reading the player skips only that tick.
		   e.printStackTrace();
	       }
	    }
	}
	
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// A window feature must be requested before setContentView.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	// The screen size is read first because forceLandscape compares width and height.
	initScreenSize();
	forceLandscape();
	setContentView(ResourceIds.layoutPlayVideo);
	bottomBar = findViewById(ResourceIds.idImageButtons);
	seekBar = (SeekBar)findViewById(ResourceIds.idSeekBar);
	topBar = findViewById(ResourceIds.idTexts);
	currentTimeView = (TextView)findViewById(ResourceIds.idPassTime);
	durationView = (TextView)findViewById(ResourceIds.idOverallTime);
	loadingBar = (ProgressBar)findViewById(ResourceIds.idVideoProgressBar);
	videoUrl = (String)getIntent().getExtras().get("url");
	mediaPlayer = new MediaPlayer();
	playButton = (ImageButton)findViewById(ResourceIds.idPlayButton);
	playButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		togglePlayback();
	    }
	});
	surfaceView = (SurfaceView)findViewById(ResourceIds.idSurfaceView);
	surfaceHolder = surfaceView.getHolder();
	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	surfaceHolder.addCallback(new SurfaceCallback());
	
	seekBar.setOnSeekBarChangeListener(new SeekListener());
	seekBar.setProgress(0);
	currentTimeView.setText(formatTime(0));
	progressUpdater = new ProgressUpdater();
	// The controls hide five seconds after start unless a touch shows them again.
	controlsHandler.postDelayed(hideControlsTask,5000);
    }
    
    public void forceLandscape(){
    	// Switches to landscape only when portrait is requested and the display is taller than it
    	// is wide.
    	if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
    		 if(screenWidth < screenHeight){
    		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    		 }
	    }
    }
    
    private void initScreenSize(){
    	windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
    	screenWidth = windowManager.getDefaultDisplay().getWidth();
    	screenHeight = windowManager.getDefaultDisplay().getHeight();
    }

    
    protected void hideControls() {
	seekBar.setVisibility(View.GONE);
	topBar.setVisibility(View.GONE);
	bottomBar.setVisibility(View.GONE);
    }
    

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// The player is released and cleared, and the pending hide task removed, so no delayed
	// callback runs against the torn-down views.
	mediaPlayer.release();
	mediaPlayer = null;
	controlsHandler.removeCallbacks(hideControlsTask);
	controlsHandler = null;
	playing = false;
	windowManager = null;
	surfaceView = null;
	surfaceHolder = null;
	durationView = null;
	currentTimeView = null;
	progressUpdater = null;
	topBar = null;
	bottomBar = null;
	// The play button's bitmap background is recycled because the activity is finishing.
	if(playButton.getBackground() instanceof BitmapDrawable) {
	((BitmapDrawable)playButton.getBackground()).getBitmap().recycle();
	}
	playButton = null;
	videoUrl = null;
    }

    
    private void togglePlayback() {
	// A pause sets playing to false, which ends the ProgressUpdater loop; each resume starts a
	// fresh loop.
	if (mediaPlayer.isPlaying()) {
	    playButton.setBackgroundResource(ResourceIds.drawablePlaySelector);
	    mediaPlayer.pause();
	    playing = false;
	} else {
	    playButton.setBackgroundResource(ResourceIds.drawablePauseSelector);
	    mediaPlayer.start();
	    playing = true;
	    StringUtils.runAsync(progressUpdater);
	}
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	// A playing video is rebuilt from its current position for the new orientation, while a paused
	// one is left as it is.
	if (mediaPlayer !=null && mediaPlayer.isPlaying()) {
	    resumePosition = mediaPlayer.getCurrentPosition();
	    startPlayback(resumePosition);
	}
	
	surfaceView.setLayoutParams(new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	showControls();
	return super.onTouchEvent(event);
    }

    private void showControls() {
	seekBar.setVisibility(View.VISIBLE);
	topBar.setVisibility(View.VISIBLE);
	bottomBar.setVisibility(View.VISIBLE);
	// Earlier hide tasks stay queued, so the controls can hide sooner than five seconds after this
	// touch.
	controlsHandler.postDelayed(hideControlsTask, 5000);
    }

    private class ProgressUpdater implements Runnable {
	@Override
	public void run() {
	    // One tick per second; the loop exits at the first check after playing becomes false.
	    while (playing) {
		progressHandler.sendEmptyMessage(1);
		SystemClock.sleep(1000);
	    }
	}
    }

    /**
     * Starts playback, unless the video was paused, and sets the duration label and seek bar max
     * in milliseconds. It seeks only when the start position is greater than 0.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

	/**
	 * Milliseconds to seek to after preparation; 0 starts at the beginning.
	 */
	private int startPosition;

	public PreparedListener(int startPosition) {
	    this.startPosition = startPosition;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	    if (playing) {// a video that was paused stays paused
		mediaPlayer.start();
	    }
	    // The duration and the seek bar max are both in milliseconds, so progress values map
	    // straight to seek positions.
	    durationView.setText(formatTime(mediaPlayer.getDuration()));
	    seekBar.setMax(mediaPlayer.getDuration());
	    loadingBar.setVisibility(View.GONE);
	    if (startPosition > 0) {
		mediaPlayer.seekTo(startPosition);
	    }
	}

    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
		int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	    // A saved position means the surface was recreated, so playback resumes there and the
	    // position is cleared; a later creation without one starts fresh.
	    if (resumePosition > 0  && videoUrl != null) {
		startPlayback(resumePosition);
		resumePosition =0;
	    }else {
		// On first creation playing is set before loading, so PreparedListener starts playback
		// once the player is prepared.
		playButton.setBackgroundResource(ResourceIds.drawablePauseSelector);
		playing = true;
		StringUtils.runAsync(progressUpdater);
		loadVideo(videoUrl);
	    }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	    if (mediaPlayer != null) {
		// The position is saved playing or paused, so the video goes on from where it was left.
		resumePosition = mediaPlayer.getCurrentPosition();
		if (mediaPlayer.isPlaying()) {
		    mediaPlayer.stop();
		}
	    }
	}

    }

    /**
     * reset returns the player to idle so a new source can be set from any state; prepareAsync
     * returns at once and the listener continues once the player is ready. Errors are printed, and
     * playback then does not start.
     */
    private void startPlayback(int startPosition) {
	try {
	    mediaPlayer.reset();
	    mediaPlayer.setDataSource(videoUrl);
	    mediaPlayer.setDisplay(surfaceHolder);
	    mediaPlayer.prepareAsync();
	    PreparedListener pListener = new PreparedListener(startPosition);
	    mediaPlayer.setOnPreparedListener(pListener);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private class SeekListener implements SeekBar.OnSeekBarChangeListener {

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromTouch) {

	    // Only user drags seek, so progress set by progressHandler does not move the player.
	    if (fromTouch) {
		mediaPlayer.seekTo(progress);
	    }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	    // Dragging pauses a playing video; on a paused one it sets playing and restarts the
	    // updater, and release always starts playback, so a drag resumes a paused video.
	    if (mediaPlayer.isPlaying()&&mediaPlayer !=null) {
		mediaPlayer.pause();
	    }else {
		playing = true;
		StringUtils.runAsync(progressUpdater);
	    }
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	    mediaPlayer.start();
	}

    }

    private void loadVideo(String url) {
	// The pause icon shows that playback is about to start.
	if (!mediaPlayer.isPlaying()) {
	    playButton.setBackgroundResource(ResourceIds.drawablePauseSelector);
	}
	this.videoUrl = url;
	    startPlayback(0);
    }

    /**
     * Converts milliseconds to mm:ss and drops whole hours: 3,725,000 ms is 3725 s, which is 62
     * minutes 5 seconds, shown as "02:05".
     */
    public String formatTime(int duration) {
	int second = duration / 1000;
	int minute = second / 60;
	second = second % 60;
	minute = minute % 60;
	return String.format("%02d:%02d", minute, second);
    }
}
