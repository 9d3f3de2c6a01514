package com.zalravan.recognizer;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import cn.zalravan.libtmfe.test.JNI;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 16-bit mono PCM from the microphone while active (8 kHz, or 16 kHz for coding formats 4
 * to 6), keeps the loudness level 0 to 9 in state, saves the audio to the file path and, when
 * stopped, hands it to the poster as a RecognitionResult. A microphone that cannot be opened is
 * reported to the handler as message 8.
 */
public class AudioRecorder implements Runnable {
	/** Volume messages are sent while recording. */
	public static boolean volumeMonitor = false;
	private static volatile boolean ready = false;

	private final Handler handler;
	private final int sampleRate;
	private volatile boolean active;
	private String filePath;
	/** The current loudness level, 0 (silence) to 9. */
	public volatile int state;

	public AudioRecorder(Activity activity, Handler handler, JNI engine, int codingFormat) {
		this.handler = handler;
		sampleRate = codingFormat > 3 && codingFormat <= 6 ? 16000 : 8000;
	}

	public static void setReady(boolean value) {
		ready = value;
	}

	public static boolean isReady() {
		return ready;
	}

	public void setActive(boolean value) {
		active = value;
	}

	public boolean isActive() {
		return active;
	}

	public void setFilePath(String path) {
		filePath = path;
	}

	public void run() {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		AudioRecord record = null;
		try {
			int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), 2048);
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			record.startRecording();
			ready = true;
			byte[] buf = new byte[size];
			while (active) {
				int n = record.read(buf, 0, buf.length);
				if (n < 0) {
					break;
				}
				pcm.write(buf, 0, n);
				long sum = 0;
				for (int i = 0; i + 1 < n; i += 2) {
					int v = (short) ((buf[i] & 0xFF) | (buf[i + 1] << 8));
					sum += (long) v * v;
				}
				double rms = n > 1 ? Math.sqrt(sum / (n / 2.0)) : 0;
				state = (int) Math.min(9, rms / 3000);
			}
		} catch (RuntimeException e) {
			handler.sendMessage(handler.obtainMessage(8, "microphone unavailable"));
		} finally {
			ready = true;
			active = false;
			if (record != null) {
				try {
					record.stop();
				} catch (IllegalStateException e) {
					// never started
				}
				record.release();
			}
		}
		byte[] audio = pcm.toByteArray();
		if (filePath != null && audio.length > 0) {
			try {
				FileOutputStream out = new FileOutputStream(filePath);
				out.write(audio);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		synchronized (Recognizer.recognitionResults) {
			Recognizer.recognitionResults.add(new RecognitionResult(audio));
			Recognizer.recognitionResults.notifyAll();
		}
	}
}
