package com.calvolia.adapter.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Record stores in the style of J2ME RMS, plus plain SQL tables, all in the one SQLite database
 * that openRecord(Context) opens. A store is the table "RS_" + its name, with its records as rows
 * numbered from 1 in the order they were added; a deleted number is not given out again. The handle
 * of a store is its name. A store holds one text per record unless it was opened with columns.
 * Failures give null, -1, 0 or an empty list instead of throwing.
 */
public class RecordStore {
	private static final String PREFIX = "RS_";
	private static final String[] DATA = { "data" };
	private static volatile SQLiteDatabase db;

	/** Opens the database if it is not open yet. */
	public static synchronized void openRecord(Context context) {
		if (!isOpen()) {
			db = context.openOrCreateDatabase("recordstore.db", Context.MODE_PRIVATE, null);
		}
	}

	public static synchronized void closeRecord() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public static boolean isOpen() {
		SQLiteDatabase d = db;
		return d != null && d.isOpen();
	}

	private static String quote(Object name) {
		return "\"" + name.toString().replace("\"", "\"\"") + "\"";
	}

	private static String store(Object rs) {
		return quote(PREFIX + rs);
	}

	private static String columns(String[] cols) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cols.length; i++) {
			sb.append(i > 0 ? ", " : "").append(quote(cols[i]));
		}
		return sb.toString();
	}

	/** Rows of a query, each value typed by types: "String", "byte[]", anything else Integer. */
	private static ArrayList<Object[]> select(String sql, String[] args, String[] types) {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		if (!isOpen()) {
			return rows;
		}
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args);
			while (c.moveToNext()) {
				Object[] row = new Object[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					String type = types != null && i < types.length ? types[i] : "String";
					row[i] = c.isNull(i) ? null : "byte[]".equals(type) ? c.getBlob(i)
							: "String".equalsIgnoreCase(type) ? c.getString(i) : (Object) Integer.valueOf(c.getInt(i));
				}
				rows.add(row);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rows;
	}

	private static Object[] first(ArrayList<Object[]> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Runs one changing statement: the new row number for an INSERT, else the rows changed; -1 on failure. */
	private static long change(String sql, Object[] args) {
		if (!isOpen()) {
			return -1;
		}
		SQLiteStatement st = null;
		try {
			st = db.compileStatement(sql);
			for (int i = 0; args != null && i < args.length; i++) {
				DatabaseUtils.bindObjectToProgram(st, i + 1, args[i]);
			}
			return sql.startsWith("INSERT") ? st.executeInsert() : st.executeUpdateDelete();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (st != null) {
				st.close();
			}
		}
	}

	/* ---- record stores ---- */

	/** The handle of the store name; null when it is missing and create is false. */
	public static Object openRecord(String name, boolean create) {
		return openRecord(name, create, DATA);
	}

	/** As openRecord(name, create), a new store getting one column per name in cols. */
	public static Object openRecord(String name, boolean create, String[] cols) {
		if (name == null || tableExists(PREFIX + name)) {
			return name;
		}
		if (!create || change("CREATE TABLE IF NOT EXISTS " + store(name)
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns(cols) + ")", null) < 0) {
			return null;
		}
		return name;
	}

	/** Stores keep nothing open and every change is saved at once, so there is nothing to release. */
	public static void close(Object rs) {
	}

	public static void deleteRecordStore(String name) {
		change("DROP TABLE IF EXISTS " + store(name), null);
	}

	public static String[] listRecordStores() {
		ArrayList<Object[]> rows = select("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE ? ESCAPE '\\'",
				new String[] { PREFIX.replace("_", "\\_") + "%" }, null);
		String[] names = new String[rows.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((String) rows.get(i)[0]).substring(PREFIX.length());
		}
		return names;
	}

	public static int getRecordCount(Object rs) {
		return rs == null ? 0 : Math.max(count(PREFIX + rs), 0);
	}

	/** The number the next added record gets. */
	public static int getNextRecordId(Object rs) {
		Object[] row = first(select("SELECT seq FROM sqlite_sequence WHERE name = ?", new String[] { PREFIX + rs },
				new String[] { "Integer" }));
		return row == null ? 1 : (Integer) row[0] + 1;
	}

	/** id itself when record id exists, else -1. */
	public static int getRecordId(Object rs, int id) {
		return first(select("SELECT _id FROM " + store(rs) + " WHERE _id = ?", new String[] { String.valueOf(id) },
				null)) == null ? -1 : id;
	}

	/** The text of record id, or null when there is none. */
	public static String getRecord(Object rs, int id) {
		Object[] row = getRecord(rs, id, DATA, null);
		return row == null ? null : (String) row[0];
	}

	/** The values of cols in record id, typed as select does; null when there is none. */
	public static Object[] getRecord(Object rs, int id, String[] cols, String[] types) {
		return first(select("SELECT " + columns(cols) + " FROM " + store(rs) + " WHERE _id = ?",
				new String[] { String.valueOf(id) }, types));
	}

	/** All record texts in record order. */
	public static String[] readRecords(Object rs) {
		ArrayList<Object[]> rows = select("SELECT data FROM " + store(rs) + " ORDER BY _id", null, null);
		String[] records = new String[rows.size()];
		for (int i = 0; i < records.length; i++) {
			records[i] = (String) rows.get(i)[0];
		}
		return records;
	}

	/** Writes record id, adding it when it is missing. */
	public static void setRecord(Object rs, int id, String text) {
		change("INSERT OR REPLACE INTO " + store(rs) + " (_id, data) VALUES (?, ?)", new Object[] { id, text });
	}

	/** Adds a record and returns its number, or -1. */
	public static int addRecord(Object rs, String text) {
		return (int) change("INSERT INTO " + store(rs) + " (data) VALUES (?)", new Object[] { text });
	}

	public static void deleteRecord(Object rs, int id) {
		change("DELETE FROM " + store(rs) + " WHERE _id = ?", new Object[] { id });
	}

	/* ---- SQL tables ---- */

	public static boolean tableExists(String name) {
		return first(select("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { name },
				null)) != null;
	}

	/**
	 * Returns the table name when the table exists or has been made with the columns cols; when
	 * create is false a missing table is not made and null is returned.
	 */
	public static Object createTable(String name, boolean create, String[] cols) {
		if (tableExists(name)) {
			return name;
		}
		return create && change("CREATE TABLE IF NOT EXISTS " + quote(name) + " (" + columns(cols) + ")", null) >= 0
				? name : null;
	}

	/** Inserts one row of vals under the columns keys; 1 when done, else -1. */
	public static int insertRecord(Object table, String[] keys, Object[] vals) {
		return insert(quote(table), keys, vals) < 0 ? -1 : 1;
	}

	/** Adds a record with vals under the columns cols of store rs; returns its number, or -1. */
	public static int addRecord(Object rs, String[] cols, Object[] vals) {
		return (int) insert(store(rs), cols, vals);
	}

	private static long insert(String quotedTable, String[] keys, Object[] vals) {
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < keys.length; i++) {
			marks.append(i > 0 ? ", ?" : "?");
		}
		return change("INSERT INTO " + quotedTable + " (" + columns(keys) + ") VALUES (" + marks + ")", vals);
	}

	/** Sets fields to values in the rows matching where; returns the rows changed, or -1. */
	public static int updateRecords(Object table, String[] fields, String[] values, String where, String[] args) {
		StringBuffer sql = new StringBuffer("UPDATE ").append(quote(table)).append(" SET ");
		Object[] all = new Object[values.length + (args == null ? 0 : args.length)];
		for (int i = 0; i < fields.length; i++) {
			sql.append(i > 0 ? ", " : "").append(quote(fields[i])).append(" = ?");
			all[i] = values[i];
		}
		for (int i = values.length; i < all.length; i++) {
			all[i] = args[i - values.length];
		}
		if (where != null && where.length() > 0) {
			sql.append(" WHERE ").append(where);
		}
		return (int) change(sql.toString(), all);
	}

	/** Deletes the rows matching where, all of them when where is empty; returns the rows deleted, or -1. */
	public static int deleteRecords(Object table, String where, String[] args) {
		return (int) change("DELETE FROM " + quote(table) + (where == null || where.length() == 0 ? "" : " WHERE " + where),
				args);
	}

	public static ArrayList<Object[]> queryRecords(Object table, String[] keys, String where, String[] args,
			String groupBy, String having, String orderBy, String[] types) {
		return select(SQLiteQueryBuilder.buildQueryString(false, quote(table), keys, where, groupBy, having, orderBy,
				null), args, types);
	}

	/** The last added row of the table, or null. */
	public static Object[] queryLast(Object table, String[] keys, String[] types) {
		return first(select(SQLiteQueryBuilder.buildQueryString(false, quote(table), keys, null, null, null,
				"rowid DESC", "1"), null, types));
	}

	public static ArrayList<Object[]> rawQuery(String sql, String[] types) {
		return select(sql, null, types);
	}

	/** Number of rows in the table, or -1. */
	public static int count(String table) {
		Object[] row = first(select("SELECT count(*) FROM " + quote(table), null, new String[] { "Integer" }));
		return row == null ? -1 : (Integer) row[0];
	}
}
