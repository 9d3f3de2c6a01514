package com.calvolia.app;

/**
 * Told by MscVerifier what a signature check found: 0 restricted (no valid signature), 1 normal,
 * 2 expired, 3 warning.
 */
public interface VerifyCallback {
	public void onStateChanged(byte state);
}
