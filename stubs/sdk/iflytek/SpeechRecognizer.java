// Stand-in for the iFlytek speech recognition SDK (a vendor download served by no registry; its
// real API is not reproduced here). The speech service is not installed in this build: create
// answers null, as the SDK does when its service is missing.
package sdk.iflytek;

import android.content.Context;

public class SpeechRecognizer {
	/** Receives the recognised text, or an error code. */
	public interface Listener {
		void onResult(String text);

		void onError(int code);
	}

	/** The recognizer, or null when the speech service is not installed. */
	public static SpeechRecognizer create(Context context) {
		return null;
	}

	public void startListening(Listener listener) {
		listener.onError(-1);
	}

	public void stopListening() {
	}
}
