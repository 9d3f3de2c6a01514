/*
 * Exposes audio recording to scripts in two ways. soundRecording starts a recording handled by
 * PlatformInfo and shows a confirm/cancel dialog whose task shows the elapsed time.
 * startRecording, pauseRecording, resumeRecording and stopRecording drive a shared static
 * AudioRecorder. Results reach the script through call, which hands an order id to ScriptBridge on
 * a new thread, through fireRecordingEnd for onRecordingEnd, and through deliverResult for
 * onResult. The recorder, pause flag, end callback and handle are static, so every instance shares
 * them and each callback registration replaces the handle.
 */
package com.calvolia.script;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.lcdui.ClickListener;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.TextElement;
import com.calvolia.lcdui.UiManager;
import com.calvolia.net2.Callback;
import com.calvolia.util.AudioRecorder;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.Task;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecorderObject extends com.google.a.b.g implements com.calvolia.net2.Callback{

	/**
	 * Replaced by each startRecording; the other recording controls use whichever recorder the
	 * latest start made.
	 */
	public static com.calvolia.util.AudioRecorder recorder;
	/**
	 * Static and shared by every instance; stop clears it and pause sets it.
	 */
	private static boolean paused = false;

	public static void setPaused(boolean paused) {
		RecorderObject.paused = paused;
	}

	public final static com.google.a.b.g recorderProto = new com.google.a.b.g(com.google.a.b.g.OBJECT_PROTOTYPE)
 	.addNative("onRecordingEnd", 250001, -1)
 	.addNative("soundRecording", 250003, 0)
	.addNative("setAudioFormat", 250004, 1)
	.addNative("startRecording", 250005, 1)
	.addNative("stopRecording",250006, 1)
	.addNative("pauseRecording", 250007, 1)
    .addNative("resumeRecording", 250008, 1)
    .addNative("onResult",250009, -1);
	
	/**
	 * Static, so fireRecordingEnd can run without an instance, and the latest instance to set it
	 * replaces the earlier callback.
	 */
	private static com.google.a.b.f recordingEndCallback = null;
	private static Object handle = null;
	private long startTime = 0;
	private String audioName = null;
	private String format = null;

	private com.google.a.b.f resultCallback = null;

	/**
	 * Starts as the cache path, but soundRecording replaces it with a full file path on each call.
	 */
	String recordPath = DisplayConfig.cachePath;

	public RecorderObject(){
		super(recorderProto);
	}
	
	public void evalNative(int int0, com.google.a.b.b_2 c0, int int1, int int2){
		switch(int0){
		case 250000:{
		}
		break;
		case 250001:{//|onRecordingEnd|
			c0.a(int1, recordingEndCallback);
		}
		break;
		case 250002:{
			// The handle is requested again here and in case 250010, so it follows the most recent
			// callback registration.
			handle = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
			recordingEndCallback = (com.google.a.b.f) c0.e(int1);
		}		
		break;
		case 250003: {//|soundRecording|
			try {
				recordPath = (String) UiManager.getInstance().commandHandler.processSrc((byte) 48, null,
						null, this, null);
				FileUtil.prepareFile((Object) recordPath);
			} catch (IOException e1) {
				e1.printStackTrace();
				// If preparing the file fails, the file is deleted and recording still goes ahead
				// with the same base path.
				try {
					FileUtil.delete(recordPath);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			
			// The file name is the base path plus the current millisecond count plus
			// PlatformInfo's dot and audio type, so each call gets a new name.
			recordPath = recordPath + System.currentTimeMillis() + PlatformInfo.dot
					+ PlatformInfo.audioType;
			
			Object orderId = PlatformInfo.handleAudioOperation(this, "start", recordPath, audioName);
			// The dialog's timer counts from this moment, after the platform start call has
			// returned.
			startTime = System.currentTimeMillis();
			
			// The order id "0" passes 0.0 and opens the dialog; any other id passes -1.0; a null
			// id passes nothing and no dialog is shown.
			if(orderId != null){
				if("0".equals(orderId)){
					c0.a(int1, 0.0);
					new RecordingController().showDialog(this);
				}else{
					c0.a(int1, -1.0);
				}
			}
		}
		break;
		case 250004: {//|format|
 		 	// setAudioFormat always reports false and never changes format.
 		 	c0.a(int1, false);
		}
		break;
		case 250005: {//|startRecording|
				// A failure in prepare is only printed, and start4 still runs on the new recorder.
				recorder = new AudioRecorder();
				try {
					Date date = new Date();
					// The name has the form year-month-day_hour-minute-second in local time.
					String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(date);
					recorder.prepare(name);
				} catch (IOException e) {
					e.printStackTrace();
				}
				recorder.start4();
		}
		break;
		case 250006: {//|stopRecording|
			// Stop and pause both call stopRecording, and the paused flag is what tells them apart.
			// stopRecording, pauseRecording and resumeRecording all need startRecording to have
			// run first.
			setPaused(false);
			recorder.stopRecording();
			recorder.finish(this);
		}
		break;
		case 250007: {//|pauseRecording|
			// Pause stops the recorder but keeps it, so resume can reinit and restart streaming on
			// the same object.
			setPaused(true);
			recorder.stopRecording();
		}
		break;
		case 250008: {//|resumeRecording|
			try {
				recorder.reinit();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			recorder.startStreaming();
		}
		break;
		case 250009: {
			c0.a(int1, this.resultCallback);
		}
		break;
		case 250010: {
			handle = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
 		   	this.resultCallback = (com.google.a.b.f) c0.e(int1);
		}
		break;
		default:{
			super.evalNative(int0, c0, int1, int2);
		}
		}
    }

	/**
	 * The argument list holds the handle twice, then the callback, then the time value.
	 */
	public static void fireRecordingEnd(Object objTime){
		if(recordingEndCallback != null){
			com.google.a.b.b_2 args = new com.google.a.b.b_2();
			args.a(0, handle);
			args.a(1, handle);
			args.a(2, recordingEndCallback);
			args.a(3, objTime);
			recordingEndCallback.a(args, 1, 1);
		}
	}
	
	public String toString(){return "[object Recorder]";}
	
	/**
	 * Runs the confirm/cancel dialog for soundRecording. It listens to both buttons and is
	 * registered with GestureDispatcher while the dialog is open, and either button unregisters
	 * it.
	 */
	class RecordingController implements ClickListener, Task {

		TextElement confirmButton;

		TextElement cancelButton = null;

		MessageBox dialog = null;
		
		Callback listener = null;

		RecordingController() {
			dialog = UiManager.getInstance().secondaryPanel;

			confirmButton = new TextElement(Strings.recordConfirm);
			confirmButton.bindHandler(this);
			cancelButton = new TextElement(Strings.recordCancel);
			cancelButton.bindHandler(this);
		}

		void showDialog(Callback listener) {
			this.listener = listener;
			UiManager.getInstance().secondaryPanel.addSecondButtonListener(this);
			UiManager.showDialogButtons(dialog, MessageBox.titleText, Strings.recordingPrefix,
					"22", 8, (byte) 6, false, false, new TextElement[] {confirmButton, cancelButton });

			GestureDispatcher.getInstance().register(this);
		}

		void onComplete() {
			PlatformInfo.handleAudioOperation(listener, "stop", "audio complete", audioName);
			
			// The listener gets the recorded file's path; when the listener is the RecorderObject,
			// call forwards it as the order id.
			listener.call(recordPath);
		}

		void onCancel() {
			PlatformInfo.handleAudioOperation(listener, "stop", "audio", audioName);
			try {
				FileUtil.delete(recordPath);
				// The file is deleted before the listener is told with null, so if the delete
				// throws the listener is never called.
				listener.call(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void componentClick(Component source, int x, int y, int width) {

			if (source instanceof TextElement) {
				String currentText = ((TextElement) source).getCurrentText();
				// The buttons are told apart by their text, so recordConfirm and recordCancel must
				// be different strings.
				if (currentText.equals(Strings.recordConfirm)) {
					UiManager.getInstance().secondaryPanel.hide();
					GestureDispatcher.getInstance().unregister(this);//unregist
					onComplete();
				} else if (currentText.equals(Strings.recordCancel)) {
					UiManager.getInstance().secondaryPanel.hide();
					GestureDispatcher.getInstance().unregister(this);//unregist
					onCancel();
				}
			}

		}

		public void excute() {
			long currTime = System.currentTimeMillis();
			// The elapsed seconds are split into hours, minutes and seconds, each padded to two
			// digits: 3725 seconds gives 1, 2 and 5, shown as "01:02:05". Hours of 100 or more are
			// printed in full.
			long time = (currTime - startTime) / 1000;
			
			StringBuffer sb = new StringBuffer();
			long hour = time/3600;
			long minute = time%3600/60;
			long second = time%3600%60;
			if(hour < 10){
				sb.append("0").append(hour).append(":");
			}else{
				sb.append(hour).append(":");
			}
			
			if(minute < 10){
				sb.append("0").append(minute).append(":");
			}else{
				sb.append(minute).append(":");
			}
			
			if(second < 10){
				sb.append("0").append(second);
			}else{
				sb.append(second);
			}
			
			UiManager.getInstance().secondaryPanel.updateMessage(Strings.recordingPrefix + sb.toString());
		}
	}

	/**
	 * 此函数由Callback回调
	 */
	public Object call(Object o) {
		// ScriptBridge.invoke runs on a new thread so the caller is not held up. The value is cast
		// to String inside that thread, so a non-String fails there.
		final Object orderId = o;
		new Thread(){
			public void run() {
				ScriptBridge.invoke(handle, RecorderObject.this, 11, (String)orderId);
			}
		}.start();
		return null;
	}
	
	/**
	 * Passes the recording result to the script's onResult handler.
	 * @param result int 录音状态   String 路径
	 */
	public void deliverResult(int result, String path){
		// Does nothing unless onResult was set. The argument list holds the handle twice, then the
		// callback, then the result code and the path.
		if(resultCallback != null){
			MscLogger.log("msc", "DHS_Recorder OnResultStart ");
			com.google.a.b.b_2 args = new com.google.a.b.b_2();
			args.a(0, handle);
			args.a(1, handle);
			args.a(2, this.resultCallback);
			args.a(3, result);
			args.a(4, path);
			resultCallback.a(args, 1, 2);
			MscLogger.log("msc", "DHS_Recorder OnResultEnd ");
		}
	}
} // end of RecorderObject class
