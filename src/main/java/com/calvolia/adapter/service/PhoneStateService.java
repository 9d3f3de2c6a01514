package com.calvolia.adapter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.calvolia.adapter.db.DbManager;
import com.calvolia.adapter.db.EncryptDbManager;
import com.calvolia.util.StringUtils;

import java.util.ArrayList;

/**
 * Caller display from the app config's {@code <pbs>}: while it runs, an incoming call's number is
 * looked up in table pbs_dtable of the database pbs_dbfile (encrypted when pbs_encode), matching
 * any of the pbs_columnwhereSets columns, and the pbs_column values of the found row are shown.
 */
public class PhoneStateService extends Service {
	public static boolean isRunning = false;
	public static boolean pbs_boot = false;
	public static boolean pbs_encode = false;
	public static String pbs_dbfile;
	public static String pbs_dtable;
	public static String[] pbs_columnwhereSets = new String[5];
	public static String[] pbs_column = new String[2];
	/** The {@code <record>} settings of the config (mode and table); kept for the settings store. */
	public static String pbs_mode;
	public static String pbs_rtable;

	private TelephonyManager telephony;
	private final PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String number) {
			if (state == TelephonyManager.CALL_STATE_RINGING && !StringUtils.isEmpty(number)) {
				String info = lookup(number);
				if (!StringUtils.isEmpty(info)) {
					Toast.makeText(PhoneStateService.this, info, Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		isRunning = true;
	}

	@Override
	public void onDestroy() {
		telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static String quote(String name) {
		return "\"" + name.trim().replace("\"", "\"\"") + "\"";
	}

	/** The display columns of the caller's row joined by spaces, or null. */
	static String lookup(String number) {
		if (StringUtils.isEmpty(pbs_dbfile) || StringUtils.isEmpty(pbs_dtable)) {
			return null;
		}
		StringBuilder cols = new StringBuilder();
		for (String c : pbs_column) {
			if (!StringUtils.isEmpty(c)) {
				cols.append(cols.length() > 0 ? "," : "").append(quote(c));
			}
		}
		StringBuilder where = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		for (String w : pbs_columnwhereSets) {
			if (!StringUtils.isEmpty(w)) {
				where.append(where.length() > 0 ? " or " : "").append(quote(w)).append("=?");
				args.add(number);
			}
		}
		if (cols.length() == 0 || where.length() == 0) {
			return null;
		}
		String sql = "select " + cols + " from " + quote(pbs_dtable) + " where " + where + " limit 1";
		final StringBuilder info = new StringBuilder();
		try {
			if (pbs_encode) {
				EncryptDbManager db = new EncryptDbManager();
				if (db.openDatabase(pbs_dbfile) == 0) {
					db.usePassword();
					db.database.exec(sql.replace("=?", "='%q'"), new SQLite3.Callback() {
						public boolean newrow(String[] row) {
							for (String v : row) {
								info.append(info.length() > 0 ? " " : "").append(v == null ? "" : v);
							}
							return true;
						}
					}, args.toArray(new String[args.size()]));
					db.closeDatabase();
				}
			} else {
				DbManager db = new DbManager();
				if (db.openDatabase(pbs_dbfile) == 0) {
					android.database.Cursor c = db.database.rawQuery(sql, args.toArray(new String[args.size()]));
					if (c.moveToFirst()) {
						for (int i = 0; i < c.getColumnCount(); i++) {
							info.append(i > 0 ? " " : "").append(c.isNull(i) ? "" : c.getString(i));
						}
					}
					c.close();
					db.closeDatabase();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info.toString();
	}
}
