/*
 * Manages one SQLite database file kept in a per-app data folder. openDatabase turns a "jsdata:"
 * name into a file path, restores the file from bundled app resources when it is missing or under
 * 1 MB, and opens it. query, execSQL, updateTable and the transaction calls then share that one
 * Database handle, guarded by isOpen. A password is stored AES-encrypted in a side file in the
 * same folder: readPassword recovers it, usePassword applies it as the key, and resetPassword
 * rekeys the database and rewrites the file. dbDirectory is static, so changing it through the
 * second constructor or openDatabase changes the folder for every instance.
 */
package com.calvolia.adapter.db;

import SQLite3.Database;
import SQLite3.MatrixCursor;

import android.database.Cursor;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.mscapp.MscMain;
import com.calvolia.security.AesCrypto;
import com.calvolia.util.BomDetectingReader;
import com.calvolia.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * 功能：入密数据库操作
 */

public class EncryptDbManager {

	/**
	 * Shared by all instances; built from the app id when the class loads and rebuilt in
	 * openDatabase when that id is empty.
	 */
	public static String dbDirectory = DisplayConfig.logDir + MscMain.appId + "/jsdata/";
	public Database database;
	/**
	 * Set only after a successful open and cleared by closeDatabase; query, execSQL and
	 * updateTable return null or -1 while it is false.
	 */
	public boolean isOpen = false;
	/** True while the password file of the database folder exists. */
	public boolean hasPassword = false;

	public EncryptDbManager() {
		if (database == null) {
			database = new Database();
		}
	}

	public EncryptDbManager(String directory) {
		// Overwrites the static folder for every instance, not only this one.
		dbDirectory = directory;
		if (database == null) {
			database = new Database();
		}
	}

	/**
	 * Returns 0 once the file is opened. Returns -1 for a name without the "jsdata:" prefix, when
	 * the current app's appMode is 0, when the copy from resources fails, or on any exception.
	 */
	public int openDatabase(String fileName) {
		int num = -1;
		if (StringUtils.isEmpty((Object) fileName) || !fileName.startsWith("jsdata:")) {
			return -1;
		}
		fileName = fileName.replace("jsdata:", "");
		if (AppManager.currentApp != null && AppManager.currentApp.appMode == 0) {
			return -1;
		}
		// An empty app id is read from the platform property and the folder is rebuilt, which
		// replaces any folder set through the constructor.
		if (StringUtils.isEmpty((Object) MscMain.appId)) {
			MscMain.appId = PlatformUtil2.readProperty(PlatformUtil2.context, "AutoRunApplication");
			dbDirectory = DisplayConfig.logDir + MscMain.appId + "/jsdata/";
		}
		String dbPath = dbDirectory + fileName;
		MscLogger.logMessage("EncryptDBManager openDateBase dbPath=" + dbPath);

		try {
			File dbHome = new File(dbPath);
			// Size in whole KB, and File.length gives 0 for a missing file; a file of 1,048,575
			// bytes yields 1023 and is restored from resources.
			long dbsize = dbHome.length() / 1024;
			MscLogger.logMessage("EncryptDBManager openDateBase exists = " + dbHome.exists());

			// a missing or small (< 1 MB) database is copied again from the app assets
			boolean dbExists = true;
			if (dbHome.exists()) {
				if (dbsize < 1024) {
					dbExists = false;
					MscLogger.logMessage("EncryptDBManager openDateBase dbsize(KB) = " + dbsize);
				}
			} else {
				dbExists = false;
			}
			if (!dbExists) {
				String assetDbHome = "mscmodify/jsdata/" + fileName;
				// For fileName "a.db" the resource path becomes "apps/" + the resolved app folder
				// + "mscmodify/jsdata/a.db".
				assetDbHome = "apps/" + AppManager.resolveAppDir(MscMain.appId) + assetDbHome;
				FileUtil.prepareFile(dbPath);
				dbExists = PlatformUtil2.copyResourceToFile(assetDbHome, dbPath);
				if (!dbExists) {
					MscLogger.logMessage("EncryptDBManager db copy error!");
					return num;
				}
				MscLogger.logMessage("EncryptDBManager db copy success!");
			}
			if (new File(dbPath).exists()) {
				// Any previous handle is closed before the new file is opened on the same Database
				// object.
				closeDatabase();
				database.open(dbPath, 6);
				isOpen = true;
				// The flag only records whether the password file exists; no key is applied until
				// usePassword runs.
				hasPassword = new File(dbDirectory + "dh_mt.xml").exists();
				num = 0;
			} else {
				MscLogger.logMessage("EncryptDBManager openDateBase dbPath = " + dbPath);
			}
		} catch (Exception e) {
			MscLogger.logMessage("EncryptDBManager openDateBase Exception dbPath" + dbPath);
			e.printStackTrace();
		}
		return num;
	}

	public Cursor query(String pSql) {
		MatrixCursor cursor = null;
		try {
			// " limit 1000 " is appended unless the lowercased SQL already contains "limit" with a
			// space on each side.
			if (!pSql.toLowerCase(Locale.ROOT).contains(" limit ")) {
				pSql = pSql + " limit 1000 ";
			}
			MscLogger.logMessage("EncryptDBManager query  dbIsOpen = " + isOpen);
			if (database != null && isOpen) {
				// The returned cursor is placed on the first row when it has rows; it is null when
				// the database is not open or on any error.
				cursor = database.prepare(pSql).get_cursor();
				MscLogger.logMessage("EncryptDBManager query  pSql = " + pSql);
				if (cursor != null) {
					MscLogger.logMessage("EncryptDBManager query  cursor size = " + cursor.getCount());
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
					}
				} else {
					MscLogger.logMessage("EncryptDBManager query  cursor size is null !");
				}
			} else {
				MscLogger.logMessage("EncryptDBManager query  cursor is null !");
			}
		} catch (Exception e) {
			MscLogger.logMessage("EncryptDBManager query  is error !");
			e.printStackTrace();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Returns 0 after applying the stored key, and -1 when readPassword gives null or key throws.
	 */
	public int usePassword() {
		String password = null;
		try {
			password = readPassword();
			if (password != null) {
				database.key(password);
				MscLogger.logMessage("EncryptDBManager usePassword success!");
				return 0;
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * A null or empty password clears the key and writes an empty file. Otherwise the plain
	 * password rekeys the database and its encrypted form is stored. If rekey throws, the file is
	 * left untouched and -1 is returned.
	 */
	public int resetPassword(String password) {
		int result = -1;
		try {
			if (StringUtils.isEmpty((Object) password)) {
				database.rekey("");
				result = writePassword("");
			} else {
				database.rekey(password);
				result = writePassword(AesCrypto.encrypt(password, StringUtils.getCryptoKey(), "utf-8"));
			}
			MscLogger.logMessage("EncryptDBManager resetPassword OK!");
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void closeDatabase() {
		try {
			// Below SDK 20 a close is attempted even when isOpen is false; from SDK 20 on only an
			// open handle is closed.
			boolean sdkCheck = PlatformInfo.androidSdkVersion < 20;
			if (database != null && (sdkCheck || isOpen)) {
				database.close();
				isOpen = false;
			}
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
	}

	public int execSQL(String sql) {
		int result = -1;
		if (isOpen) {
			try {
				database.exec(sql, null);
				MscLogger.logMessage("EncryptDBManager execSQL success!");
				result = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Replaces every row of tableName with the lines of a comma-separated file: the first line
	 * names the columns and each later non-empty line is one row. A "jsdata:" name is looked up in
	 * dbDirectory; any other value is used as a full path. Returns 0 at end of file and -1 when
	 * not open or on any error. Rows inserted before an error stay unless the caller wraps the
	 * call in a transaction.
	 */
	public int updateTable(String jsonFile, String tableName) {
		String dbBath = dbDirectory;
		String dbName = "";
		if (jsonFile.startsWith("jsdata:")) {
			dbName = jsonFile.replace("jsdata:", "");
			dbBath += dbName;
		} else {
			dbBath = jsonFile;
		}
		if (isOpen) {
			try {
				String sql = "delete from " + quoteIdentifier(tableName);
				// The delete's result is ignored, so the import goes on even when the delete
				// fails.
				execSQL(sql);
				BufferedReader reader = new BufferedReader(new BomDetectingReader(new FileInputStream(
								dbBath), "UTF-8"));
				String firstLine = reader.readLine();
				firstLine = firstLine.trim();
				String[] fomats = firstLine.split(",");
				// This array is reused for every row, and each slot is rewritten for each row, so
				// no value carries over.
				String[] values = new String[fomats.length];
				int length2 = fomats.length;
				String formate = null;
				StringBuffer columns = new StringBuffer();
				for (int i = 0; i < fomats.length; i++) {
					if (i > 0) {
						columns.append(",");
					}
					columns.append(quoteIdentifier(fomats[i]));
				}
				// With the header "a,b" the statement becomes INSERT INTO "t"("a","b")
				// values('%q','%q'), and SQLite's printf formatting fills each %q from values with
				// single quotes doubled.
				formate = "INSERT INTO " + quoteIdentifier(tableName) + "(" + columns.toString() + ") values(";
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < fomats.length; i++) {
					if (fomats.length - 1 == i) {
						buffer.append("'%q')");
					} else {
						buffer.append("'%q',");
					}
				}

				String valueStr = buffer.toString();
				sql = formate + valueStr;

				long lineCount = 0;
				while (true) {
					String line = reader.readLine();
					if (line != null) {
						if (StringUtils.isEmpty((Object) line)) {
							continue;
						}
						int length = fomats.length;
						// There is no quoting: every comma splits a field. String.split drops
						// trailing empty strings, so "x,," yields one field and the later columns
						// get empty strings.
						String[] split = line.split(",");
						// A line made only of commas splits to zero fields and is skipped without
						// an insert.
						if (split.length > 0) {
							if (split.length < fomats.length) {
								length = split.length;
								for (int j = split.length; j < fomats.length; j++) {
									values[j] = "";
								}
							}
							for (int i = 0; i < length; i++) {
								if (!StringUtils.isEmpty((Object) split[i])) {
									values[i] = split[i].trim();
								} else {
									values[i] = "";
								}
							}
							// Fields beyond the header count are only logged; only the first
							// header-count fields are inserted.
							if (split.length > fomats.length) {
								MscLogger.logMessage("EncryptDBManager updateTable colum number  error!");
							}
							database.exec(sql, null, values);
							MscLogger.logMessage("EncryptDBManager updateTable Record  lineCount: " + lineCount);
							lineCount++;
						}
					} else {
						return 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Turns a name into a double-quoted SQL identifier. Surrounding double quotes are removed and
	 * their doubled inner quotes undone, then every quote is doubled. For example, ab"c becomes
	 * "ab""c" and "x" stays "x".
	 */
	private static String quoteIdentifier(String name) {
		String id = name.trim();
		if (id.length() >= 2 && id.startsWith("\"") && id.endsWith("\"")) {
			id = id.substring(1, id.length() - 1).replace("\"\"", "\"");
		}
		return "\"" + id.replace("\"", "\"\"") + "\"";
	}

	public int beginTransaction() {
		int result = -1;
		try {
			database.exec("begin", null);
			result = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Commit and rollback report failure only through the -1 result.
	 */
	public int commitTransaction() {
		int result = -1;
		try {
			database.exec("commit", null);
			result = 0;
		} catch (Exception e) {
		}
		return result;
	}

	public int rollbackTransaction() {
		int result = -1;
		try {
			database.exec("rollback", null);
			result = 0;
		} catch (Exception e) {
		}
		return result;
	}

	public boolean tableExists(String table) {
		boolean exists = false;
		if (!StringUtils.isEmpty((Object) table)) {
			// Single quotes in the name are doubled. The count row returned by sqlite_master
			// decides the result.
			String sql = "select count(*) as c " + "from Sqlite_master  where type ='table' and name ='"
					+ table.trim().replace("'", "''") + "' ";
			try {
				Cursor cursor = query(sql);
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						if (cursor.getInt(0) > 0) {
							exists = true;
						}
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return exists;
	}

	/**
	 * Returns the decrypted first line of the password file. When the file is absent it returns
	 * the built-in default and stores that default in encrypted form. When the first line is empty
	 * it returns the default without writing, so after resetPassword("") the next usePassword keys
	 * with the default. Any failure, including decryption, gives null.
	 */
	public String readPassword() {
		String password = null;
		try {
			String fileName = dbDirectory + "dh_mt.xml";
			File file = new File(fileName);
			MscLogger.logMessage("EncryptDBManager openDateBase exists = " + file.exists());
			if (!file.exists()) {
				password = "MXDTWS";
				writePassword(AesCrypto.encrypt("MXDTWS", StringUtils.getCryptoKey(), "utf-8"));
			} else {
				password = readFirstLine(fileName);
				if (StringUtils.isEmpty((Object) password)) {
					password = "MXDTWS";
				} else {
					password = AesCrypto.decrypt(password, StringUtils.getCryptoKey(), "utf-8").trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			password = null;
		}
		return password;
	}

	/**
	 * Replaces the file content and sets hasPassword to whether the write succeeded.
	 */
	public int writePassword(String password) {
		int writestate = -1;
		try {
			String filename = dbDirectory + "dh_mt.xml";
			File file = new File(filename);
			MscLogger.logMessage("EncryptDBManager writePasswordToFile exists = " + file.exists());
			if (!file.exists()) {
				file.createNewFile();
			}
			writestate = writeToFile(filename, password, false);
			hasPassword = writestate == 0;
		} catch (IOException e) {
			MscLogger.logMessage("EncryptDBManager writePasswordToFile error! ");
			e.printStackTrace();
		}
		return writestate;
	}

	/**
	 * Returns null when the file is empty or cannot be read.
	 */
	public String readFirstLine(String file) {
		String line = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			line = reader.readLine();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return line;
	}

	/**
	 * The boolean is passed as FileWriter's append flag, so true appends and false replaces the
	 * content. The platform default charset is used.
	 */
	public int writeToFile(String file, String xmlContent, boolean isUtf) {
		int writestate = -1;
		try {
			FileWriter cfgWriter = new FileWriter(file, isUtf);
			cfgWriter.write(xmlContent);
			cfgWriter.close();
			writestate = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writestate;
	}
}
