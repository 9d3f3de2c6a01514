/*
 * Installs an MSCU update package into an app's directory under DisplayConfig.configDir, and backs
 * up each replaced file so that a failed install can be rolled back. installMscu reads and checks
 * the package header to get the app id. It then either runs installFromStream at once or registers
 * it as the "installmscu" callback to run later. installFromStream passes each entry through
 * processEntries and applyEntry, which move existing files into the "_mscu" temporary directory
 * and log each ADD or DEL in a record store of the same name. On success the backups and the log
 * are deleted; on failure commitMscu replays the log to restore the files. The static fields hold
 * state that these steps share.
 */
package com.calvolia.app;

import com.calvolia.adapter.db.FileUtil;
import com.calvolia.adapter.db.RecordStore;
import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.net2.Callback;
import com.calvolia.config.AppLauncher;
import com.calvolia.lcdui.ClickListener;
import com.calvolia.lcdui.Component;
import com.calvolia.lcdui.MessageBox;
import com.calvolia.lcdui.UiManager;
import com.calvolia.mscapp.MscMain;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.config2.Strings;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.StringUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MscuInstaller {
	/**
	 * Set per app by processEntries and commitMscu; applyEntry builds its target and backup paths
	 * from them, so they must be set before any entry is applied.
	 */
	static String installDir = null;
	static String tempDir = null;
	/**
	 * Handle of the app's "_mscu" change log, opened by openMscuRecord before entries are applied;
	 * recordChange writes nothing while it is null.
	 */
	private static Object mscuRecord = null;
	/**
	 * Shown by showInstallDialog, then hidden and cleared by dismissDialog or by the error path of
	 * installMscu.
	 */
	static MessageBox progressDialog = null;
	static boolean installing = false;
	
	/**
	 * Returns true only when the install ran here and succeeded; it returns false when the install
	 * is deferred to the registered callback or the header check fails.
	 */
	public static final boolean installMscu(final String mscuPath) {
		boolean mode = false;
		MscLogger.log("applist", "installMSCU mscuPath:" + mscuPath);
		showInstallDialog();
		try {
			final InputStream stream = FileUtil.openInputStream(FileUtil.open(mscuPath));
			final String appId = readPackageName(stream);
			if (appId == null) {
				StreamUtil.closeQuietly(stream);
				throw new Exception();
			}
			final String envKey = PlatformUtil2.getPref(appId);
			// Installs straight away when the app's preference equals AppManager.copiedState, when
			// MscMain has no app id, or when the package is for a different app than
			// MscMain.appId; otherwise the install waits for the "installmscu" callback.
			if(StringUtils.isEqual(AppManager.copiedState, envKey) || MscMain.appId == null || !MscMain.appId.equals(appId)) {				
				MscLogger.log("applist", "fs mode install mscu");
				mode = installFromStream(appId, stream);	
			} else {
				// The stream is left open here: the callback reads the rest of the package, and
				// installFromStream closes it when it finishes.
				Callback wrapper = new Callback() {

					public Object call(Object object) {						
						MscLogger.log("applist", "jar mode install mscu");
						// Unregisters itself before installing, so the same wrapper is not invoked
						// again.
						PlatformUtil2.unregisterCallback("installmscu");
						boolean rtn = installFromStream(appId, stream);
						return rtn;
					}
					
				};
				PlatformUtil2.registerCallback("installmscu", wrapper);

			}
		} catch (Exception e) {
			MscLogger.logMessage("installMSCU mscuPath=" + mscuPath);
			if (progressDialog != null) {
				progressDialog.hide();
				progressDialog = null;
			}
			e.printStackTrace();
		}
		return mode;
	}

	// Header: 0x96 'M' 'S' 'C' 'U' CR LF NUL, 4 skipped bytes, then a length-prefixed UTF-8 app id
	private static final String readPackageName(final InputStream srcIs) throws Exception {
		DataInputStream in = new DataInputStream(srcIs);
		byte[] buf = new byte[8];
		in.readFully(buf);
		if (buf[0] != (byte) 0x96 || buf[1] != (byte) 0x4D || buf[2] != (byte) 0x53
				|| buf[3] != (byte) 0x43 || buf[4] != (byte) 0x55 || buf[5] != (byte) 0x0D
				|| buf[6] != (byte) 0x0A || buf[7] != (byte) 0x00) {
			return null;
		}
		in.readFully(new byte[4]);
		byte[] lenBuf = new byte[2];
		in.readFully(lenBuf);
		// Big-endian unsigned 16-bit length: the bytes 0x01, 0x02 give 258.
		int length = ((lenBuf[0] & 0xFF) << 8) | (lenBuf[1] & 0xFF);
		byte[] contentBytes = new byte[length];
		in.readFully(contentBytes);
		
		return new String(contentBytes,"utf-8");
	}

	/**
	 * Each entry is a 4-byte leading value, a 1-byte inode (1 is logged as ADD, 2 as DEL), a
	 * 1-byte type, a 2-byte big-endian name length followed by the UTF-8 name, a 4-byte payload
	 * size, the payload, and a 4-byte value passed to verifyEntry. The loop stops when a read at
	 * an entry boundary returns no bytes, and a failed entry throws so that installFromStream
	 * rolls back.
	 */
	private static final boolean processEntries(final String appId,final InputStream isSource) throws Exception {
		installDir = DisplayConfig.configDir + appId + "/";
		tempDir = DisplayConfig.configDir + appId + "_mscu/";
		DataInputStream in = new DataInputStream(isSource);
		byte[] srcBytes = new byte[4];
		while (isSource.read(srcBytes) > 0) {
			StringUtils.bytesToInt(srcBytes);
			byte[] inodeBuf = new byte[1];
			in.readFully(inodeBuf);
			final byte entryInode = inodeBuf[0];
			byte[] typeBuf = new byte[1];
			in.readFully(typeBuf);
			final byte entryType = typeBuf[0];
			byte[] lenBuf = new byte[2];
			in.readFully(lenBuf);
			int pathLen = ((lenBuf[0] & 0xFF) << 8) | (lenBuf[1] & 0xFF);
			String entryName = null;
			// A zero length leaves entryName null.
			if (pathLen > 0) {
				byte[] srcByte = new byte[pathLen];
				in.readFully(srcByte);
				entryName = new String(srcByte,"utf-8");
			}
			byte[] lenBytes = new byte[4];
			in.readFully(lenBytes);
			int payloadSize = StringUtils.bytesToInt(lenBytes);
			// For ADD entries applyEntry reads the payload from isSource, which leaves the stream
			// at the trailing 4-byte value.
			if (!applyEntry(appId, entryInode, entryType, entryName,isSource, payloadSize))
				throw new Exception();
			srcBytes = new byte[4];
			in.readFully(srcBytes);
			if (!verifyEntry(entryName, appId, entryInode, StringUtils.bytesToInt(srcBytes)))
				throw new Exception();
		}
		return true;
	}

	/**
	 * needStop is true when the package is for the app that AppLauncher reports as current. That
	 * app's verifier is paused during the install, and the app is restarted afterwards.
	 */
	private static final boolean installFromStream(final String appId,final InputStream isSource) {
		boolean succeeded = false;
		boolean needStop = false;
		try {
			needStop = StringUtils.isEqual(AppLauncher.currentAppName, appId);
			if (needStop) {		
				suspendWatching();
			}
			// The change log is opened, and created if needed, before any file is touched, so that
			// applied entries can be undone.
			openMscuRecord(appId,true);
			processEntries(appId,isSource);
			succeeded = true;
			
			dismissDialog();
			// Success discards the backups and the change log, which makes the update permanent;
			// isInstalled returns false afterwards.
			clearMscuData(appId);
		} catch (Exception e) {
			MscLogger.log("applist", "parseMscuData Exception:" + e);
			succeeded = false;
			// commitMscu moves the backed-up files back according to the log and then clears the
			// log.
			commitMscu(appId);
			dismissDialog();
			showFailureDialog();
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(isSource);
			MscLogger.log("applist", "mscu file install over");
			// Runs on both paths, so the app info matches whatever files are now on disk.
			MscApplication app = AppManager.findApp(appId);
			if (app != null) {
				app.loadAppInfo();
			}	
			if(succeeded){
				AppManager.deleteCacheEntries(appId,null);
				final boolean isOriginated = needStop;
				final String path = appId;
				final MessageBox p = UiManager.createMessageBox();
				 ClickListener listener = new ClickListener() {
						public void componentClick(Component component, int x, int y, int pointerId) {
							p.hide();	
							// Only an app that was running when the install began is restarted,
							// and only after the user dismisses the done message.
							if (isOriginated) {							
								AppManager.startApp(path,null, true,true);
							}	
						}
					};
				p.addFirstButtonListener(listener);
		    	UiManager.showDialogButtons(p, MessageBox.titleText, Strings.mscuInstallDone, null, 
		    			0, (byte) 6, false, false, null);
		    } else if (needStop) {							
				// On failure, an app that was running is restarted at once, without waiting for a
				// dialog click.
				AppManager.startApp(appId,null, true,false);
			}
		}
		return succeeded;
	}

	/**
	 * Moves any existing target file into tempDir as a backup, drops it from the JS file cache and
	 * AppManager's cache, and then writes the new file for inode 1. A name with a ".." segment is
	 * rejected before anything is touched, which makes processEntries throw.
	 */
	private static final boolean applyEntry(final String appId,final byte entryInode,final byte entryType,final String entryName,
			final InputStream isSource, final int payloadSize) {
		boolean succeed = true;
		try {
			if (hasParentSegment(entryName)) {
				return false;
			}
			final String temp = tempDir + entryName;
			final String target = installDir + entryName;
			if (FileUtil.exists(target)) {
				FileUtil.renameFile(target, temp);
				MscApplication.getJsFileCache().remove(entryName);
				AppManager.deleteCacheEntries(AppLauncher.currentAppName,entryName);
			}
			MscLogger.log("applist","delete " + target + ";success="+ (FileUtil.delete(target) == 1));
			// A DEL entry (inode 2) stops after the backup, so the file stays removed, and its
			// backup lets commitMscu put it back.
			if (entryInode == 1 && payloadSize >= 0) {
				final boolean written = writeEntryFile(target, isSource,payloadSize);
				MscLogger.log("applist","add " + target + ";success="+ written);
				if (!written) {
					succeed = false;
				}
			}
			// Logged even when the write failed, so a rollback still deletes a partly written file
			// before restoring the backup.
			recordChange(entryInode, entryName);
		} catch (IOException e) {
			e.printStackTrace();
			succeed = false;
		}
		return succeed;
	}

	/**
	 * Turns '\\' into '/', splits on '/', and returns true if any segment is exactly "..":
	 * "a/../b" gives true, while "a..b" and "..a" give false. Looping while start <= length checks
	 * the last segment, even the empty one after a trailing slash; start then passes the length
	 * and the loop ends.
	 */
	private static boolean hasParentSegment(final String name) {
		if (name == null) {
			return false;
		}
		final String n = name.replace('\\', '/');
		int start = 0;
		while (start <= n.length()) {
			int end = n.indexOf('/', start);
			if (end < 0) {
				end = n.length();
			}
			if ("..".equals(n.substring(start, end))) {
				return true;
			}
			start = end + 1;
		}
		return false;
	}

	/**
	 * Copies payloadSize bytes from isSource through a buffer of at most 20480 bytes and shrinks
	 * the last read so that no bytes of the next entry are consumed. For 50000 it reads 20480,
	 * 20480 and then 9040; readLen then drops to 0, the zero-length read returns 0, and the loop
	 * ends. A payload of 0 gives an empty buffer and writes nothing.
	 */
	private static final boolean writeEntryFile(final String filePath,final InputStream isSource,
			final int payloadSize) throws IOException {
		OutputStream os = null;
		Object fh = null;
		boolean succeed = false;
		succeed = true;
		int bytesWritten = 0;
		int rate = payloadSize > 20480 ? 20480 : payloadSize;
		byte[] bytes = new byte[rate];
		int readLen = bytes.length;
		try {
			fh = FileUtil.open(filePath);
			if (FileUtil.getStatus(fh) != 1) {
				succeed = false;
			}
			os = FileUtil.openOutputStream(fh);
			int n;
			while ((n = isSource.read(bytes, 0, readLen)) > 0) {				
				if (bytesWritten < payloadSize) {
					bytesWritten += n;
					os.write(bytes, 0, n);
					if(readLen > payloadSize-bytesWritten)
						readLen = payloadSize-bytesWritten;
				} else {
					break;
				}
			}			
		} catch (IOException e) {
			succeed = false;
			e.printStackTrace();
		} finally {
			// The stream and the file handle are closed whether the copy succeeded or threw.
			StreamUtil.closeQuietly(os);
			FileUtil.close(fh);
		}
		return succeed;
	}

	private static final boolean verifyEntry(final String entryName,final String appId,final byte entryInode,
			final int targetHash) {
		boolean rtn = true;
		return rtn;
	}

	private static void openMscuRecord(final String appId,boolean isCreat) {
		mscuRecord = RecordStore.openRecord(appId + "_mscu",isCreat);

	}

	/**
	 * Log entries have the form "ADD:name" or "DEL:name"; inode values other than 1 and 2 are not
	 * logged.
	 */
	private static final void recordChange(final byte entryInode,final String entryName) {
		String prefix = null;		
	
		if (entryInode == 1) {
			prefix = "ADD:";
		} else if (entryInode ==2) {
			prefix = "DEL:";
		}
		if (!StringUtils.isEmpty(prefix) && mscuRecord != null) {
			RecordStore.addRecord(mscuRecord, prefix + entryName);
		}
	}

	/**
	 * Deletes the change log and the backup directory; errors are only logged.
	 */
	public static final void clearMscuData(final String appId) {
		try {
			RecordStore.deleteRecordStore(appId + "_mscu");
			FileUtil.delete(DisplayConfig.configDir + appId + "_mscu/");
		} catch (Exception e) {
			MscLogger.logException("clearMscuDirAndDBInfo", e);
		}
	}
	
	/**
	 * True while the app's change log exists, which is from openMscuRecord until clearMscuData.
	 */
	public static final boolean isInstalled(String appId){
		Object recordObject = RecordStore.openRecord(appId + "_mscu", false);
		boolean isInstalled = (recordObject != null);
		RecordStore.close(recordObject);
		return isInstalled;
	}

	/**
	 * Returns whether the backup directory exists, and returns true if the check throws.
	 */
	public static final boolean isTempDirEmpty(final String appId) {
		try {
			return FileUtil.exists(DisplayConfig.configDir + appId
					+ "_mscu/");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	// Moves the backed-up files from the temporary directory back into the install directory
	public static final void commitMscu(final String appId) {
		String cur = null;
		String fin = null;
		// Sets the paths itself, so it can run without an earlier processEntries call.
		installDir = DisplayConfig.configDir + appId + "/";
		tempDir = DisplayConfig.configDir + appId + "_mscu/";
		mscuRecord = RecordStore.openRecord(appId + "_mscu", false);
		if (mscuRecord != null) {
			String[] record = RecordStore.readRecords(mscuRecord);
			RecordStore.close(mscuRecord);
			mscuRecord = null;
			if (record != null) {
				try {
					for (int i = 0; i < record.length; i++) {
						final String entry = record[i];
						final String[] ss = StringUtils.split(entry, ":");
						// Entries that do not split into exactly two parts, such as names
						// containing ':', are skipped.
						if (ss == null || ss.length != 2)
							continue;
						final String type = ss[0];
						final String fileName = ss[1];
						fin = installDir + fileName;
						cur = tempDir + fileName;
						// For an ADD, the newly written file is deleted first so the backup can be
						// renamed into its place; a DEL only needs the backup moved back.
						if ("ADD".equalsIgnoreCase(type)) {
							FileUtil.delete(fin);
						}
						FileUtil.renameFile(cur, fin);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		clearMscuData(appId);
	}
	
	private static void showInstallDialog(){
		progressDialog = UiManager.createMessageBox();	
		progressDialog.setDialogTitle(MessageBox.titleText);
		UiManager.showDialogButtons(progressDialog , null, Strings.mscuInstalling, null, 9, (byte) 6, true, false, null);	
	}
	
	/**
	 * Unregisters the current app's verifier from GestureDispatcher and pauses it; resumeWatching
	 * only clears the paused flag.
	 */
	private static void suspendWatching() {
		GestureDispatcher.getInstance().unregister(
				AppManager.currentApp.verifier);
		AppManager.currentApp.verifier.paused = true;
	}
	
	private static void resumeWatching(){
		AppManager.currentApp.verifier.paused = false;
	}
	
	/**
	 * Also unpauses the verifier, on both the success path and the failure path.
	 */
	private static void dismissDialog(){
		if(progressDialog != null) {	
			progressDialog.hide();
			progressDialog = null;
		}	
		resumeWatching();
	}
	
	private static void showFailureDialog(){		
		progressDialog = UiManager.createMessageBox();	
		progressDialog.setDialogTitle(MessageBox.titleText);
		progressDialog.initFirstButton();
		UiManager.showDialogButtons(progressDialog, MessageBox.titleText, Strings.mscuInstallFailed, null, 0, (byte) 4, false, false, null);	
		resumeWatching();
	}
}
