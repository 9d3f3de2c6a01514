/*
 * Records 16-bit stereo PCM from the microphone at 8000 Hz into a raw file under the app's jsdata
 * log folder, then wraps it as a WAV file and hands the WAV path to a listener. All state is
 * static and shared across calls. prepare sets the buffer size, the recorder and both file paths.
 * start4 opens the raw stream and writes to it on a background thread until stopRecording clears
 * isRecording. finish closes the stream, converts the file, deletes the raw file and reports to
 * the listener; startStreaming only resumes writing into a stream that start4 already opened, and
 * reinit rebuilds the recorder that stopRecording releases.
 */
package com.calvolia.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.calvolia.app.AppManager;
import com.calvolia.config2.DisplayConfig;
import com.calvolia.script.RecorderObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecorder {

	private static int audioSource = MediaRecorder.AudioSource.MIC;// 音频采样源
	private static int sampleRate = 8000; // 采样率
	private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Every read and copy buffer uses this size, so prepare or reinit must set it before recording
	 * or conversion starts.
	 */
	private static int bufferSize = 0; // 由AudioRecord的getMinBufferSize获取。

	private static AudioRecord recorder;

	/**
	 * Volatile because the writer thread polls it while stopRecording clears it on the caller's
	 * thread; false ends the write loop at its next check.
	 */
	private static volatile boolean isRecording = false; // 记录录音状态

	private static RecorderObject listener;

	private static String rawPath = "";

	private static String wavPath = "";

	/**
	 * Set only at the end of a successful convertToWav; finish checks it because convertToWav
	 * reports failure by printing a trace, not by throwing.
	 */
	private static boolean wavWritten = false;

	/**
	 * The recorder is built before storage is checked, so it exists even when this method then
	 * throws for unmounted storage or a folder it cannot create. For the name "take", the files
	 * are take.raw and take.wav in the jsdata folder.
	 */
	public static void prepare(String recorderName) throws IOException {
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
				audioFormat);
		recorder = new AudioRecord(audioSource, sampleRate, channelConfig,
				audioFormat, bufferSize);
		String state = android.os.Environment.getExternalStorageState();
		String logpath=DisplayConfig.logDir+AppManager.currentApp.appId+"/jsdata/";
		if (!state.equals(Environment.MEDIA_MOUNTED))
		{
			throw new IOException("SD Card is not mounted,It is  " + state
					+ ".");
		}
		File directory = new File(logpath);
		if (!directory.exists()) {
			if (!directory.mkdirs())
			{
				throw new IOException("Path to file could not be created");
			}
		}
		fileName=recorderName;
		rawPath = logpath + recorderName + ".raw";
		wavPath = logpath + recorderName + ".wav";

	}

	static FileOutputStream outputStream = null;

	static String fileName;

	public void start4() {
		recorder.startRecording();
		isRecording = true;
		new Thread(new PcmFileWriteTask()).start();

	}

	/**
	 * Waits one second, then builds a new recorder with the same settings; this is needed before
	 * recording again after stopRecording, which sets recorder to null.
	 */
	public static void reinit() throws InterruptedException {
		Thread.sleep(1000);
		bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
				audioFormat);
		recorder = new AudioRecord(audioSource, sampleRate, channelConfig,
				audioFormat, bufferSize);
	}

	/**
	 * pumpAudio writes to the shared outputStream, which only writeRawFile opens; without an open
	 * one (no start, or after finish) nothing starts.
	 */
	public void startStreaming() {
		if (outputStream == null || !outputStream.getChannel().isOpen()) {
			return;
		}

		recorder.startRecording();
		isRecording = true;
		new Thread(new PcmReadLoop()).start();

	}

	public static void stopRecording() {
		releaseRecorder();
	}

	/**
	 * Clearing isRecording before stop lets the writer loop end at its next check, and the null
	 * return makes a second stop call do nothing.
	 */
	private static void releaseRecorder() {
		if (null == recorder) {
			return;
		}
		System.out.println("stopRecord");
		isRecording = false;
		recorder.stop();
		recorder.release();
		recorder = null;
	}

	class PcmFileWriteTask implements Runnable {

		public void run() {
			writeRawFile();
		}

	}

	private static void writeRawFile() {
		byte[] audiodata = new byte[bufferSize];
		// A local copy is kept because releaseRecorder sets the field to null while this loop may
		// still be reading.
		AudioRecord rec = recorder;
		try {
			File file = new File(rawPath);
			if (file.exists()) {
				file.delete();
			}
			// This is the shared field that pumpAudio and finish also use, so it stays open after
			// this loop ends.
			outputStream = new FileOutputStream(file);

		} catch (Exception e) {
			e.printStackTrace();
		}
		while (isRecording) {
			int bufferReadResult = rec.read(audiodata, 0, bufferSize);
			// A read that fails this way skips the write, and the loop tries again while
			// isRecording holds.
			if (AudioRecord.ERROR_INVALID_OPERATION == bufferReadResult) {
				continue;
			}
			try {
				if (audiodata == null) {
					break;
				}
				outputStream.write(audiodata);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	class PcmReadLoop implements Runnable {

		public void run() {
			pumpAudio();
		}
	}

	private static void pumpAudio() {
		byte[] audiodata = new byte[bufferSize];
		AudioRecord rec = recorder;
		while (isRecording) {
			int bufferReadResult = rec.read(audiodata, 0, bufferSize);
			if (AudioRecord.ERROR_INVALID_OPERATION == bufferReadResult) {
				continue;
			}
			try {
				if (audiodata == null) {
					break;
				}
				outputStream.write(audiodata);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Must follow stopRecording so the raw file is complete. If conversion fails, the IOException
	 * is caught here, the raw file is kept and the listener is not called.
	 */
	public static void finish(RecorderObject listener) {
		AudioRecorder.listener = listener;
		try {
			outputStream.close();
			convertToWav(rawPath, wavPath);
			if (!wavWritten) {
				throw new IOException("WAV conversion failed");
			}
			File rawFile = new File(rawPath);
			if (rawFile.exists()) {
				rawFile.delete();
			}
			// Delivers code 1 and the WAV path on a new thread, so the listener does not run on
			// the thread that called finish.
			new Thread() {
				public void run() {
					AudioRecorder.listener.deliverResult(1, wavPath);
				};
			}.start();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void convertToWav(String rawPath, String wavPath) {
		wavWritten = false;
		long totalAudioLen = 0;
		long totalDataLen = totalAudioLen + 36;// 不包括RIFF和WAV
		long longSampleRate = sampleRate;
		// Bytes per second: 16 bits times 8000 samples times 2 channels, divided by 8, is 32000.
		long byteRate = 16 * sampleRate * 2 / 8;

		byte[] data = new byte[bufferSize];
		try {
			FileInputStream inputStream = new FileInputStream(rawPath);
			FileOutputStream outputStream = new FileOutputStream(wavPath);
			// The RIFF size counts every byte after its own 8-byte id and size field: the 36
			// remaining header bytes plus the audio. A raw file of 32000 bytes, which is one
			// second at 8000 Hz stereo 16-bit, gives 32036.
			totalAudioLen = inputStream.getChannel().size();
			totalDataLen = totalAudioLen + 36;

			writeWavHeader(outputStream, totalAudioLen, totalDataLen,
					longSampleRate, 2, byteRate);
			int count;
			while ((count = inputStream.read(data)) != -1) {
				outputStream.write(data, 0, count);
			}
			inputStream.close();
			outputStream.close();
			wavWritten = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the 44-byte header with every multi-byte field little-endian, low byte first. For
	 * example, 8000 Hz is 0x1F40 and is stored as 40 1F 00 00 at offsets 24 to 27.
	 */
	private static void writeWavHeader(FileOutputStream outputStream,
			long totalAudioLen, long totalDataLen, long longSampleRate,
			int channelNum, long byteRate) throws IOException {
		byte[] header = new byte[44];
		header[0] = 'R';
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';// 转为ASCII
		header[4] = (byte) (totalDataLen & 0xff);
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);

		header[8] = 'W';
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f';// 'fmt '
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';

		header[16] = 16;// 4 bytes: size of 'fmt ' chunk
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;

		header[20] = 1;// Pcm data
		header[21] = 0;
		header[22] = (byte) (channelNum);// 左右声道 int
		header[23] = 0;
		header[24] = (byte) (longSampleRate & 0xff); // sample_rate Hz
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		header[28] = (byte) (byteRate & 0xff); // byte rate
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);

		// Bytes per sample frame: 2 channels times 2 bytes, matching the stereo 16-bit recording.
		header[32] = 4;// block align
		header[33] = 0;
		header[34] = 16;// bits per sample
		header[35] = 0;

		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLen & 0xff);// 我们的数据总长度
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
		outputStream.write(header, 0, 44);
	}
}
