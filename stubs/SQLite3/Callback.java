// Stand-in for SQLite3.Callback of the SQLite3 Java wrapper: receives each result row of exec.
package SQLite3;

public interface Callback {
	/** One row as text; true stops the statement. */
	boolean newrow(String[] row);
}
