// Stand-in for SQLite3.Database of the SQLite3 Java wrapper that the encrypted database manager
// uses (a native library served by no registry). It runs the SQL for real on Android's own SQLite,
// but it DOES NOT ENCRYPT: key and rekey are accepted and only remembered, and the file is plain.
package SQLite3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Database {
	private SQLiteDatabase db;
	private String key;

	/** Opens path; mode holds SQLite's open flags (2 read-write, 4 create). */
	public void open(String path, int mode) throws Exception {
		close();
		int flags = (mode & 2) != 0 ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY;
		if ((mode & 4) != 0) {
			flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
		}
		try {
			db = SQLiteDatabase.openDatabase(path, null, flags);
		} catch (RuntimeException e) {
			throw new Exception(e.getMessage());
		}
	}

	public void close() throws Exception {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	private SQLiteDatabase db() throws Exception {
		if (db == null) {
			throw new Exception("database not open");
		}
		return db;
	}

	/** The key the database is opened with; this stand-in does not encrypt. */
	public void key(String password) throws Exception {
		db();
		key = password;
	}

	/** A new key for the database; this stand-in does not encrypt. */
	public void rekey(String password) throws Exception {
		db();
		key = password;
	}

	public void exec(String sql, Callback cb) throws Exception {
		exec(sql, cb, null);
	}

	/**
	 * Runs sql; each '%q' in it takes the next of args, bound as a parameter. Rows of a query go to
	 * cb.
	 */
	public void exec(String sql, Callback cb, String[] args) throws Exception {
		if (args != null) {
			sql = sql.replace("'%q'", "?").replace("%q", "?");
		}
		try {
			String head = sql.trim().toLowerCase();
			if (cb != null && (head.startsWith("select") || head.startsWith("pragma") || head.startsWith("with"))) {
				Cursor c = db().rawQuery(sql, args);
				try {
					while (c.moveToNext()) {
						String[] row = new String[c.getColumnCount()];
						for (int i = 0; i < row.length; i++) {
							row[i] = c.getString(i);
						}
						if (cb.newrow(row)) {
							break;
						}
					}
				} finally {
					c.close();
				}
			} else if (args != null) {
				db().execSQL(sql, args);
			} else {
				db().execSQL(sql);
			}
		} catch (RuntimeException e) {
			throw new Exception(e.getMessage());
		}
	}

	public Stmt prepare(String sql) throws Exception {
		return new Stmt(db(), sql);
	}
}
