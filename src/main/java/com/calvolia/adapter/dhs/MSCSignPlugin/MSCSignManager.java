/*
 * Shows a handwritten-signature dialog on request and reports the outcome to a result object
 * supplied at setup. initialize stores the activity and the optional result object in static
 * fields; process accepts command "1" with width and height fractions, stores them and posts a
 * message to a main-looper handler. The handler opens a WritePadDialog whose listener records the
 * result code, writes the bitmap as a timestamped JPEG under the app's jsdata directory on save,
 * and calls onResult on a new thread. All state is static, so initialize must run before process,
 * and each later call overwrites the earlier values.
 */
package com.calvolia.adapter.dhs.MSCSignPlugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.dhs.DHS_MSCSign;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.plugin.Plugin;
import com.calvolia.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MSCSignManager implements Plugin {

	private static Context mContext = null;
	private static MSCSignManager mInstance = null;
	private static DHS_MSCSign m_pDhsObject = null;

	private static final byte CMD_START_SIGN = 1;
	private static String StrWidth;
	private static String StrHight; 
	private static Double width ;
	private static Double hight ;
	private static String signPath= null;
	private static  String fileNamePathString;
	/**
	 * Bound to the main looper, so the dialog is always built on the UI thread even when process
	 * is called from another thread.
	 */
	private static DHHandler mDHHandler = new DHHandler(Looper.getMainLooper());
	private static Bitmap mSignBitmap;
	/**
	 * Static, so initData runs only on the first initialize across all instances.
	 */
	private static boolean isINIT = true;
	
	/**
	 * Last dialog code: 1 saved, -1 saved without drawing, -2 cancelled; resultStr is the saved
	 * path, or empty for -1 and -2.
	 */
	static int resultNum = 0;
	static String resultStr = "";//文件路径名

	/**
	 * Read once when the class loads; saveBitmap compares against this value, not the state at
	 * call time.
	 */
	private static String sdState = Environment.getExternalStorageState();
	private static String path = Environment.getExternalStorageDirectory()
			.toString();
    
	@Override
	public void initialize(Object param) {
		MSCSignManager.mInstance = this;
		// A non-array param is ignored. With one element, m_pDhsObject keeps its previous value,
		// which is null before any two-element call.
		if (param instanceof Object[]) {
			Object[] params = (Object[]) param;
			if (params.length > 1) {
				mContext = (Activity) params[0];
				m_pDhsObject = (DHS_MSCSign) params[1];
			} else {
				mContext = (Activity) params[0];
			}
			if (isINIT) {
				initData();
			}
			isINIT = false;

		}
	}

	public static void initData() {
		
	}
	
	public void dispose() {
		
	}

	@SuppressLint("NewApi")
	@Override
	public Object process(String pluginApiName, Object parameter) {

		String result = "-1";
		if(StringUtils.isEqual(pluginApiName, String.valueOf(CMD_START_SIGN)) )
		{
			if (parameter instanceof String[]) {
				//parameter接收数据
				String[] datas = (String[]) parameter;
				// datas[0] and datas[1] are screen fractions: "0.8" and "0.5" give a dialog 80% of
				// screen width and 50% of height. Non-numeric text makes Double.valueOf throw, and
				// extra elements are ignored.
				if(datas.length >= 2)
				{
					StrWidth = datas[0];
					StrHight = datas[1];
					width = Double.valueOf(StrWidth.toString());
					hight = Double.valueOf(StrHight.toString());
					Message message1 = Message.obtain();
					message1.what = CMD_START_SIGN;
					mDHHandler.sendMessage(message1);
						// "1" only means the request was queued; the signing outcome arrives later
						// through onResult.
						result=String.valueOf(1);
						System.out.println("begin start");
					
				}
			}
            
		}
		return result;
	}

	private static class DHHandler extends Handler{
		DHHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
	     case CMD_START_SIGN:
		    	 new WritePadDialog(mContext, width, hight, new DialogListener() {
						@Override
						public void refreshActivity(Object object , int returnresult) {
	                   resultNum = returnresult;
						mSignBitmap = (Bitmap) object;
						
						switch (returnresult) {
						case -1:
							resultStr = "";
							break;
							
						// createFile and saveBitmap both write the bitmap under the same jsdata
						// directory using a second-resolution timestamp, so within one second they
						// target the same file; only saveBitmap's returned path is reported.
						case 1:
							//细节处理，保存成功
							Date date = new Date();
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd_HHmmss");
							String fileName = format.format(date);
							
							MSCSignManager.signPath = MSCSignManager.createFile();
				            resultStr = MSCSignManager.saveBitmap(MSCSignManager.mSignBitmap,fileName + ".jpg");
						
							break;
						case -2:
							resultStr = "";
							//取消
							break;
						default:
							break;
						}
						// onResult runs off the UI thread and reads the static resultNum and
						// resultStr when the thread runs.
						new Thread()
						{

							@Override
							public void run() {
								MSCSignManager.m_pDhsObject.onResult(resultNum, resultStr);
							}
						}.start();
				    	 
						}
	                 }).show();
				 break;
			  default:
				  break;
					
			}
			
		}
		
	} 

	/** 将签名图片写入缓存目录，返回文件路径 */
	private static String createFile() {

		Date date = new Date();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
		String fileName = format.format(date);
		// Builds logDir + appId + "/jsdata/" + "<timestamp>.jpg", with the timestamp formatted as
		// yyyy-MM-dd_HHmmss.
		String path = DisplayConfig.logDir
				+ AppManager.currentApp.appId
				+ "/jsdata/"
				+ fileName + ".jpg";

		ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // The directory is not created here. If jsdata is missing, FileOutputStream throws
            // FileNotFoundException, an IOException that is caught, and the path is still
            // returned.
            mSignBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] buffer = baos.toByteArray();
            if (buffer != null) {
                FileOutputStream stream = new FileOutputStream(new File(path));
                stream.write(buffer);
               
            }
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        
		}
        return path;

	}
	
	public static String saveBitmap(Bitmap bitmap, String bitName) {
		
		
		// When storage is not mounted, nothing is written and the previously stored path is
		// returned.
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			// 获得保存目录
			File sdCardDir = new File(DisplayConfig.logDir
					+ AppManager.currentApp.appId
					+ "/jsdata/");
			if (!sdCardDir.exists()) {
				sdCardDir.mkdirs();
				MscLogger.log("yz", "gaga"); //$NON-NLS-1$
			}
			
			File file = new File(sdCardDir, bitName);
			
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(file);
				// The output format follows the extension. A name ending in neither .png nor .jpg
				// leaves an empty file and does not update fileNamePathString.
				if (file.getName().endsWith(".png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			
					 System.out.println("ya="+file.getAbsolutePath());
			
					fileNamePathString = sdCardDir.getPath().toString() + "/"
							+ bitName;
				} else if (file.getName().endsWith(".jpg")) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					 System.out.println("ya="+file.getAbsolutePath());
					fileNamePathString = sdCardDir.getPath().toString() + "/"
							+ bitName;

				}
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null until the first successful png or jpg save; afterwards, the path of the latest such
		// save.
		return fileNamePathString;
	}
}
