package com.calvolia.lcdui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.calvolia.adapter.PlatformUtil2;
import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.util.GestureDispatcher;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.Task;

import java.io.IOException;
import java.io.InputStream;

/**
 * An animated GIF image (GIF87a/GIF89a). read() decodes every frame into a full-size ARGB
 * picture (frames are composed over each other as their disposal methods say); while the image is
 * registered with GestureDispatcher, each 100 ms tick advances the shown frame by the frames'
 * delays and asks for a repaint. Drawing goes through GraphicsHelper like a BitmapDrawable.
 */
public class GifDecoder implements Task {

	/** Logical screen size of the image. */
	public int width, height;

	private BitmapDrawable[] frames = new BitmapDrawable[0];
	/** Delay of each frame in ms. */
	private int[] delays = new int[0];
	private int current;
	private long shownAt;

	private InputStream in;
	private final byte[] block = new byte[256];

	/**
	 * Opens path (a file, else an app resource) and decodes it. Returns true when at least one
	 * frame was decoded.
	 */
	public boolean load(String path) {
		InputStream is = PlatformUtil2.getResourceAsStream2(path);
		if (is == null) {
			return false;
		}
		try {
			byte[] sig = new byte[6];
			if (is.read(sig) != 6 || sig[0] != 'G' || sig[1] != 'I' || sig[2] != 'F') {
				return false;
			}
			return read(is);
		} catch (IOException e) {
			return false;
		} finally {
			StreamUtil.closeQuietly(is);
		}
	}

	/**
	 * Decodes a GIF from a stream positioned just after its six-byte signature ("GIF89a"). A
	 * truncated stream keeps the frames completed so far. Returns true when a frame was decoded.
	 */
	public boolean read(InputStream is) {
		in = is;
		java.util.Vector<BitmapDrawable> fv = new java.util.Vector<BitmapDrawable>();
		java.util.Vector<Integer> dv = new java.util.Vector<Integer>();
		try {
			width = readShort();
			height = readShort();
			int packed = readByte();
			readByte(); // background colour index: the disposed area becomes transparent instead
			readByte(); // pixel aspect ratio
			int[] global = (packed & 0x80) != 0 ? readTable(2 << (packed & 7)) : null;
			int[] canvas = new int[width * height];
			int[] saved = null;
			int dispose = 0, delay = 0, transparent = -1;
			int lastX = 0, lastY = 0, lastW = 0, lastH = 0, lastDispose = 0;
			boolean done = false;
			while (!done) {
				int code = readByte();
				if (code == 0x21) { // extension
					int label = readByte();
					if (label == 0xF9) { // graphic control
						readBlock();
						dispose = (block[0] >> 2) & 7;
						delay = ((block[1] & 0xFF) | (block[2] & 0xFF) << 8) * 10;
						transparent = (block[0] & 1) != 0 ? block[3] & 0xFF : -1;
					}
					while (readBlock() > 0) {
						// skip the rest of the extension
					}
				} else if (code == 0x2C) { // image
					int fx = readShort(), fy = readShort(), fw = readShort(), fh = readShort();
					int ip = readByte();
					int[] table = (ip & 0x80) != 0 ? readTable(2 << (ip & 7)) : global;
					// undo the previous frame as its disposal method says
					if (lastDispose == 2) {
						fill(canvas, lastX, lastY, lastW, lastH);
					} else if (lastDispose == 3 && saved != null) {
						System.arraycopy(saved, 0, canvas, 0, canvas.length);
					}
					if (dispose == 3) {
						saved = canvas.clone();
					}
					byte[] pixels = decodeLzw(fw * fh);
					if (table != null) {
						draw(canvas, pixels, table, transparent, fx, fy, fw, fh, (ip & 0x40) != 0);
					}
					fv.addElement(GraphicsHelper.toDrawable(
							Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888)));
					dv.addElement(Integer.valueOf(delay > 0 ? delay : 100));
					lastX = fx; lastY = fy; lastW = fw; lastH = fh; lastDispose = dispose;
					dispose = 0; delay = 0; transparent = -1;
				} else { // 0x3B trailer, or garbage/end of stream
					done = true;
				}
			}
		} catch (Exception e) {
			// truncated or broken: keep what was decoded
		}
		in = null;
		frames = fv.toArray(new BitmapDrawable[fv.size()]);
		delays = new int[dv.size()];
		for (int i = 0; i < delays.length; i++) {
			delays[i] = dv.elementAt(i).intValue();
		}
		current = 0;
		shownAt = System.currentTimeMillis();
		return frames.length > 0;
	}

	private void fill(int[] canvas, int x, int y, int w, int h) {
		for (int r = Math.max(0, y); r < Math.min(height, y + h); r++) {
			for (int c = Math.max(0, x); c < Math.min(width, x + w); c++) {
				canvas[r * width + c] = 0;
			}
		}
	}

	/** Copies a frame's pixels onto the canvas, leaving transparent ones out. */
	private void draw(int[] canvas, byte[] pixels, int[] table, int transparent, int fx, int fy,
			int fw, int fh, boolean interlaced) {
		int pass = 0, step = interlaced ? 8 : 1, row = 0;
		for (int i = 0; i < fh; i++) {
			int r = row;
			if (interlaced) { // rows come as 0,8,16.. then 4,12.. then 2,6.. then 1,3..
				row += step;
				while (row >= fh && pass < 3) {
					pass++;
					row = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				}
			} else {
				row++;
			}
			int y = fy + r;
			if (y < 0 || y >= height) {
				continue;
			}
			for (int c = 0; c < fw; c++) {
				int x = fx + c, index = pixels[i * fw + c] & 0xFF;
				if (x >= 0 && x < width && index != transparent && index < table.length) {
					canvas[y * width + x] = table[index];
				}
			}
		}
	}

	/** Decodes the LZW image data that follows into count colour indexes. */
	private byte[] decodeLzw(int count) throws IOException {
		byte[] out = new byte[count];
		int minSize = readByte();
		int clear = 1 << minSize, end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		int available = clear + 2, size = minSize + 1, mask = (1 << size) - 1, old = -1, first = 0;
		for (int c = 0; c < clear; c++) {
			suffix[c] = (byte) c;
		}
		int bits = 0, datum = 0, n = 0, pos = 0, len = 0, p = 0;
		boolean ended = false;
		while (p < count) {
			if (bits < size) {
				if (pos == len) { // next data sub-block
					len = readBlock();
					pos = 0;
					if (len <= 0) {
						ended = true;
						break;
					}
				}
				datum |= (block[pos++] & 0xFF) << bits;
				bits += 8;
				continue;
			}
			int code = datum & mask;
			datum >>= size;
			bits -= size;
			if (code == clear) {
				size = minSize + 1;
				mask = (1 << size) - 1;
				available = clear + 2;
				old = -1;
				continue;
			}
			if (code == end || code > available) {
				break;
			}
			if (old == -1) {
				out[p++] = suffix[code];
				old = first = code;
				continue;
			}
			int cur = code;
			n = 0;
			if (code == available) {
				stack[n++] = (byte) first;
				code = old;
			}
			while (code > clear) {
				stack[n++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xFF;
			stack[n++] = (byte) first;
			if (available < 4096) {
				prefix[available] = (short) old;
				suffix[available] = (byte) first;
				available++;
				if ((available & mask) == 0 && available < 4096) {
					size++;
					mask += available;
				}
			}
			old = cur;
			while (n > 0 && p < count) {
				out[p++] = stack[--n];
			}
		}
		// skip what is left of the image data
		while (!ended && readBlock() > 0) {
		}
		return out;
	}

	private int readByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("end of GIF data");
		}
		return b;
	}

	private int readShort() throws IOException {
		return readByte() | readByte() << 8;
	}

	/** Reads one data sub-block into block; returns its length, 0 at the terminator. */
	private int readBlock() throws IOException {
		int len = readByte();
		for (int i = 0; i < len; i++) {
			block[i] = (byte) readByte();
		}
		return len;
	}

	private int[] readTable(int colours) throws IOException {
		int[] table = new int[colours];
		for (int i = 0; i < colours; i++) {
			table[i] = 0xFF000000 | readByte() << 16 | readByte() << 8 | readByte();
		}
		return table;
	}

	/** The frame shown now, or null when nothing was decoded. */
	public BitmapDrawable getFrame() {
		return frames.length > 0 ? frames[current] : null;
	}

	/** Draws the shown frame with its anchor (Gravity flags) at x, y. */
	public void draw(Object g, int x, int y, int anchor) {
		BitmapDrawable frame = getFrame();
		if (frame != null) {
			GraphicsHelper.drawImage(g, frame, x, y, anchor);
		}
	}

	/** Draws a rotated part of the shown frame; see GraphicsHelper.drawImageWithRotation. */
	public void drawRotated(Object g, int x, int y, int w, int h, int angle, int cx, int cy,
			int anchor) {
		BitmapDrawable frame = getFrame();
		if (frame != null) {
			GraphicsHelper.drawImageWithRotation(g, frame, x, y, w, h, angle, cx, cy, anchor);
		}
	}

	/** A tick: moves to the next frame once the shown one has had its delay, and repaints. */
	public void excute() {
		if (frames.length < 2) {
			return;
		}
		long now = System.currentTimeMillis();
		if (now - shownAt >= delays[current]) {
			current = (current + 1) % frames.length;
			shownAt = now;
			TouchGuard.repaint();
		}
	}

	/** Stops the animation and frees the frames. */
	public void dispose() {
		GestureDispatcher.getInstance().unregister(this);
		for (int i = 0; i < frames.length; i++) {
			if (frames[i] != null && frames[i].getBitmap() != null) {
				frames[i].getBitmap().recycle();
			}
		}
		frames = new BitmapDrawable[0];
		delays = new int[0];
		current = 0;
	}
}
