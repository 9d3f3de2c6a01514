/*
 * Checks an installed app against the certificate stored in its msc.dat and keeps checking it
 * again on a timer. processVerify runs either directly or on a worker thread through
 * startSignVerify and run. It reads the certificate through RsaCipher, compares its file list and
 * MD5 hashes with the app's files, then applies the validity period and the usage limit. Each
 * outcome goes through setState, which saves the state in a record store and reports it to the
 * VerifyCallback. A passed or expired result registers with GestureDispatcher, whose excute calls
 * count ticks and either start a new background check or, after a failure, quit the platform.
 */
package com.calvolia.app;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.adapter.MscLogger;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net2.Disposable;
import com.calvolia.security.RsaCipher;
import com.calvolia.util.DomUtils;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.security.AesCrypto;
import com.calvolia.util.Md5Digest;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.StringUtils;
import com.calvolia.util.Task;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class MscVerifier
  implements Disposable, Task, Runnable
{
  /**
   * Shared by every instance. A run in app mode 0 blocks on this monitor until another thread
   * notifies it, and lockWaiting lets only the first such run wait, since nothing in this class
   * sets it back to false.
   */
  public static Object lock = new Object();
  public static boolean lockWaiting = false;

  /**
   * Root element read from msc.dat by the last processVerify; it is kept even when later checks
   * reject it.
   */
  Object certificate;
  /**
   * Parsed from the certificate's optional permission element at the end of a successful check;
   * text that is not a number gives 0.
   */
  public int permission = 0;
  /**
   * Set when the period has run out or the usage count is exceeded; it decides which code a
   * state-2 result reports to the listener.
   */
  boolean expired = false;

  /**
   * Codes used here: 0 after all checks pass, and 1 when the certificate or any file fails a
   * check. 2 means the period or usage limit was exceeded, or that msc.dat could not be opened
   * before MscMain.initDone was set.
   */
  public byte state = 0;
  /**
   * Counts excute calls since the last reset; it is compared with checkInterval and with multiples
   * of 600.
   */
  public long tickCount = 0L;

  public long checkInterval = 9000L;
  /**
   * App file paths listed by the first verification and reused afterwards; processVerify expects
   * one more entry here than names in the certificate's file list.
   */
  private String[] fileList = null;
  private InputStream signStream = null;
  private MscApplication appInfo = null;
  /**
   * When set, run and processState only log, so no verification, no result saving and no listener
   * call happen.
   */
  boolean installMscu = false;

  public VerifyCallback listener = null;

  public boolean backgroundProcess = false;
  /** Set while an .mscu update rewrites the app's files: their changes are not counted then. */
  public boolean paused = false;
  /** Set by the file observer when an app file changed; the next 600-tick check re-verifies. */
  boolean changed = false;

  public MscVerifier(MscApplication paramMscApplication, VerifyCallback paramCryptoService)
  {
    this.appInfo = paramMscApplication;
    this.listener = paramCryptoService;
  }

  /**
   * Stores the state as a decimal string in record 1 of a store named VERIFYRESULT_ plus the app
   * id. An id such as news_temp1 is cut before _temp1 and shares the store of news; a match at
   * index 0 keeps the id whole. Any failure is ignored.
   */
  public void saveVerifyResult()
  {
    try {
      if (this.appInfo != null) {
        String str2 = this.appInfo.appId;
        int i;
        if ((i = str2.indexOf("_temp1")) > 0)
          str2 = str2.substring(0, i);
        String str1 = "VERIFYRESULT_" + str2;
        Object localObject = RecordStore.openRecord(str1, true);
        if (RecordStore.getRecordCount(localObject) > 0) {
          RecordStore.setRecord(localObject, 1, Byte.toString(this.state));
        }
        else {
          RecordStore.addRecord(localObject, Byte.toString(this.state));
        }
        RecordStore.close(localObject);
      }
    }
    catch (Exception localException)
    {
    }
  }

  public byte loadVerifyResult()
  {
    try
    {
      // Reads record 1 back into state. A missing store or a value that will not parse leaves the
      // current state unchanged, and that state is returned.
      String str1 = "VERIFYRESULT_" + this.appInfo.appId;
      Object localObject = null;
      if ((localObject = RecordStore.openRecord(str1, false)) == null)
        return this.state;
      if (RecordStore.getRecordCount(localObject) > 0)
        try {
          this.state = Byte.valueOf(RecordStore.getRecord(localObject, 1)).byteValue();
        } catch (Exception localException) {
        }
      RecordStore.close(localObject);
    } catch (Exception localException) {
      MscLogger.logException(localException);
    }
    return this.state;
  }

  /**
   * Opens the app path plus msc.dat from the file system in app mode 2 or from resources in mode
   * 0. It returns true only when a stream is held afterwards; an exception returns false.
   */
  public boolean openSignFile()
  {
    boolean bool = false;
    try {
      String str = this.appInfo.getAppPath();
      StringBuffer localStringBuffer = new StringBuffer(str).append("msc.dat");
      Object localObject;
      if (this.appInfo.appMode == 2) {
        localObject = com.calvolia.adapter.db.FileUtil.open(localStringBuffer.toString());
        this.signStream = com.calvolia.adapter.db.FileUtil.openInputStream(localObject);
        com.calvolia.adapter.db.FileUtil.close(localObject);
      }
      else if (this.appInfo.appMode == 0) {
        this.signStream = PlatformUtil2.getResourceAsStream2(localStringBuffer.toString());
      }
    }
    catch (Exception localException)
    {
      return bool;
    }
    return this.signStream != null;
  }
  /**
   * true hands this object to StringUtils.runAsync, which reaches processVerify through run; false
   * verifies on the calling thread and prints any Throwable.
   */
  public void startSignVerify(boolean paramBoolean) {
    MscLogger.logMessage("MSCVerify startSignVerify pIsBackGroundProcess=" + paramBoolean);
    this.backgroundProcess = paramBoolean;
    if (paramBoolean) {
      StringUtils.runAsync(this);
    }
    else
      try {
        processVerify();
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
      }
  }

  /**
   * Cheap check for the 600-tick path. It asks for a full verification when no sign stream was
   * opened, when the file count under configDir/baseDir differs from the remembered list, or when
   * a file change was flagged, and it clears that flag. A failed count also asks for one.
   */
  public boolean needsReverify()
  {
    boolean bool1 = false;
    try
    {
      String str1 = this.appInfo.getBaseDir();
      String str2 = DisplayConfig.configDir + "/" + str1;
      long l = FileUtil.countFiles(str2);
      if ((signStream == null) || (fileList.length != l) || changed)
      {
        changed = false;
        return true;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      bool1 = true;
    }
    return bool1;
  }

  /**
   * Both arguments are yyyyMMdd strings. Month digits are reduced by one because Calendar months
   * start at 0, so 03 becomes 2. Returns true when now lies before the start or after the end, and
   * also when a string is too short or not numeric.
   */
  private boolean isOverdue(String paramString1, String paramString2) {
    try {
      String str1 = paramString1.substring(0, 4);
      String str2 = paramString1.substring(4, 6);
      String str3 = paramString1.substring(6, 8);

      String str4 = paramString2.substring(0, 4);
      String str5 = paramString2.substring(4, 6);
      String str6 = paramString2.substring(6, 8);
      Calendar localCalendar = Calendar.getInstance();
      // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. The calendar starts at now,
      // so both bounds carry the current time of day.
      localCalendar.set(1, Integer.parseInt(str1));
      localCalendar.set(2, Integer.parseInt(str2) - 1);
      localCalendar.set(5, Integer.parseInt(str3));
      long l1 = localCalendar.getTime().getTime();
      localCalendar.set(1, Integer.parseInt(str4));
      localCalendar.set(2, Integer.parseInt(str5) - 1);
      localCalendar.set(5, Integer.parseInt(str6));
      long l2 = localCalendar.getTime().getTime();
      long l3 = System.currentTimeMillis();
      boolean bool = (l3 < l1) || (l3 > l2);
      MscLogger.log("verify", "startDate:" + str1 + "-" + str2 + "-" + str3 + ";endDate:" + str4 + "-" + str5 + "-" + str6);

      MscLogger.logMessage("startTime:" + l1 + ";endTime:" + l2 + ";nowTime" + l3 + ";overdue:" + bool);
      return bool;
    } catch (Exception localException) {
    }
    return true;
  }

  private void initFileList() {
    // Runs only until fileList is set. It lists the app's files for its mode, shares the array
    // through appInfo.extraArgs and replaces any earlier file observer with a new one on the app
    // directory.
    if (this.fileList == null) {
      MscLogger.log("initAppFileList", "start");
      String str = this.appInfo.getBaseDir();
      this.appInfo.extraArgs = PlatformUtil2.listFiles(str, this.appInfo.appMode);
      MscLogger.log("initAppFileList", "end");
      this.fileList = this.appInfo.extraArgs;
      if (this.appInfo.pageHelper != null)
        this.appInfo.pageHelper.stopWatching();
      this.appInfo.pageHelper = new RecursiveFileObserver(DisplayConfig.configDir + str);
      this.appInfo.pageHelper.startWatching();
    }
  }

  // Checks msc.dat: file list, per-file MD5 hashes, validity period and usage count.
  private synchronized void processVerify() {
    // synchronized stops a background run and a foreground call from verifying at the same time.
    // Every return below passes through the finally block, so verifyFinish is announced for each
    // outcome. An exception leaves state unchanged and calls no listener unless setState already
    // ran.
    try {
      initFileList();
      long l1 = System.currentTimeMillis();

      // Without msc.dat the result is 1 once MscMain.initDone is set, and 2 before that.
      if (!openSignFile())
      {
        if (MscMain.initDone)
        {
          setState((byte)1);
          MscLogger.log("MSCVerify", "STATE_WARNNING Line === 301");
          return;
        }
        setState((byte)2);
        return;
      }
      Object localObject2 = null;
      localObject2 = new RsaCipher(1, 512).readEncryptedObject(this.signStream);
      this.certificate = localObject2;

      try
      {
        if (this.signStream != null) {
          this.signStream.close();
        }
      }
      catch (IOException localIOException2)
      {
        localIOException2.printStackTrace();
      }
      // Only after the stream is closed is the element checked: a null result or a root other than
      // msccertificate fails with state 1.
      if (localObject2 == null)
      {
        setState((byte)1);
        MscLogger.log("MSCVerify", "STATE_WARNNING Line === 318");
        return;
      }
      if (!DomUtils.getTagName(localObject2).equals("msccertificate"))
      {
        setState((byte)1);
        MscLogger.log("MSCVerify", "STATE_WARNNING Line === 324 " + DomUtils.getTagName(localObject2));

        MscLogger.log("MSCVerify", " ElementName = " + DomUtils.getTagName(localObject2));
        return;
      }
      Md5Digest localMd5Digest = new Md5Digest();
      org.kxml2.kdom.Element localObject3 = null; org.kxml2.kdom.Element localObject4 = null; org.kxml2.kdom.Element localObject5 = null; org.kxml2.kdom.Element localObject6 = null;
      localObject3 = DomUtils.findChild(localObject2, "filelist");
      localObject4 = DomUtils.findChild(localObject2, "hash");
      localObject5 = DomUtils.findChild(localObject2, "period");
      localObject6 = DomUtils.findChild(localObject2, "times");
      // All four sections are required; each missing one is logged before the check fails.
      if ((localObject3 == null) || (localObject4 == null) || (localObject5 == null) || (localObject6 == null)) {
        setState((byte)1);
        MscLogger.log("MSCVerify", "STATE_WARNNING Line === 337");
        if (localObject3 == null) {
          MscLogger.log("MSCVerify", "eleFilelist === null");
        }
        if (localObject4 == null) {
          MscLogger.log("MSCVerify", "eleHash === null");
        }
        if (localObject5 == null) {
          MscLogger.log("MSCVerify", "elePeriod === null");
        }

        if (localObject6 == null) {
          MscLogger.log("MSCVerify", "eleTimes === null");
        }
        return;
      }

      String[] arrayOfString1 = StringUtils.split(DomUtils.getText(localObject3), "|");
      String[] arrayOfString2 = StringUtils.split(DomUtils.getText(localObject4), "|");
      MscLogger.logMessage("MSCVerify processVerify :filenames=" + arrayOfString1.length);
      MscLogger.logMessage("MSCVerify processVerify :inputFilelist=" + this.fileList.length);
      MscLogger.logMessage("MSCVerify processVerify :filehashs=" + arrayOfString2.length);
      // The counts must agree. For example, 12 remembered files need 11 names and 11 hashes, which
      // are paired by index.
      if ((arrayOfString1 == null) || (arrayOfString2 == null) || 
        (arrayOfString1.length != this.fileList.length - 1) || (arrayOfString1.length != arrayOfString2.length))
      {
        setState((byte)1);
        MscLogger.log("MSCVerify", "STATE_WARNNING Line === 413");

        if (arrayOfString1 == null) {
          MscLogger.log("MSCVerify", "filenames  === null");
        }
        if (arrayOfString2 == null) {
          MscLogger.log("MSCVerify", "filehashs  === null");
        }
        return;
      }
      String str1 = this.appInfo.getBaseDir();
      String str2 = DisplayConfig.configDir + "/" + str1 + "/";
      // The files on disk are counted as well and must also be one more than the names, so an
      // added or deleted file fails the check.
      long l2 = FileUtil.countFiles(str2);
      if (arrayOfString1.length != l2 - 1L) {
        setState((byte)1);
        MscLogger.log("MSCVerify", "STATE_WARNNING Line === 365");
        return;
      }
      // Backslashes become slashes, so names written with either separator resolve under appPath.
      for (int i = 0; i < arrayOfString1.length; i++) {
        arrayOfString1[i] = arrayOfString1[i].replace('\\', '/');
      }
      String str3 = this.appInfo.appPath;
      // Each file is read in full, and its MD5 as hex text from bytesToHex must equal the hash at
      // the same index, case included. A file that cannot be opened fails with state 1, and so
      // does every file in an app mode other than 0 or 2. The finally closes each stream that was
      // opened.
      for (int j = 0; j < arrayOfString1.length; j++)
      {
        Object localObject8 = null;
        InputStream localInputStream = null;
        StringBuffer localStringBuffer = new StringBuffer(str3).append(arrayOfString1[j]);
        if (this.appInfo.appMode == 0) {
          localInputStream = PlatformUtil2.getResourceAsStream2(localStringBuffer.toString());
        }
        else if (this.appInfo.appMode == 2)
          try {
            localObject8 = com.calvolia.adapter.db.FileUtil.open(localStringBuffer.toString());
            localInputStream = com.calvolia.adapter.db.FileUtil.openInputStream(localObject8);
            com.calvolia.adapter.db.FileUtil.close(localObject8);
          } catch (Exception localException) {
            localException.printStackTrace();
          }
        if (localInputStream == null) {
          MscLogger.logMessage("MSCVerify processVerify :filename=" + arrayOfString1[j]);
          setState((byte)1);
          MscLogger.log("MSCVerify", "STATE_WARNNING Line === 394");
          return;
        }
        try
        {
          String str4 = AesCrypto.bytesToHex(localMd5Digest.digestStream(localInputStream));
          if (!arrayOfString2[j].equals(str4)) {
            MscLogger.logMessage("MSCVerify processVerify :filenames[j]=" + arrayOfString1[j]);
            setState((byte)1);
            MscLogger.log("MSCVerify", "STATE_WARNNING Line === 403");
            return;
          }
        }
        finally {
          StreamUtil.closeQuietly(localInputStream);
        }
      }
      // Reached only after every listed file matched its hash.
      saveVerifyResult();
      // The period text is start-end; text that does not split into exactly two parts skips the
      // date check.
      Object localObject9 = DomUtils.getText(localObject5);
      if (localObject9 != null) {
        String[] arrayOfString4 = StringUtils.split((String)localObject9, "-");
        if ((arrayOfString4 != null) && (arrayOfString4.length == 2)) {
          this.expired = isOverdue(arrayOfString4[0], arrayOfString4[1]);
          if (this.expired) {
            setState((byte)2);
            return;
          }
        }
      }
      String str5 = DomUtils.getText(localObject6);
      int m = -1;
      // An empty times element means no usage limit (-1). Otherwise text that is not a number
      // parses as 0, so any apnRetry above 0 expires. With times 5, an apnRetry of 5 passes and 6
      // expires.
      if (!str5.equals(""))
        m = StringUtils.parseInt(str5, 0);
      if ((m != -1) && (this.appInfo.apnRetry > m)) {
        this.expired = true; setState((byte)2);
        return;
      }
      org.kxml2.kdom.Element localObject10 = DomUtils.findChild(localObject2, "permission");
      if (localObject10 != null)
        this.permission = StringUtils.parseInt(DomUtils.getText(localObject10), 0);
      setState((byte)0);

      MscLogger.log("verify", "MSCVerify.processVerify" + this.appInfo.appId + " Verify Time:" + (System.currentTimeMillis() - l1));
    }
    catch (Exception localException) {
      localException.printStackTrace();
    } finally {
      PlatformUtil2.notifyEvent("verifyFinish", (Object) null);
    }
  }

  public Object getCertificate() {
    return this.certificate;
  }

  /**
   * While paused the call is ignored; otherwise it sets or clears the pending change that
   * needsReverify consumes.
   */
  public void setChanged(boolean fileChanged) {
    if (!this.paused)
      this.changed = fileChanged;
  }

  /**
   * Every result of processVerify comes through here, so the state is saved and reported once per
   * result.
   */
  private void setState(byte paramByte) {
    this.state = paramByte;

    processState();
    MscLogger.logMessage("End sign verify!!");
  }

  @Override
  public void run()
  {
    // With installMscu set this only logs. Otherwise, in app mode 0, the first run to get here
    // waits on the shared lock before verifying; later runs and other modes verify at once.
    try {
      if (this.installMscu) {
        MscLogger.log("verify", "MSCVerify.processState run");
      }
      else {
        if ((this.appInfo.appMode == 0) && 
          (!lockWaiting))
          synchronized (lock) {
            lockWaiting = true;
            lock.wait();
            MscLogger.logMessage("MSCVerrify verrify thread is locked!");
          }

        processVerify();
      }
    } catch (Throwable localThrowable) {
      localThrowable.printStackTrace();
    }
  }

  /**
   * Maps the state to a listener code: 0 reports 1, 1 reports 3, and 2 reports 2 when expired or 0
   * otherwise. States 0 and 2 register the timer for the next check, while state 1 does not
   * register it here. Without a listener only the save happens.
   */
  public void processState() {
    if (this.installMscu) {
      MscLogger.log("verify", "MSCVerify.processState isInstallMSCU=" + this.installMscu);
    }
    else {
      saveVerifyResult();
      if (this.listener != null)
      {
        switch (this.state) {
        case 0:
          this.listener.onStateChanged((byte)1);
          registerTimer();
          break;
        case 1:
          if (this.listener != null) {
            this.listener.onStateChanged((byte)3);
          }
          break;
        case 2:
          if (this.expired) {
            this.listener.onStateChanged((byte)2);
          }
          else {
            this.listener.onStateChanged((byte)0);
          }
          registerTimer();
          break;
        }

        MscLogger.log("MSCVerify_processState", "Sign state:" + this.state);
      }
    }
  }

  private void registerTimer() {
    // The count is reset only when it sits exactly at checkInterval. After a 600-tick check it
    // keeps counting from where it stood, so the full interval is not restarted.
    if (this.tickCount == this.checkInterval) {
      this.tickCount = 0L;
    }
    GestureDispatcher.getInstance().register(this);
  }

  // Re-verifies once the interval has passed, or every 600 ticks if the app files changed.
  @Override
  public void excute()
  {
    // With checkInterval 9000, ticks 600, 1200 … 8400 ask needsReverify, and tick 9000 is left out
    // of that path because it equals the interval. Tick 9001 is the first full check and also
    // resets the count; a 600-tick check leaves the count running.
    boolean bool1 = ++this.tickCount > this.checkInterval;
    boolean bool2 = (this.tickCount % 600L == 0L) && (this.tickCount != this.checkInterval);
    if (bool1 || bool2) {
      switch (this.state) {
      case 0:
      case 2:
        if (!bool2 || needsReverify()) {
          GestureDispatcher.getInstance().unregister(this);
          if (bool1) this.tickCount = 0L;
          startSignVerify(true);
        }
        break;
      // State 1 at a check tick resets the count, stops the timer and quits the platform.
      case 1:
        this.tickCount = 0L;
        GestureDispatcher.getInstance().unregister(this);
        PlatformInfo.quit();
      }
    }
  }

  public boolean isVerified()
  {
    // State 0 gives true, state 1 gives false, and state 2 gives the expired flag.
    if (this.state == 2) {
      return this.expired;
    }
    return this.state != 1;
  }

  @Override
  public void dispose() {
    // Only clears the references to the sign stream, the app and the listener.
    this.signStream = null;
    this.appInfo = null;
    this.listener = null;
  }
}
