// Stand-in for SQLite3.MatrixCursor of the SQLite3 Java wrapper: a query result held in memory.
package SQLite3;

public class MatrixCursor extends android.database.MatrixCursor {
	public MatrixCursor(String[] columns) {
		super(columns);
	}
}
