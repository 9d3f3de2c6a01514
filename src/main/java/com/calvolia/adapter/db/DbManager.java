/*
 * Wraps one SQLiteDatabase for callers that pass paths and SQL as strings and expect 0 for success
 * and -1 for failure. openDatabase resolves a "jsdata:" or "file:" path, copies a bundled database
 * from the app assets when the file is missing, and sets isOpen. query, execute and the two CSV
 * loaders act only while isOpen is set. The CSV loaders either replace a table's rows or upsert
 * them by key columns, and the transaction methods pass straight through to the database.
 */
package com.calvolia.adapter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.mscapp.MscMain;
import com.calvolia.util.BomDetectingReader;
import com.calvolia.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

public class DbManager {
	public boolean isOpen = false;
	/**
	 * Static, so every instance shares it, and both the one-argument constructor and openDatabase
	 * overwrite it.
	 */
	public static String dbDir = DisplayConfig.logDir + MscMain.appId + "/jsdata/"; 
	public SQLiteDatabase database;
	
	public DbManager() {}
	
	public DbManager(String applicationDatabaseDirectory) {
		dbDir = applicationDatabaseDirectory;
	}
	
	public int openDatabase(String dataPath) {
		int    errorCode = -1;
		String databaseFileName = null;
		if (!StringUtils.isEmpty(dataPath) && dataPath.startsWith("jsdata:")) {
			// replace removes every occurrence of the prefix, so "jsdata:notes.db" gives
			// "notes.db".
			databaseFileName = dataPath.replace("jsdata:", "");
		} else {
			if (!StringUtils.isEmpty(dataPath) && dataPath.startsWith("file:")) {
				databaseFileName = dataPath.replace("file:", "");
			} else {
				return -1;
			}
		}
		
		// An app in mode 0 may not open a database.
		if(AppManager.currentApp != null && 0 == AppManager.currentApp.appMode) {
			return -1;
		}
		
		String dbPath;
		// Any path containing "jsdata", even a "file:" one, is placed under a dbDir rebuilt from
		// the AutoRunApplication property, which also replaces MscMain.appId. Other paths are used
		// as given.
		if(!StringUtils.isEmpty(MscMain.appId) && StringUtils.contains(dataPath, "jsdata")) {
			MscMain.appId=PlatformUtil2.readProperty(PlatformUtil2.context,"AutoRunApplication");
			dbDir = DisplayConfig.logDir + MscMain.appId + "/jsdata/"; 
			dbPath = dbDir + databaseFileName;
		} else {
			dbPath = databaseFileName;
		}
		MscLogger.logMessage("DBManager openDateBase dbPath=" + dbPath);
		
		try {
			File file = new File(dbPath);
			MscLogger.logMessage("DBManager openDateBase exists = " +file.exists());
			if (!file.exists()) {
				// Copy the bundled database out of the app assets
				String modifyPathName = "mscmodify/jsdata/" + databaseFileName;
				String appAssestPath = "apps/" + AppManager.resolveAppDir(MscMain.appId) + modifyPathName;
				FileUtil.prepareFile(dbPath);
				if (PlatformUtil2.copyResourceToFile(appAssestPath, dbPath) == true) {
					MscLogger.logMessage("DBManager db copy success!");
				} else {
					MscLogger.logMessage("DBManager db copy error!");
					return -1;
				}
			}
			 
			File file1 = new File(dbPath);
			MscLogger.logMessage("DBManager openDateBase exists = " + file1.exists());
		    if (file1.exists()) { 
		    	// A handle already held is closed before the new one replaces it.
		    	closeDatabase(); 
		    	database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		    	isOpen = true;
		    	errorCode = 0;
		    } else {
		    	MscLogger.logMessage("DBManager openDateBase dbPath = " + dbPath);
		    	errorCode = -1;
		    }
		
		} catch(Exception e) {
			MscLogger.logMessage("DBManager openDateBase Exception dbPath" + dbPath);
		    e.printStackTrace();
		    errorCode = -1;
		}	
		return errorCode;
	 }
	 
	 public void closeDatabase() {
		 if(database != null) {
			 database.close();
			 isOpen = false;
		 }
	 }
	 
	 public Cursor query(String pSql) {
		 	Cursor cursor = null;
		 	try {
		 		// Unless the lowercased SQL holds " limit " with spaces on both sides, the result
		 		// is capped at 1000 rows: "select * from t" becomes "select * from t limit 1000 ".
		 		if (!pSql.toLowerCase(Locale.ROOT).contains(" limit ")){
		 			pSql = pSql + " limit 1000 ";
		 		}
		 		
		 		MscLogger.logMessage("DBManager query  dbIsOpen = " + isOpen);
		 		if (database != null && isOpen) {
		 			cursor = database.rawQuery(pSql, null);  
		 			MscLogger.logMessage("DBManager query  pSql = " + pSql);
		 		} else{
		 			MscLogger.logMessage("DBManager query  cursor is null !");
		 			return null;
		 		}
		 		if (null != cursor) {
		 			MscLogger.logMessage("DBManager query  cursor size = " + cursor.getCount());
		 			// A non-empty cursor is left on its first row, and the caller owns it and must
		 			// close it. Null is returned when the database is closed, on a null cursor, or
		 			// on any error, including a null pSql.
		 			if(cursor.getCount() > 0) {
		 				cursor.moveToFirst();
		 			}
		 		} else {
		 			MscLogger.logMessage("DBManager query  cursor size is null !");
		 			return null;
		 		}
		 		
		 	} catch(Exception e) {
		 		MscLogger.logMessage("DBManger query  is error !");
		 		e.printStackTrace();
		 		return null;
		 	}
		 	return cursor;
	}
	 
	
	 public int execute(String pSql) {
		    int error = -1;
		    // Nothing is run while closed, and that or any SQL error gives -1.
		    if (isOpen) {
		    	try {
		    		database.execSQL(pSql);
		    		error = 0;
		    	}catch(Exception e) {
		    		e.printStackTrace();
		    		error = -1;
		    	}
		    }
		    return error;
	}
	 
	public int loadTableFromCsv(String csvFileName, String pTableName) {
		 	int ret = -1;
		 	String tempDbDir = DbManager.dbDir;
		 	if(csvFileName.startsWith("jsdata:")) {
				String fileName = csvFileName.replace("jsdata:", "");
				csvFileName = DbManager.dbDir + fileName;
			}
			 
		    if (isOpen) {
		    	try {
		    		//调用前先把数据库中的数据清空
		    		String delString = "delete from " + pTableName;
		    		execute(delString);
		    		
		    		InputStream in = new FileInputStream(csvFileName);
		    		BufferedReader reader = new BufferedReader(new BomDetectingReader(in, "UTF-8"));
		    		
		    		//读取一行首先读取字段
		    		String rowStr = reader.readLine();
		    		// The header line names the columns, and commas split both header and rows
		    		// with no quoting. An empty file makes readLine return null and ends in -1
		    		// through the catch.
		    		rowStr = rowStr.trim();
		    		String[] columnNames = rowStr.split(",");
		    		String[] valueArray;
		    		int valueNum = columnNames.length;
		    		String[] valuetemp = new String[valueNum];
		    		ContentValues values = new ContentValues();
		    		int index_t = -1;
		    		while ((rowStr = reader.readLine()) != null) {
		    			valueArray = rowStr.split(",");
		    			valueNum = valuetemp.length;
		    			values.clear();
		    			// Blank lines are skipped. Short rows are padded with "": header
		    			// "id,name,age" with row "7,," splits to ["7"] because split drops
		    			// trailing empties, giving id "7", name "" and age "". Values past the
		    			// header are dropped after the log.
		    			if (!StringUtils.isEmpty(rowStr) && valueArray.length > 0) {
		    				if(valueArray.length < valueNum) {
		    					valueNum = valueArray.length;
		    					for (index_t = valueArray.length; index_t < valuetemp.length; index_t++) {
		    						valuetemp[index_t] = "";
		    					}
		    				}
		    				for(index_t = 0; index_t < valueNum; index_t++) {
		    					if(!StringUtils.isEmpty(valueArray[index_t])) {
		    						valuetemp[index_t] = valueArray[index_t].trim();
		    					} else {
		    						valuetemp[index_t] = "";
		    					}
		    				}
		    				
		    				if(valueArray.length > valuetemp.length) {
		    					MscLogger.logMessage("DBManager updateTable colum number  error!");
		    				}
		    				for (index_t = 0; index_t < valuetemp.length; index_t++) {
		    					values.put(columnNames[index_t].trim(), valuetemp[index_t]);
		    				}
		    				
		    				long result = database.insert(pTableName, null, values);
		    				// The first failed insert returns -1, and rows already inserted stay.
		    				if(result == -1) {
		    					return -1;
		    				} else {
		    					MscLogger.logMessage("DBManager updateTable Record  numbe: " + result );
		    					ret = 0;
		    				}
		    			}
		    		}
		    		reader.close();
		    		ret = 0;
		    	}catch(Exception e) {
		    		e.printStackTrace();
		    		ret = -1;
		    	}
		    }
		    return ret;
	}
	
	 public int upsertCsv(String csvFileName,String pTableName,String[] keyNames) {
		 	int ret = -1;
		 	long result = 0;
		 	String tempDbDir = DbManager.dbDir;
		 	if(csvFileName.startsWith("jsdata:")) {
				String fileName = csvFileName.replace("jsdata:", "");
				csvFileName = tempDbDir + fileName;
				
			}
		 	
		 	// At least one key column is required.
		 	if (keyNames ==null ||keyNames.length==0) {
		 		MscLogger.logMessage("###keynames为空或长度为0");
		 		return ret;
		 }
			 
		    if (isOpen) {
		    	try {
//		    		csv 格式：
//		 			 id,title,number,......
//		 			 0011,'标题1','111',......
//		 			 0012,'标题2','111',......
		    		InputStream is = new FileInputStream(csvFileName);
		    		BufferedReader reader = new BufferedReader(new BomDetectingReader(is, "UTF-8"));
		    		
		    		//读取一行首先读取字段
		    		String rowStr = reader.readLine();
		    		String[] columnNames = rowStr.split(",");	
		    		
		    		ret = 0;
		    		while ((rowStr = reader.readLine()) != null) {
		    			ContentValues values = new ContentValues();
		    			String[] cloumnValues = rowStr.split(",");
		    			for (int i=0; i<columnNames.length; i++){
		    				if(i<cloumnValues.length){
		    					values.put(columnNames[i].trim(), cloumnValues[i].trim());
		    				}else{
		    					values.put(columnNames[i].trim(), "");
		    				}
		    			}
		    			
		    			String[] keyValues = new String[keyNames.length];
		    			StringBuilder whereSql = new StringBuilder();
		    			for(int i=0;i<keyNames.length;i++){
		    				// Key names must match header cells exactly, untrimmed, whereas values
		    				// are stored under trimmed names, so a key with no match leaves its
		    				// value null. Keys ["id", "type"] build "id=? and type=?".
		    				for(int j=0;j<columnNames.length;j++){
			    				if(keyNames[i].equals(columnNames[j])){
			    					keyValues[i] = values.getAsString(columnNames[j].trim());
			    					break;
			    				}
			    			}
		    				
		    				if(i==keyNames.length-1)
		    					whereSql.append(keyNames[i] + "=?");
		    				else
		    					whereSql.append(keyNames[i] + "=? and ");
		    			}
		    			
		    			Cursor cursor = database.query(pTableName, keyNames, whereSql.toString(), keyValues, null, null, null);
		    			// A row matching every key is updated with the whole CSV row; otherwise
		    			// the row is inserted.
		    			if(cursor != null && cursor.getCount() > 0){
		    				MscLogger.logMessage("###cursor.getCount()---"+cursor.getCount());
		    				result = database.update(pTableName, values, whereSql.toString(), keyValues);
		    				MscLogger.logMessage("DBManager increUpdateTable updata Record  numbe: " + result );
		    				cursor.close();
		    			}else{
		    				if (cursor != null) {
		    					cursor.close();
		    				}
		    				result = database.insert(pTableName, null, values);
		    				MscLogger.logMessage("DBManager increUpdateTable insert Record numbe: " + result );
		    			}

			    		// Zero rows updated or a failed insert stops the loop with -1, keeping the
			    		// rows written before it.
			    		if(result <= 0){
			    			ret = -1;	//表示操作失败
			    			break;
			    		}
		    		}
		    		reader.close();
		    	}catch(Exception e) {
		    		e.printStackTrace();
		    		ret = -1;
		    	}
		    }
		    return ret;
	}
	 
	 public boolean tableExists(String tableName) {
		 if(StringUtils.isEmpty(tableName)){
			 return false;
		 } else {
		 	 Cursor cursor = null;
		 	try {
		 		// sqlite_master lists tables, indexes, views and triggers, and no type filter is
		 		// applied, so any of them with exactly this name, case included, counts. An empty
		 		// schema or a null database ends in the catch and gives false.
		 		cursor = database.query("sqlite_master", new String[]{"name"}, null, null, null, null, null); 
		 		boolean ret = false;
		 		cursor.moveToFirst();  
		 		do {
		 			String tableNameS = cursor.getString(0);
		 			if(tableNameS.equals(tableName)) {
		 				ret = true;
		 				break;
		 			}
		 		} while (cursor.moveToNext());
		 		
		 		cursor.close();
		 		return ret;
		 	} catch(Exception e) {
		 		e.printStackTrace();
		 	}
		 	return false;
		 }
	}
	
	/**
	 * The three transaction methods follow SQLiteDatabase's order: beginTransaction, then
	 * commitTransaction to mark success, then endTransaction, which commits only if success was
	 * marked and rolls back otherwise. Each returns -1 when the database is closed or null.
	 */
	public int beginTransaction() {
		int retCode = -1;
		try {
			if(database.isOpen()) {
				database.beginTransaction();
				retCode = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			retCode = -1;
		}
		return retCode;
	}
	
	public int commitTransaction() {
		int retCode = -1;
		try {
			if(database.isOpen()) {
				// Any error here is dropped silently and gives -1.
				database.setTransactionSuccessful();
				retCode = 0;
			}
		} catch (Exception e) {
		}
		return retCode;
	}
	
	public int endTransaction() {
		int retCode = -1;
		try {
			if(database.isOpen()){
				database.endTransaction();
				retCode = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			retCode = -1;
		}
		return retCode;
	}
}
