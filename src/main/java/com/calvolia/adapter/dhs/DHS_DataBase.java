/*
 * Exposes a database to scripts. evalNative sends each numeric id to one of two manager types held
 * in mDBManager: an EncryptDbManager or a plain DbManager, chosen by the init id. Every operation
 * checks which type is present with instanceof and then casts to it. Most cases write a result
 * code into slot argStart of r, and -1 is the usual value when there is no manager or no usable
 * argument. Close runs on a worker thread while the calling thread waits on eventLock for that
 * worker's notify. The async incremental update reports later through onResult to the script
 * callback stored by the set-onResult id.
 */
package com.calvolia.adapter.dhs;

import android.database.Cursor;

import com.calvolia.adapter.MscLogger;
import com.calvolia.adapter.db.DbManager;
import com.calvolia.adapter.db.EncryptDbManager;
import com.calvolia.script.ScriptBridge;
import com.calvolia.util.StringUtils;
import com.google.a.b.b_2;
import com.google.a.b.f;
import com.google.a.b.g;

public class DHS_DataBase extends g {
	
	/**
	 * Script callback stored by ID_SET_ONRESULT and called by onResult; while it is null, onResult
	 * sends nothing.
	 */
	private f mOnResult = null;
	/**
	 * Value returned by ScriptBridge.processor.processSrc when the callback is set; onResult
	 * passes it in slots 0 and 1.
	 */
	private Object window = null;
	/**
	 * Holds an EncryptDbManager or a DbManager, or null before init; every case tests its type
	 * before casting.
	 */
	public Object mDBManager;
	public boolean isEncode = false;
	/**
	 * Monitor shared by lock and unLock, so the close case can block until the worker thread has
	 * closed the database.
	 */
	protected Object eventLock = new Object();
	
	public DHS_DataBase(){
		super(_PROTOTYPE);
	}
	
	public static final int ID_INIT = 		550000;				//初始化
	public static final int ID_OPEN = 		550001;				//打开数据库
	public static final int ID_Close = 	550002;				//关闭数据库
	public static final int ID_Query = 	550003;				//查询数据库
	public static final int ID_Exec = 		550004;				//执行语句
	public static final int ID_UpdateTable = 550005;			//更新数据库表
	public static final int ID_IncreUpdateTable = 550006;		//增量更新数据库表
	public static final int ID_BeginTranns = 550007;			//打开事物
	public static final int ID_CommitTranns = 550008;			//事物提交
	public static final int ID_RollbackTranns = 550009;		//事物回滚
	public static final int ID_EndTranns = 5500010;			//关闭事物
	public static final int ID_IncreUpdateTableAsync = 550013;//异步增量更新数据库表
	public static final int ID_RESETPW = 5500012;				//重设密码
	public static final int ID_USEPW = 5500011;				//使用密码
	public static final int ID_ONRESULT = 850014;
    public static final int ID_SET_ONRESULT = 850015;
    
    
    /*******定义方法*******/
    public final static g _PROTOTYPE = new g(OBJECT_PROTOTYPE)
	.addNative("open", ID_OPEN, 1)
	.addNative("close", ID_Close, 0)
	.addNative("query", ID_Query, 1)
	.addNative("exec", ID_Exec, 1)
	.addNative("updateTable", ID_UpdateTable, 2)
	.addNative("increUpdateTable", ID_IncreUpdateTable, 10)
	.addNative("increUpdateTableAsync", ID_IncreUpdateTableAsync, 10)
	.addNative("beginTranns", ID_BeginTranns, 1)
	.addNative("commit", ID_CommitTranns, 1)
	.addNative("rollback", ID_RollbackTranns, 1)
	.addNative("endTranns", ID_EndTranns, 1)
	.addNative("usePW", ID_USEPW, 0)
	.addNative("resetPW", ID_RESETPW, 2)
	.addNative("onResult", ID_ONRESULT, -1);

	@Override
	public void evalNative(final int id, b_2 r, int argStart, int argc) {
		switch (id){
		case ID_INIT:
			// Script arguments start at argStart + 2 in r; this first argument picks the manager
			// type by comparing it to "encode" without regard to case.
			String db_encode = r.f(argStart + 2);
			if(db_encode.equalsIgnoreCase("encode")){
				// A previous manager of the same type is closed before it is replaced.
				if(mDBManager != null && mDBManager instanceof EncryptDbManager){
					((EncryptDbManager)mDBManager).closeDatabase();
				}
				mDBManager = new EncryptDbManager();
			}else{
				if(mDBManager != null && mDBManager instanceof DbManager){
					((DbManager)mDBManager).closeDatabase();
				}
				mDBManager = new DbManager();
			}
			break;
		case ID_OPEN:	
			// Stays -1 when mDBManager is neither manager type, for example before init.
			int error=-1;
			String path = r.f(argStart + 2);
			if(mDBManager instanceof EncryptDbManager){
				error = ((EncryptDbManager)mDBManager).openDatabase(path);
			}else if (mDBManager instanceof DbManager) {
				error = ((DbManager)mDBManager).openDatabase(path);
			}
			r.a(argStart, error);
			break;
		case ID_Close:
			// Wakes one thread, if any, that is already waiting on eventLock before this close
			// starts its own wait.
			unLock("closeDB");
			Thread t= new Thread(){
				@Override
				public void run() {
					if(mDBManager instanceof EncryptDbManager){
						((EncryptDbManager)mDBManager).closeDatabase();
					}else if (mDBManager instanceof DbManager) {
						((DbManager)mDBManager).closeDatabase();
					}
					unLock("closeDB");
				}
			};
			// The worker is started while eventLock is held, so its closing unLock cannot notify
			// until lock reaches wait and releases the monitor; if the notify came first, the wait
			// would never end.
			synchronized (eventLock) {
				t.start();
				lock("closeDB");
			}
			break;
		case ID_Query:
			String szSQL = r.f(argStart + 2);	
			// With no manager or empty SQL, nothing is written to slot argStart.
			if (mDBManager != null){
				if(mDBManager instanceof EncryptDbManager){
					if(!StringUtils.isEmpty(szSQL)){
						Cursor cursor = ((EncryptDbManager)mDBManager).query(szSQL);
						if(cursor!=null){
							// The cursor is wrapped in a DHS_DataSet, which scripts read by row
							// and column.
							r.a(argStart, new DHS_DataSet(cursor));
						}else{
							r.a(argStart, null);
						}
					}
				}else if (mDBManager instanceof DbManager) {
					if(!StringUtils.isEmpty(szSQL)){
						Cursor cursor = ((DbManager)mDBManager).query(szSQL);
						if(cursor!=null){
		            		r.a(argStart, new DHS_DataSet(cursor));
		            	}else{
		            		r.a(argStart, null);
		            	}
					}
				}
			}
			break;
		case ID_Exec:
			String sql = r.f(argStart + 2);			
			int exescode = -1;
			if (mDBManager != null){
				if(mDBManager instanceof EncryptDbManager){
					if(!StringUtils.isEmpty(sql)){
						// The two manager types name this call differently: execSQL here, execute
						// for DbManager.
						exescode = ((EncryptDbManager)mDBManager).execSQL(sql);
					}
				}else if (mDBManager instanceof DbManager) {
					if(!StringUtils.isEmpty(sql)){
						exescode = ((DbManager)mDBManager).execute(sql);
					}
				}
			}
			r.a(argStart, exescode);
			break;
		case ID_UpdateTable:
			String sqlInCvsFileName = r.f(argStart + 2);			
			String sqlInCvsTableName = r.f(argStart + 3);
			int updatecode = -1;
			if (mDBManager != null){
				if(mDBManager instanceof EncryptDbManager){
					// The CSV file name and the table name must both be non-empty, otherwise the
					// result stays -1.
					if(!StringUtils.isEmpty(sqlInCvsFileName)&&!StringUtils.isEmpty(sqlInCvsTableName)){
						updatecode = ((EncryptDbManager)mDBManager).updateTable(sqlInCvsFileName,sqlInCvsTableName);
					}
				}else if (mDBManager instanceof DbManager) {
					if(!StringUtils.isEmpty(sqlInCvsFileName)&&!StringUtils.isEmpty(sqlInCvsTableName)){
						updatecode = ((DbManager)mDBManager).loadTableFromCsv(sqlInCvsFileName,sqlInCvsTableName);
					}
				}
			}
			r.a(argStart, updatecode);
			break;
		case ID_IncreUpdateTable:
			// With fewer than two arguments the call returns without writing any result.
			if(argc<2){
				return;
			}
			String sqlInCvsFileName2 = r.f(argStart + 2);			
			String sqlInCvsTableName2 = r.f(argStart + 3);
			// The third argument, at argStart + 4, is the first key column, and it is read even
			// when argc is 2.
			String keyname = r.f(argStart + 4);
			String[] keyname1;
			// Further arguments become extra key names: with argc 5 the array has 3 entries, read
			// from argStart + 4, + 5 and + 6.
			if(argc>3){
				keyname1 = new String[argc-2];
				keyname1[0] = keyname;
				for(int i=1;i<argc-2;i++){
					keyname1[i] = r.f(argStart + i+4);
				}
			}else{
				keyname1 = new String[]{
						   keyname
				};
			}
			int increcode = -1;
			if (mDBManager != null){
				// The result stays -1 for encrypted databases.
				if(mDBManager instanceof EncryptDbManager){
					// not supported for encrypted databases
				}else if (mDBManager instanceof DbManager) {
					if(!StringUtils.isEmpty(sqlInCvsFileName2)&&!StringUtils.isEmpty(sqlInCvsTableName2)){
						increcode = ((DbManager)mDBManager).upsertCsv(sqlInCvsFileName2,sqlInCvsTableName2,keyname1);
					}
				}
			}
			r.a(argStart, increcode);
			break;
		case ID_BeginTranns:
			if (mDBManager != null){
				if(mDBManager instanceof EncryptDbManager){
					r.a(argStart, ((EncryptDbManager)mDBManager).beginTransaction());
				}else if (mDBManager instanceof DbManager) {
					r.a(argStart, ((DbManager)mDBManager).beginTransaction());
				}
			}
			break;
		case ID_CommitTranns:
			if (mDBManager != null){
				if(mDBManager instanceof EncryptDbManager){
					r.a(argStart, ((EncryptDbManager)mDBManager).commitTransaction());
				}else if (mDBManager instanceof DbManager) {
					r.a(argStart, ((DbManager)mDBManager).commitTransaction());
				}
			}
			break;
		case ID_RollbackTranns:
			if (mDBManager != null){
				if(mDBManager instanceof EncryptDbManager){
					r.a(argStart, ((EncryptDbManager)mDBManager).rollbackTransaction());
				}else if (mDBManager instanceof DbManager) {
					// Rollback on a plain DbManager reports 0 without calling the manager.
					r.a(argStart, 0);
				}
			}
			
			break;
		case ID_EndTranns:
			if (mDBManager != null){
				if(mDBManager instanceof EncryptDbManager){
					// In the same way, ending a transaction on an encrypted manager reports 0
					// without a call.
					r.a(argStart, 0);
				}else if (mDBManager instanceof DbManager) {
					r.a(argStart, ((DbManager)mDBManager).endTransaction());
				}
			}
			break;
		case ID_RESETPW:
			int resetcode = -1;
			// Only an encrypted manager takes part, and the branch depends on the argument count;
			// any other count leaves the result at -1.
			if (mDBManager != null && mDBManager instanceof EncryptDbManager) {
				if(argc == 0){
					resetcode = ((EncryptDbManager)mDBManager).resetPassword("MXDTWS");
				}else if(argc == 2){
					String oldPw = r.f(argStart+3);
					// With two arguments, the second one (at argStart + 3) must equal the fixed
					// string after trimming, ignoring case, before the password is reset to empty.
					if(oldPw!=null && ((EncryptDbManager)mDBManager).hasPassword){
						if(oldPw.trim().equalsIgnoreCase("MXDTWS")){
							resetcode = ((EncryptDbManager)mDBManager).resetPassword("");
						}
					}
				}else if(argc == 1){
					String oldPw = r.f(argStart+2);
					// With one argument, the trimmed value is passed to resetPassword, but only
					// when hasPassword is already set.
					if(oldPw!=null && ((EncryptDbManager)mDBManager).hasPassword){
						String rs =oldPw.trim();
								resetcode = ((EncryptDbManager)mDBManager).resetPassword(rs);
					}
				}
			}
			r.a(argStart, resetcode);
			break;
		case ID_USEPW:
			int usecode = -1;
			// Needs an encrypted manager whose hasPassword flag is set; otherwise the result is
			// -1.
			if (mDBManager != null && mDBManager instanceof EncryptDbManager && ((EncryptDbManager)mDBManager).hasPassword) {
					usecode = ((EncryptDbManager)mDBManager).usePassword();
			}
			r.a(argStart, usecode);
			break;
		case ID_IncreUpdateTableAsync:
			if(argc<2){
				return;
			}
			final	String cvsfileName = r.f(argStart + 2);			
			final	String tableName = r.f(argStart + 3);
			String keyname2 = r.f(argStart + 4);
			String[] keyname3 ;
			if(argc>3){
				keyname3 = new String[argc-2];
				keyname3[0] = keyname2;
				for(int i=1;i<argc-2;i++){
					keyname3[i] = r.f(argStart + i+4);
				}
			}else{
				keyname3 = new String[]{
						   keyname2
				};
			}
			// Copied into a final local so the worker's anonymous class can capture it.
			final	String[] keynameFinal = keyname3;
			if (mDBManager != null ){
				if(mDBManager instanceof EncryptDbManager){
					// not supported for encrypted databases
				}else if (mDBManager instanceof DbManager) {
					if(!StringUtils.isEmpty(cvsfileName)&&!StringUtils.isEmpty(tableName)){
						Thread thread = new Thread(new Runnable() {
							// Starts at -1, so a failed beginTransaction reaches onResult as -1
							// with the failure text.
							int ret = -1;
							@Override
							public void run() {
								int i = ((DbManager)mDBManager).beginTransaction();
								// The upsert runs only if the transaction began with 0, and the
								// commit only if the upsert returned 0; endTransaction runs in
								// every case.
								if( i == 0){
									ret = ((DbManager)mDBManager).upsertCsv(cvsfileName,tableName,keynameFinal);
									if(ret == 0){
										ret = ((DbManager)mDBManager).commitTransaction();
									}
								}
								((DbManager)mDBManager).endTransaction();
								if(ret==0){
									onResult( ret, "IncreUpdateTableAsync success");
								}else{
									onResult( ret, "IncreUpdateTableAsync failed");
								}
								}
							});
						
						thread.start();
					}
				}
			}
			// Returns 0 at once, whether or not a worker was started; the real outcome arrives
			// later through onResult.
			r.a(argStart, 0);
			break;
		case ID_ONRESULT:	
			r.a(argStart, mOnResult);
			break;
		case ID_SET_ONRESULT:	
			// Captured together with the callback so onResult can pass it in slots 0 and 1.
			window = ScriptBridge.processor.processSrc((byte) 42, null, null, this, null);
			mOnResult = (f) r.e(argStart);	
			break;		
		}
	}
	/**
	 * Blocks the caller on eventLock until unLock notifies; an interrupt prints its stack trace
	 * and returns.
	 */
	private void lock(String str) {
		synchronized (eventLock) {
			try {
				MscLogger.logMessage("db.close lock : " + str);
				eventLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Slots 0 and 1 hold window and slot 2 the function. a(args, 1, 2) sets argStart to 1, so
	 * ret and info sit at argStart + 2 and argStart + 3, as evalNative expects.
	 */
	public void onResult(int ret, String info) {
		if (mOnResult != null) {
			b_2 args = new b_2();
			args.a(0, window);
			args.a(1, window);
			args.a(2, mOnResult);
			args.a(3, ret);
			args.a(4, info);
			mOnResult.a(args, 1, 2);
			
		}
	}
	public void unLock(String str) {
		synchronized (eventLock) {
			MscLogger.logMessage("window notify:" + str);
			// notify wakes a single waiting thread and has no effect if none is waiting.
			eventLock.notify();
		}
	}
	
	@Override
	public String toString() {

		return "[object DataBase]";
	}

}
