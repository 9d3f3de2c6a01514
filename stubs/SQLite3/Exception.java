// Stand-in for SQLite3.Exception of the SQLite3 Java wrapper behind the encrypted database (served
// by no registry): a failed database call.
package SQLite3;

public class Exception extends java.lang.Exception {
	public Exception(String message) {
		super(message);
	}
}
