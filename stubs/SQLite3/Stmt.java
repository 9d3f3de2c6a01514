// Stand-in for SQLite3.Stmt of the SQLite3 Java wrapper: a prepared query.
package SQLite3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Stmt {
	private final SQLiteDatabase db;
	private final String sql;

	Stmt(SQLiteDatabase db, String sql) {
		this.db = db;
		this.sql = sql;
	}

	/** Runs the query and returns all its rows. */
	public MatrixCursor get_cursor() throws Exception {
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			MatrixCursor result = new MatrixCursor(c.getColumnNames());
			while (c.moveToNext()) {
				Object[] row = new Object[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER: row[i] = c.getLong(i); break;
					case Cursor.FIELD_TYPE_FLOAT: row[i] = c.getDouble(i); break;
					case Cursor.FIELD_TYPE_BLOB: row[i] = c.getBlob(i); break;
					case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
					default: row[i] = c.getString(i);
					}
				}
				result.addRow(row);
			}
			return result;
		} catch (RuntimeException e) {
			throw new Exception(e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
