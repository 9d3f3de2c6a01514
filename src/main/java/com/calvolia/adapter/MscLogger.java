package com.calvolia.adapter;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs messages and exceptions to the Android log and, when file logging is
 * enabled, also to a log file in the "msclog" directory.
 * 
 * By default this logging is enabled.
 */
public class MscLogger {
	/**
	 * While null, file output is skipped even when fileLogging is true.
	 */
	private static File logFile;
	private static long timerStart;
	private static String rootDir;
	
	/**
	 * Read once at class load. setRootDir only affects paths built afterwards.
	 */
	static 
	{
		rootDir = Environment.getExternalStorageDirectory().getPath();
	}

	/** Lowest level that is logged: "D" logs all, "I", "W" or "E" restrict it. */
	private static String logLevel = "D";
	private static boolean fileLogging = false;
	private static boolean enabled = true;

	/**
	 * Logs a message to a module at the default log level ("D").
	 * 
	 * The "MSC_" prefix is added to the module unless it is "MSC_LOG".
	 * 
	 * @param module
	 * @param logText
	 */
	public static void log(String module, String logText) {
		// Same as logAtLevel with level "D".
		logAtLevel(module, logText, "D");
	}

	/**
	 * Logs a message to a module at the specified log level.
	 * 
	 * The "MSC_" prefix is added to the module unless it is "MSC_LOG".
	 * Unknown or null levels are logged at "D".
	 * 
	 * @param module
	 * @param logText
	 * @param level
	 */
	public static void logAtLevel(String module, String logText, String level) {
		// Nothing is logged for a null module or text, or while disabled. The chosen writer still
		// filters by logLevel, so a message can be dropped even after it is routed.
		if (module != null && logText != null) {
			if (enabled) {
				// "MSC_LOG" keeps its tag so logMessage and logInfoMessage share it; every other
				// module gets the "MSC_" prefix.
				if (!"MSC_LOG".equals(module)) {
					module = prefixTag("MSC_", module);
				}
				boolean framework = true;
				if (level != null) {
					if ("E".equals(level)) {
						logError(module, logText);
					} else if ("W".equals(level)) {
						logWarn(module, logText);
					} else if ("I".equals(level)) {
						logInfo(module, logText);
					} else if ("D".equals(level)) {
						logDebug(module, logText);
					} else if ("V".equals(level)) {
						logVerbose(module, logText);
					} else {
						framework = false;
					}
				} else {
					framework = false;
				}
				if (!framework) {
					logDebug(module, logText);
				}
			}
		}
	}

	/**
	 * Logs an exception at the 'W' log level with the "MSC_Exception" tag.
	 * 
	 * @param msclog
	 */
	public static void logException(Throwable msclog) {
		logExceptionAtLevel(msclog, "W");
	}

	/**
	 * Logs an exception to a module at the 'W' log level.
	 * 
	 * @param module
	 *            The name of the module, used as a logging tag
	 * @param msclog
	 */
	public static void logException(String module, Throwable msclog) {
		logExceptionAtLevel(module, msclog, "W");
	}

	/**
	 * Logs an exception to a module at the specified log level.
	 * 
	 * A null module is logged as "MSC_Exception"; unknown or null levels are
	 * logged at "D".
	 * 
	 * @param module
	 *            The name of the module, used as a logging tag
	 * @param msclog
	 * @param level
	 */
	public static void logExceptionAtLevel(String module, Throwable msclog,
			String level) {
		// Unlike logAtLevel, the module tag is used without the "MSC_" prefix.
		if (msclog != null) {
			if (enabled) {
				if (module == null) {
					module = "MSC_Exception";
				}
				boolean framework = true;
				if (level != null) {
					if ("E".equals(level)) {
						logErrorException(module, "", msclog);
					} else if ("W".equals(level)) {
						logWarnException(module, "", msclog);
					} else if ("I".equals(level)) {
						logInfoException(module, "", msclog);
					} else if ("D".equals(level)) {
						logDebugException(module, "", msclog);
					} else if ("V".equals(level)) {
						logVerboseException(module, "", msclog);
					} else {
						framework = false;
					}
				} else {
					framework = false;
				}
				if (!framework) {
					logDebugException(module, "", msclog);
				}
			}
		}
	}

	/**
	 * Logs an exception at the specified log level with the "MSC_Exception"
	 * tag.
	 * 
	 * @param msclog
	 * @param level
	 */
	public static void logExceptionAtLevel(Throwable msclog, String level) {
		logExceptionAtLevel(null, msclog, level);
	}

	
	
    /**
     * Each writer checks its own level against logLevel, sends to the Android log, then mirrors to
     * the file only while fileLogging is on.
     */
    private static void logDebug(String module,String msclog)
    {
    	if ( shouldLog( "D" ) )
    	{
			Log.d(module, msclog);
    		if(fileLogging)      		
    			writeToFile(formatLogLine( "D", module, msclog ));
    	}
    }
    private static void logVerbose(String module,String msclog)
    {
    	if ( shouldLog( "V" ) )
    	{
			Log.d(module,msclog);    		
    		if(fileLogging)      		
    			writeToFile(formatLogLine( "V", module, msclog ));
    	}
    }
	/**
	 * For exceptions, the file receives the class name and stack frames, not the message.
	 */
	private static void logDebugException(String module,String msclog,Throwable t)
	{
		 if( shouldLog( "D" ) )
    	{
    		Log.d(module,  null,t);
    		if(fileLogging) {
    			logStackTrace( "D", t);	
    		}
    	}
	}
    private static void logVerboseException(String module,String msclog,Throwable t)
    {
    	 if ( shouldLog( "V" ) )
     	{
    		Log.v(module,  null,t);
    		if(fileLogging) {
    			logStackTrace( "V", t);	
    		}
     	}
    }
    private static void logError(String module, String msclog)
    {
    	 if ( shouldLog( "E" ) )
     	{
    		Log.e(module, msclog);
    		if(fileLogging)    	
    			writeToFile(formatLogLine( "E", module, msclog ));
     	}
    }
    private static void logErrorException(String module,String msclog,Throwable t)
    {
    	 if ( shouldLog( "E" ) )
  	{
    		Log.e( module, msclog, t );
    		if(fileLogging) {
    			logStackTrace( "E", t);
    		}
  	}
    }
    private static void logWarn(String module,String msclog)
    {
   	 if ( shouldLog( "W" ) )
     	{
    		Log.w( module, msclog );
    		if(fileLogging) 
    			writeToFile(formatLogLine( "W", module, msclog ));
     	}
    }
    private static void logWarnException(String module,String msclog,Throwable t)
    {
    	if ( shouldLog( "W" ) )
      	{
    		Log.w( module, msclog, t);
    		if(fileLogging) {
    			logStackTrace( "W", t);
    		}
      	}
    }
    private static void logInfo(String module,String msclog)
    {
      	 if ( shouldLog( "I" ) )
       	{
      		Log.i( module, msclog );
      		if(fileLogging)
      			writeToFile(formatLogLine( "I", module, msclog ));
       	} 
    }
    private static void logInfoException(String module,String msclog,Throwable t)
    {
     	if ( shouldLog( "I" ) )
     	{
     		Log.i( module, msclog, t );
     		if(fileLogging) {
     			logStackTrace( "I", t);
     		}
     	}
    }
    
	
	

	/**
	 * Concatenates prefix and suffix.
	 * 
	 * @param prefix
	 * @param suffix
	 * @return prefix followed by suffix, or null if either is null.
	 */
	private static String prefixTag( String prefix, String suffix )
	{
		String ret = null;
		if (prefix != null && suffix != null){
			int bufferSize = prefix.length() + suffix.length();
			StringBuffer logTagBuff = new StringBuffer( bufferSize );
			logTagBuff.append( prefix );
			logTagBuff.append( suffix );
			ret = logTagBuff.toString();
		}

		return ret;
	}

	/**
	 * Enables file logging if the log directory exists and is writable.
	 * 
	 * @return true if logging to the log file is enabled
	 */
	public static boolean enableFileLogging() {
		// Only switches file logging on, never off. It neither creates the directory nor opens a
		// file, so writes need logFile from an earlier openLogFile.
		if (isStorageMounted()){
			String storDir = prefixTag(rootDir, "/msclog");
			File logDirectory = new File(storDir);
			if (logDirectory.exists() && logDirectory.canWrite()){
				fileLogging = true;
			}
		}

		return fileLogging;

	}

	/**
	 * Create a new file with a new name and open it for writing.
	 */
	public static void openLogFile() {
		// Names the file msclog_ plus a date-and-time stamp with milliseconds. An existing file is
		// reused and appended to. If creation fails, logFile becomes null and file writes stop.
		if (fileLogging) {
			String path = prefixTag(rootDir, "/msclog");
			StringBuffer fileBuf = new StringBuffer();
			fileBuf.append(path).append("/msclog_").append(
					formatTimestamp(Boolean.FALSE)).append(".txt");
			logFile = new File(fileBuf.toString());
			if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (IOException ioe) {
					logFile = null;
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the class name and the stack trace of the throwable to the log
	 * file, one line per element.
	 * 
	 * @param level
	 * @param t
	 */
	private static void logStackTrace(final String level, final Throwable t) {
		// Writes one line per frame, prefixed with "    at ", all under the "MSC_Exception" tag.
		StackTraceElement[] ste;
		if (t != null) {
			writeToFile(formatLogLine(level, "MSC_Exception", t.getClass()
					.getName()));
			ste = t.getStackTrace();
			if (ste != null) {

				int steLength = ste.length;
				for (int i = 0; i < steLength; i++) {
						String steStr = "    at " + ste[i].toString();
						writeToFile(formatLogLine(level, "MSC_Exception",
								steStr));

				}
			}
		}
	}

	/**
	 * Appends to the log file. Exception handling is provided in this method
	 * 
	 * @param data
	 */
    private static void writeToFile(final String data)
    {
    	if ( logFile != null && data != null )
    	{
    		OutputStream os = null;
    		try{
				// Opens in append mode and closes after every write, so each line is flushed on
				// its own. Errors are printed, not thrown.
				os = new FileOutputStream(logFile, true);
				os.write( data.getBytes() );
				os.flush();
    		} catch (Exception e){
    			e.printStackTrace();
    		} finally {
    			if (os != null){
    				try{
    					os.close();
    				} catch (IOException ioe){
    					ioe.printStackTrace();
    				}
    			}
    		}
    	}
    }
    
    /**
     * Accepts any string. shouldLog treats values other than D, I, W and E, including null, as
     * logging only "D".
     */
    public static void setLogLevel(String level)
    {
    	logLevel = level;
    }
    
    public static String getLogLevel()
    {
    	return logLevel;
    }
	
    /**
	 * a helper method to check if the storage can be used
	 */
	private static boolean isStorageMounted() {
		boolean storageMounted = true;
		String state = Environment.getExternalStorageState();

		if (!Environment.MEDIA_MOUNTED.equals(state)) {

				storageMounted = false;

		}

		return storageMounted;
	}

	/**
	 * Prepares the log directory, enables file logging and opens a new log
	 * file.
	 */
	public static void startFileLogging() {
		// Sets fileLogging whenever storage is mounted, even if mkdir fails. Actual writes then
		// depend on openLogFile leaving logFile non-null.
		if (isStorageMounted()) {
			String path = prefixTag(rootDir, "/msclog");
			File logDirectory = new File(path);
			if (logDirectory.exists()) {
				if (!logDirectory.canWrite()) {
					logDirectory.delete();
					try {
						logDirectory = new File(path);
						logDirectory.createNewFile();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			} else {
				logDirectory.mkdir();
			}
			fileLogging = true;
			openLogFile();
		}
	}

	public static boolean isFileLogging()
	{
		return fileLogging;
	}
    
	/**
	 * Stops logging to the log file
	 */
	public static void stopFileLogging() { 
		// logFile is kept, so a later enableFileLogging appends to the same file again.
		fileLogging = false;
	}

	/**
	 * Change the enable status of MscLogger
	 * 
	 * @param enable
	 */
	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	
	 

	

	/**
	 * Return a formatted timestamp: only the time of day if the parameter is
	 * true, else date and time.
	 * 
	 * @param showDateDependant
	 * @return the formatted date string.
	 */
	public static String formatTimestamp(Boolean showDateDependant) {
		// The argument must not be null, because it is unboxed.
		SimpleDateFormat formatter = new SimpleDateFormat();
		if (showDateDependant.booleanValue()) {
			formatter.applyPattern("HH:mm:ss.SSS");
		} else {
			formatter.applyPattern("yyyy_MM_dd_HH_mm_ss.SSS");
		}

		return formatter.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Formats a line to write to the log file. Format is: <timestamp> + <level>
	 * + "-" + <tag>+ <message>
	 * 
	 * @param level
	 * @param tag
	 * @param message
	 * @return the formatted log line
	 */
	private static String formatLogLine(final String level, final String tag,
			final String message) {
		// Produces "HH:mm:ss.SSS level - tag message" followed by a newline.
		StringBuffer line = new StringBuffer();
		line.append(formatTimestamp(Boolean.TRUE)).append(" ").append(level)
				.append(" ").append("-").append(" ").append(tag).append(" ")
				.append(message).append("\n");
		return line.toString();
	}

	/**
	 * With logLevel "I", "V" and "D" are dropped but I, W and E pass. A null level is never
	 * logged.
	 */
	private static boolean shouldLog( final String level )
	{
		boolean	shouldLog = false;
    	if ( level != null )
    	{
    		// "D" logs every level; an unknown log level logs only "D"
    		if ( "D".equals( logLevel ) ) 
    		{
    			shouldLog = true;
    		}
    		else
    		{
    			if ( "I".equals( logLevel ) ) 
    			{
    				if ( "I".equals( level ) || "W".equals( level ) || "E".equals( level ) ) shouldLog = true;
    			}
    			else if ( "W".equals( logLevel ) ) 
    			{
    				if ( "W".equals( level ) || "E".equals( level ) ) shouldLog = true;
    			}
    			else if ( "E".equals( logLevel ) )
    			{
    				if ( "E".equals( level ) ) shouldLog = true;
    			}
    			else
    			{
    				if ( "D".equals( level ) ) shouldLog = true;
    			}
    		}
    	}
    	return shouldLog;
	}
	
	
	//Timer Test

	public static void startTimer(String string){

		// A single static start time is shared, so a second startTimer restarts the measurement
		// for every caller.
		timerStart  = System.currentTimeMillis();
		android.util.Log.d("TAG_TIME", " ---------------------------  Timer Start..." );
	} 

	public static void stopTimer(String string){
		long end = System.currentTimeMillis();
		android.util.Log.d("TAG_TIME", ""+string+" --------------------------- Timer stop cost "+  (end-timerStart) + "ms" );
	}
	
	public static void setRootDir(String s_rootDir)
	{
		rootDir = s_rootDir;
	}


	/**
	 * Ignores enabled and logLevel, prefixes "time:", and appends no newline, so consecutive calls
	 * share one line.
	 */
	public static void logToFile(String msg){
		if (fileLogging && msg != null){
			String curTime = formatTimestamp(true);
			msg = curTime + ":" + msg;
			writeToFile(msg);
		}
	}
	
	    /**
	     * Goes only to the Android log under "MSC_LOG", bypassing logLevel and file logging.
	     */
	    public static void logInfoMessage(String msg){
	    if (enabled){
	        android.util.Log.i("MSC_LOG", msg);
	    }
	    }
	    
	    public static void logMessage(String msg){
	        log("MSC_LOG", msg);
	        }
}
