// Stand-in for the UPYun cloud storage SDK (served by no registry; its real API is not reproduced
// here). The storage service cannot be reached from this build: every upload fails.
package sdk.upyun;

import java.io.IOException;

public class UpYun {
	public UpYun(String bucket, String user, String password) {
	}

	/** Stores the local file under savePath; its URL. */
	public String upload(String localFile, String savePath) throws IOException {
		throw new IOException("storage service unavailable");
	}
}
