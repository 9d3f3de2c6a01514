// Stand-in for cn.zalravan.libtmfe.test.JNI, the Java face of the native front-end library
// libmfe (shipped as an asset by the vendor, served by no registry). The native library is absent
// here, so every call answers the engine's error code -1 and parameters read back as 0.
package cn.zalravan.libtmfe.test;

public class JNI {
	/** Error code of an engine that is not there. */
	public static final int ERROR_NO_ENGINE = -1;

	public int mfeInit(int sampleRate, int codingFormat) {
		return ERROR_NO_ENGINE;
	}

	public int mfeOpen() {
		return ERROR_NO_ENGINE;
	}

	public int mfeStop() {
		return ERROR_NO_ENGINE;
	}

	public int mfeClose() {
		return ERROR_NO_ENGINE;
	}

	public int mfeExit() {
		return ERROR_NO_ENGINE;
	}

	public int mfeSetParam(int key, int value) {
		return ERROR_NO_ENGINE;
	}

	public int mfeGetParam(int key) {
		return 0;
	}

	public int mfeEnableNoiseDetection(boolean enable) {
		return ERROR_NO_ENGINE;
	}
}
