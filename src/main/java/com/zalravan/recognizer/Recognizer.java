/*
 * Wraps a native speech front-end engine and runs one recognition session at a time. start5
 * initialises the engine, starts a ResultPoster thread and then starts an AudioRecorder thread,
 * and stop shuts them down in the reverse direction before releasing the engine. Both worker
 * threads report through the private handler, which forwards each message to the listener's own
 * handler. Settings stored through setParam are copied into the poster only when the next session
 * starts.
 */
package com.zalravan.recognizer;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zalravan.libtmfe.test.JNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Recognizer {
	/**
	 * Static, so every Recognizer shares one engine, and each new instance replaces it in its
	 * constructor.
	 */
	private static JNI engine = null; 
	
	/**** 单个识别所用的类 */
	AudioRecorder recorder = null;	
	Thread recordThread;
	
	ResultPoster poster = null; 
	Thread posterThread;
	
	/**** 各识别线程共用的变量 */
	static List<RecognitionResult> recognitionResults = new ArrayList<RecognitionResult>();
	static List<RecognitionResult>  postResults =new ArrayList<RecognitionResult>();	
	
	/**** Other Member */
    private Activity activity = null;
    private com.lansalix.recognizer.VoiceRecognizer listener = null;
   
    /**** Parameters */
    private int offset = 0;
    private int maxLength = 88;
    private String host="asr.example";
    private String appKey = "demo";
    private int codingFormat = 0;
    public static boolean returnOtherResult = false;
    private String recType = "0";
    
    /************************debug *********************/
    private int fileCounter = 0;
    
	/**
	 * 将识别线程和录音线程发来的消息转发给监听者
	 */
	private 	Handler handler = new Handler()
	{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// Unknown codes, such as the 111 sent by startRecording, fall through into the
					// forwarding branch below.
					default:
						super.handleMessage(msg);
						// 未知消息同样转发给监听者
					case 1:
					case 2:
					case 3:
					case 5:
					case 8:
					case 9:
					if (listener != null)
					{
						Message m = listener.handler.obtainMessage(msg.what, msg.obj);
						listener.handler.sendMessage(m);
					}					
					break;
					
					// 音量更新：以当前音量等级替换消息内容
					case 4:
					if (listener != null)
					{
						Message m = listener.handler.obtainMessage(msg.what,
									Integer.valueOf(getVolumeLevel()));
						listener.handler.sendMessage(m);
					}
					break;
				}
			}
	};
	
	public void setVolumeMonitor(boolean volmon)
	{
		AudioRecorder.volumeMonitor = volmon;
	}
	/**
	 * 构造函数
	 * @param context
	 * @param listener
	 */
	public Recognizer (Context context, com.lansalix.recognizer.VoiceRecognizer listener)
	{
		try
		{
			
			// An IOException is only printed and construction continues, so the JNI object below
			// is created either way.
			installNativeLibrary(context);
		} catch (IOException e)
		{
			e.printStackTrace();
		} 
		engine = new JNI();
		
		// Parameter 8 is the same one the "Offset" key writes through setParam and reads through
		// getParam.
		engine.mfeSetParam(8, 2);
		engine.mfeSetParam(3, 20);
		engine.mfeSetParam(11, 1600);
		
		this.listener = listener;
		
		activity = (Activity)context;
		 
		
	}
	
	/**
	 * 开始语音识别
	 * @return 始终为0
	 */
	public int start5()
	{	
		initEngine();
		startPosting();
		startRecording();
		return 0;
	}

	/**
	 * 设置参数
	 * @param key 为键值，如：
	 * EngineType， Offset
	 * @param val 为值，可能为String、int或者boolean
	 */
	public int setParam(String key, Object val) {
	    if(null == engine)
	        return -200;
	    int result = 0;
	    Log.e("SPEECHREC", "key = " + key +" ,val = " + val);
        // Keys are matched case-insensitively. Recognised keys with empty branches return 0
        // without changing anything. A value of the wrong type throws ClassCastException, and a
        // null value throws on unboxing.
        if (key.compareToIgnoreCase("EngineType") == 0)
        {
           	 	   	    	
        }else if(key.compareToIgnoreCase("SampleRage") == 0)
        {
        	
        }else if(key.compareToIgnoreCase("EncMode") == 0)
        {
        	
        }else if( key.compareToIgnoreCase("Grammar") == 0)
        {	
        	
        }else if (key.compareToIgnoreCase("LogLevel") == 0)
        {
        }else if (key.compareToIgnoreCase("Offset") == 0)
        {
        	return engine.mfeSetParam(8, (Integer)val);     
        }else if (key.compareToIgnoreCase("SpeechMode") == 0)
        {
        	return engine.mfeSetParam(10, (Integer)val);
        }else if (key.compareToIgnoreCase("OpenExFunction") == 0)
        {
        	return engine.mfeEnableNoiseDetection((Boolean)val);
        }else if (key.compareToIgnoreCase("RecSvrID") == 0)
        {
        	// Example: 1001 gives offset 1 and keeps maxLength, 500 gives offset 0 and maxLength
        	// 500, and 2000 gives offset 0 and keeps maxLength.
        	int recSvrID = (Integer)val;
        	if(recSvrID == 1001) {
        		setOffset(1);
        	}
        	else {
        		setOffset(0);
        	}
        	if(recSvrID >= 0 && recSvrID <= 1000)
        		setMaxLength(recSvrID);
        }
        else if (key.compareToIgnoreCase("Rec_IP") == 0)
        {
        	setHost((String)val);
        }
        else if (key.compareToIgnoreCase("Rec_Name") == 0)
        {
        	setAppKey((String)val);
        }else if(key.compareToIgnoreCase("CodingFormat") == 0)
        {
        	codingFormat = (Integer) val;
        }
        else if(key.compareToIgnoreCase("Rec_Type") == 0)
        {
        	recType = (String) val;
        }
        else if(key.compareToIgnoreCase("Rec_OtherResult") == 0)
        {
        	Recognizer.returnOtherResult = ((Boolean)val).booleanValue();
        }
        
        else{
        	result = -200;//no such key
            Log.e("Set Param Error", "No Such Key" + key);    		
    	}
		return result;
	}
	
	/**
	 * 获取参数
	 * @param key 获取的参数的key，目前只有Offset有返回值
	 * @return 相应的结果，其他key返回null
	 */
	public Object getParam(String key) {
	   
		// Only "Offset" returns a value (engine parameter 8). Every other key, and any call while
		// engine is null, returns null.
		Object ret = null;
		if(null != engine)
		{
	        if (key.compareToIgnoreCase("EngineType") == 0)
	        {
	        		    	
	        }else if(key.compareToIgnoreCase("SampleRage") == 0)
	        {
	        	
	        }else if(key.compareToIgnoreCase("EncMode") == 0)
	        {
	        	
	        }else if( key.compareToIgnoreCase("Grammar") == 0)
	        {	
	        	
	        }
	        else if (key.compareToIgnoreCase("Offset") == 0)
	        {
	        	return engine.mfeGetParam(8);      
	        }else if (key.compareToIgnoreCase("SpeechMode") == 0)
	        {
	        }
	        else{
	    		Log.e("Set Param Error", "No Such Key" + key);    		
	    	}
		}
		return ret;	
	}
	
	/**
	 * 停止识别
	 * @return 暂时为0
	 */
	public int stop()
	{
		// The poster is signalled first, then the recorder, and the engine is released last.
		stopRecording();		
		stopRecorder();
		closeEngine();
		return 0;			
	}
	
	/**** 单个识别所用的方法和函数 */
	private void startRecording()
	{
		
		recorder = new AudioRecorder(activity, handler, engine, codingFormat);	
		recorder.setActive(true);
		// The shared ready flag is cleared before the thread starts, so a flag left over from an
		// earlier session cannot end the wait below early.
		AudioRecorder.setReady(false);
		recordThread = new Thread(recorder);
		
		File sd = Environment.getExternalStorageDirectory();//Android model                   
	    String path = null;
	    if(sd != null)
	         path = sd.toString()+"/"+"MFE_Record" + fileCounter++ + ".pcm";
	    recorder.setFilePath(path);
		recordThread.start();
		System.out.println("start recorder thread");
		// Polls every 50 ms until the recorder thread reports ready, then waits a further 80 ms
		// before announcing the start.
		do
		{
			try
			{
				Thread.sleep(50);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		} while (!AudioRecorder.isReady());
		try
		{
			Thread.sleep(80);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		Message m = handler.obtainMessage(111, Integer.valueOf(0));
		handler.sendMessage(m);
		if (AudioRecorder.volumeMonitor)
		{
			new Thread()
			{
				public void run()
				{
					System.out.println("recordvolume start");
					// Sends a volume tick every 100 ms until the recorder is deactivated by
					// stopRecorder or the field becomes null.
					while (recorder != null)
					{
						if (!recorder.isActive())
							break;
						try
						{
							Thread.sleep(100);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						Message m = handler.obtainMessage(4,
								Integer.valueOf(0));
						handler.sendMessage(m);
					}						
				}
			}.start();
		}
	}
	private void startPosting() {
		// 初始化传递给识别线程的内容
		recognitionResults.clear();
		postResults.clear();
		
		// 如果提交识别结果的进程已经在运行，将其结束掉
		if(poster != null && posterThread != null)
			if(poster.running == true)
				poster.running = false;
		
		poster = new ResultPoster(handler, activity);
		posterThread = new Thread(poster);
		poster.setTempFilePath("/mnt/sdcard/asrdata/temp.dat");
		// The current offset, maxLength, host, appKey and recType are captured here, so setParam
		// changes apply to the next session.
		poster.setBufferParams(offset, maxLength);
		poster.setServer(host, appKey);
		poster.setRecType(recType);
		
		posterThread.start();
		System.out.println("start poster thread");
	}
	
	
	public static synchronized void installNativeLibrary(Context context)
			throws IOException {

		String savedir = getLibraryDir(context);
		String filename = savedir + "libmfe.so";
		File file = new File(filename);

		// Any existing copy is replaced, so the loaded library always matches the bundled asset.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		// copyAsset appends, which yields exactly the asset because the file was just recreated
		// empty.
		copyAsset(context, "lib/mfe.client", filename);
		System.load(filename);

	}

	/**
	 * Returns the app files directory plus "mfelib/" with a trailing slash, creating the directory
	 * if it is missing.
	 */
	public static String getLibraryDir(Context context) {
		String dir = context.getFilesDir().getAbsolutePath();
		if (dir.endsWith("/") == false) {
			dir += "/";
		}
		dir += "mfelib/";
		File pcmfile = new File(dir);
		if (!pcmfile.exists()) {
			pcmfile.mkdirs();
		}
		return dir;
	}
	private static void copyAsset(Context context, String assetPath,
			String filename) throws IOException 
	{
		InputStream is = null;
		FileOutputStream fos = null;

		is = context.getAssets().open(assetPath);
		fos = new FileOutputStream(filename, true);

		byte buf[] = new byte[2048];

		// Copies 2048 bytes at a time until read returns zero or less.
		do {
			int numread = is.read(buf);
			if (numread <= 0)
			{
				break;
			}

			fos.write(buf, 0, numread);
		} while (true);

		if (is != null) {
			is.close();
		}

		if (fos != null) {
			fos.close();
		}

		if (is != null) {
			is.close();
		}

		if (fos != null) {
			fos.close();
		}
	}
	
	private void stopRecording()
	{
		// 如果提交识别结果的进程已经在运行，将其结束掉
		if(poster != null)
			if(poster.running == true)
			{
				// State 1 is changed to 3 before running is cleared. Other states are left as they
				// are.
				if(poster.state == 1)
					poster.state = 3;
				poster.running = false;
			}
	}
	
	private void stopRecorder()
	{
		if (recorder != null)
			recorder.setActive(false);
	}
	
	/**** 调整引擎的方法和函数 */
	private void initEngine() {
		
		// Sample rate by format: 0–2 use 8000, 4–6 use 16000, and everything else, including 3 and
		// negative values, uses 8000. Example: 5 gives 16000, 3 gives 8000.
		if (codingFormat >= 0 && codingFormat < 3)
		{
			engine.mfeInit(8000, codingFormat);
		}
		else if (codingFormat > 3 && codingFormat <= 6)
		{
			engine.mfeInit(16000, codingFormat);
		}
		else
		{
			engine.mfeInit(8000, codingFormat);
		}
		
		// 初始化引擎，开放引擎
		int err = engine.mfeOpen();
		// A failed open is only printed, so start5 still returns 0.
		if(err != 0)
		{
			System.out.println("MFE Engine Open failed. Error code is " + err);
		}
	}
	
	private void closeEngine()
	{
		// 停止引擎，关闭引擎，释放资源
		engine.mfeStop();
		int err = engine.mfeClose();
		if(err != 0)
			System.out.println("MFE Engine close failed. Error code is " + err);
		err = engine.mfeExit();
		if(err != 0)
			System.out.println("MFE Engine exit failed. Error code is " + err);	
	}
	
	/**** 获取音量的方法和函数 */
	private int getVolumeLevel()
	{
		int level = 0;
		if (recorder != null && recorder.isActive())
		{
			// The recorder's state is clamped to the range 0–6. Example: 9 becomes 6 and -2
			// becomes 0. An inactive or absent recorder gives 0.
			level = recorder.state;
		}
		level = (level > 6) ? 6 : level;
		level = (level < 0) ? 0 : level;
		return level;
	}
	
	/**
	 * These setters are package-private and only store the value. It takes effect when
	 * startPosting next configures a poster.
	 */
	void setHost(String host) {
		this.host = host;
	}
	void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	void setOffset(int offset) {
		this.offset = offset;
	}
	void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

}
