/*
 * Computes MD5 digests of a string or an input stream in plain Java. Each digest call runs reset,
 * then feeds bytes through update, which fills the 64-byte buffer and runs transformBlock on every
 * complete block, then finish, which appends the padding and the bit length and writes the four
 * state words little-endian into digest. The state, counters and buffers live in the instance, so
 * one object must not be used from two threads at once, and the digest array is reused by the next
 * call.
 */
package com.calvolia.util;

import java.io.IOException;
import java.io.InputStream;

public class Md5Digest {
	/**
	 * A single set high bit followed by zeros, 64 bytes in all, of which finish uses the first 1
	 * to 64.
	 */
	static final byte[] PADDING = { -128, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Each word is held in a long, but only its low 32 bits matter: additions may carry above
	 * them, and encodeLittleEndian keeps just the low four bytes.
	 */
	private long[] state = new long[4]; // state (ABCD)
	private long[] bitCount = new long[2]; // number of bits, modulo 2^64 (lsb
											// first)
	private byte[] buffer = new byte[64]; // input buffer
	private byte[] digest = new byte[16]; // calculated digest

	public String hexResult;

	public Md5Digest() {
		reset();
	}

	/**
	 * Returns the 32-character uppercase hex digest, also kept in hexResult; the string is encoded
	 * with the platform default charset.
	 */
	public String digestString(String s) {
		reset();
		byte[] bytes = s.getBytes();
		update(bytes, bytes.length);
		finish();
		hexResult = "";
		for (int i = 0; i < 16; i++)
			hexResult += toHex(digest[i]);

		return hexResult;
	}

	/**
	 * Chunk size for digestStream reads, 51200 bytes.
	 */
	static final int BUFFER_SIZE = 50 * 1024;

	/**
	 * Returns the instance's own digest array, which the next digest call overwrites, or null
	 * after an IOException. The stream is read to its end but not closed, and the local buffer
	 * hides the 64-byte block field.
	 */
	public byte[] digestStream(InputStream is) {
		reset();

		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			int len;
			while ((len = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
				update(buffer, len);
			}

			finish();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return digest;
	}

	/*
	 * 1. init
	 */
	private void reset() {
		/* number of bits */
		bitCount[0] = 0;
		// reset leaves buffer and digest as they are, since update always writes buffer positions
		// before a block is transformed.
		bitCount[1] = 0;

		/* init constant */
		state[0] = 0x67452301;
		state[1] = 0xefcdab89L;
		state[2] = 0x98badcfeL;
		state[3] = 0x10325476;
	}

	/**
	 * F, G, H and I are basic MD5 functions, X, Y, Z are base on 32bits.
	 */
	private long funcF(long x, long y, long z) {
		return (x & y) | (~x & z);
	}

	private long funcG(long x, long y, long z) {
		return (x & z) | (y & ~z);
	}

	private long funcH(long x, long y, long z) {
		return (x ^ y) ^ z;
	}

	private long funcI(long x, long y, long z) {
		return y ^ (x | ~z);
	}

	/**
	 * this fun is used to calculate out the final result in every round. little
	 * endian a,b,c,d is 4 word in every block, 512 bits = (16*4)*8 x[k] is the
	 * word we may use in ith round, t[i] is a constant, s[k] is left move
	 * number of x[k]
	 */
	private long roundF(long a, long b, long c, long d, long x, long s, long t) {
		// Adds F of b, c and d, the message word and the constant to a, rotates the low 32 bits
		// left by s through the int casts, and adds b; the sign-extended int is harmless because
		// only the low 32 bits are kept.
		long num = funcF(b, c, d) + x + t + a;
		return b + ((int) num << s | (int) num >>> (32 - s));
	}

	/**
	 * Same step as roundF, with funcG as the mixing function.
	 */
	private long roundG(long a, long b, long c, long d, long x, long s, long t) {
		long num = funcG(b, c, d) + x + t + a;
		return b + ((int) num << s | (int) num >>> (32 - s));
	}

	private long roundH(long a, long b, long c, long d, long x, long s, long t) {
		long num = funcH(b, c, d) + x + t + a;
		return b + ((int) num << s | (int) num >>> (32 - s));
	}

	private long roundI(long a, long b, long c, long d, long x, long s, long t) {
		long num = funcI(b, c, d) + x + t + a;
		return b + ((int) num << s | (int) num >>> (32 - s));
	}

	/*
	 * 2. using digest, prepare M, which is a block of 512 bits, every block is
	 * divided into 16 word,
	 */
	private void update(byte[] input, int inputLen) {
		// mdbuf holds each full block taken straight from input, so those blocks bypass buffer.
		byte[] mdbuf = new byte[64];

		// update number of bits
		long idx = bitCount[0] >>> 3 & 0x3F;
		// idx is the number of bytes already waiting in buffer. The comparison detects wrap-around
		// of the low count and carries into bitCount[1].
		if ((bitCount[0] += inputLen << 3) < (inputLen << 3)) {
			bitCount[1]++;
		}
		bitCount[1] += (inputLen >>> 29);

		// transform as many times as possible.
		int partlan = 64 - (int) idx;

		// Example: with 10 bytes buffered and 100 new ones, partlan is 54; those 54 complete and
		// transform the buffer, the loop finds no further full block, and the last 46 bytes go to
		// the start of buffer. With fewer than partlan bytes i stays 0 and all input is appended
		// at idx.
		int i = 0;
		if (inputLen >= partlan) {

			copyBytes(buffer, input, (int) idx, 0, partlan);

			transformBlock(buffer);

			// transform the remaining full 64-byte blocks
			for (i = partlan; i + 63 < inputLen; i += 64) {
				copyBytes(mdbuf, input, 0, i, 64);
				transformBlock(mdbuf);
			}
			// 当前的buffer填充位置
			idx = 0;
		}

		copyBytes(buffer, input, (int) idx, i, inputLen - i);
	}

	/*
	 * padding
	 */
	private void finish() {
		// The length is encoded before padding because the two update calls below advance
		// bitCount; the eight bytes are the bit count, low word first.
		byte bits[] = new byte[8];

		/* save number of bits */
		long totalBits = bitCount[0] + (bitCount[1] << 32);
		encodeLittleEndian(bits, new long[] { totalBits, totalBits >>> 32 }, 8);

		/* Pad out to 56 mod 64 */
		long idx = bitCount[0] >>> 3 & 0x3f;
		// Pads until the buffered length is 56 modulo 64, leaving room for the 8 length bytes.
		// Example: a 3-byte message has idx 3 and gets 53 bytes, so one 64-byte block holds
		// everything; at idx 60 it gets 60 bytes, and the message ends after two blocks.
		int len = (idx < 56) ? (int) (56 - idx) : (int) (120 - idx);
		update(PADDING, len);

		/* Append length (before padding) */
		update(bits, 8);

		/* Store state in state */
		encodeLittleEndian(digest, state, state.length * 4);

	}

	private void copyBytes(byte[] input1, byte[] input2, int start1, int start2, int len)
	{
		for (int i = 0; i < len; i++)
			input1[start1 + i] = input2[start2 + i];
	}

	/**
	 * Mixes one 64-byte block into state: the block is read as sixteen little-endian words, passed
	 * through four rounds of sixteen steps that rotate the roles of a, b, c and d, and the results
	 * are added to the previous state.
	 */
	private void transformBlock(byte[] input)
	{
		long a = state[0], b = state[1], c = state[2], d = state[3];

		/* decode */
		long[] x = new long[16];
		decodeLittleEndian(x, input, 64);

		/* roundF */
		a = roundF(a, b, c, d, x[0], 7, 0xd76aa478L);
		d = roundF(d, a, b, c, x[1], 12, 0xe8c7b756L);
		c = roundF(c, d, a, b, x[2], 17, 0x242070db);
		b = roundF(b, c, d, a, x[3], 22, 0xc1bdceeeL);
		a = roundF(a, b, c, d, x[4], 7, 0xf57c0fafL);
		d = roundF(d, a, b, c, x[5], 12, 0x4787c62a);
		c = roundF(c, d, a, b, x[6], 17, 0xa8304613L);
		b = roundF(b, c, d, a, x[7], 22, 0xfd469501L);
		a = roundF(a, b, c, d, x[8], 7, 0x698098d8);
		d = roundF(d, a, b, c, x[9], 12, 0x8b44f7afL);
		c = roundF(c, d, a, b, x[10], 17, 0xffff5bb1L);
		b = roundF(b, c, d, a, x[11], 22, 0x895cd7beL);
		a = roundF(a, b, c, d, x[12], 7, 0x6b901122);
		d = roundF(d, a, b, c, x[13], 12, 0xfd987193L);
		c = roundF(c, d, a, b, x[14], 17, 0xa679438eL);

		b = roundF(b, c, d, a, x[15], 22, 0x49b40821);

		/* roundG */
		a = roundG(a, b, c, d, x[1], 5, 0xf61e2562L);
		d = roundG(d, a, b, c, x[6], 9, 0xc040b340L);
		c = roundG(c, d, a, b, x[11], 14, 0x265e5a51);
		b = roundG(b, c, d, a, x[0], 20, 0xe9b6c7aaL);
		a = roundG(a, b, c, d, x[5], 5, 0xd62f105dL);
		d = roundG(d, a, b, c, x[10], 9, 0x2441453);
		c = roundG(c, d, a, b, x[15], 14, 0xd8a1e681L);
		b = roundG(b, c, d, a, x[4], 20, 0xe7d3fbc8L);
		a = roundG(a, b, c, d, x[9], 5, 0x21e1cde6);
		d = roundG(d, a, b, c, x[14], 9, 0xc33707d6L);
		c = roundG(c, d, a, b, x[3], 14, 0xf4d50d87L);
		b = roundG(b, c, d, a, x[8], 20, 0x455a14ed);
		a = roundG(a, b, c, d, x[13], 5, 0xa9e3e905L);
		d = roundG(d, a, b, c, x[2], 9, 0xfcefa3f8L);
		c = roundG(c, d, a, b, x[7], 14, 0x676f02d9);
		b = roundG(b, c, d, a, x[12], 20, 0x8d2a4c8aL);

		/* roundH */
		a = roundH(a, b, c, d, x[5], 4, 0xfffa3942L);
		d = roundH(d, a, b, c, x[8], 11, 0x8771f681L);
		c = roundH(c, d, a, b, x[11], 16, 0x6d9d6122);
		b = roundH(b, c, d, a, x[14], 23, 0xfde5380cL);
		a = roundH(a, b, c, d, x[1], 4, 0xa4beea44L);
		d = roundH(d, a, b, c, x[4], 11, 0x4bdecfa9);
		c = roundH(c, d, a, b, x[7], 16, 0xf6bb4b60L);
		b = roundH(b, c, d, a, x[10], 23, 0xbebfbc70L);
		a = roundH(a, b, c, d, x[13], 4, 0x289b7ec6);
		d = roundH(d, a, b, c, x[0], 11, 0xeaa127faL);
		c = roundH(c, d, a, b, x[3], 16, 0xd4ef3085L);
		b = roundH(b, c, d, a, x[6], 23, 0x4881d05);
		a = roundH(a, b, c, d, x[9], 4, 0xd9d4d039L);
		d = roundH(d, a, b, c, x[12], 11, 0xe6db99e5L);
		c = roundH(c, d, a, b, x[15], 16, 0x1fa27cf8);
		b = roundH(b, c, d, a, x[2], 23, 0xc4ac5665L);

		/* roundI */
		a = roundI(a, b, c, d, x[0], 6, 0xf4292244L);
		d = roundI(d, a, b, c, x[7], 10, 0x432aff97);
		c = roundI(c, d, a, b, x[14], 15, 0xab9423a7L);
		b = roundI(b, c, d, a, x[5], 21, 0xfc93a039L);
		a = roundI(a, b, c, d, x[12], 6, 0x655b59c3);
		d = roundI(d, a, b, c, x[3], 10, 0x8f0ccc92L);
		c = roundI(c, d, a, b, x[10], 15, 0xffeff47dL);
		b = roundI(b, c, d, a, x[1], 21, 0x85845dd1L);
		a = roundI(a, b, c, d, x[8], 6, 0x6fa87e4f);
		d = roundI(d, a, b, c, x[15], 10, 0xfe2ce6e0L);
		c = roundI(c, d, a, b, x[6], 15, 0xa3014314L);
		b = roundI(b, c, d, a, x[13], 21, 0x4e0811a1);
		a = roundI(a, b, c, d, x[4], 6, 0xf7537e82L);
		d = roundI(d, a, b, c, x[11], 10, 0xbd3af235L);
		c = roundI(c, d, a, b, x[2], 15, 0x2ad7d2bb);
		b = roundI(b, c, d, a, x[9], 21, 0xeb86d391L);

		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
	}

	private void encodeLittleEndian(byte[] output, long[] input, int len) {
		// Writes each long's low 32 bits as four bytes, least significant first; len counts output
		// bytes, so len/4 words are consumed.
		for (int i = 0, j = 0; j < len; i++, j += 4) {
			output[j] = (byte) (input[i] & 0xff);
			output[j + 1] = (byte) ((input[i] >>> 8) & 0xff);
			output[j + 2] = (byte) ((input[i] >>> 16) & 0xff);
			output[j + 3] = (byte) ((input[i] >>> 24) & 0xff);
		}
	}

	/**
	 * Builds each 32-bit word from four bytes, least significant first; toUnsignedLong stops a
	 * negative byte from setting higher bits.
	 */
	private void decodeLittleEndian(long[] output, byte[] input, int len) {
		for (int i = 0, j = 0; j < len; i++, j += 4)
			output[i] = toUnsignedLong(input[j])
					| (toUnsignedLong(input[j + 1]) << 8)
					| (toUnsignedLong(input[j + 2]) << 16)
					| (toUnsignedLong(input[j + 3]) << 24);
	}

	/**
	 * Example: byte -128 gives 128, while 5 stays 5.
	 */
	public static long toUnsignedLong(byte v) {
		return v < 0 ? v & 0xff : v;
	}
	
	/**
	 * Returns two uppercase hex digits, high nibble first; the mask after >>> drops the byte's
	 * sign extension, so -1 gives "FF".
	 */
	public static String toHex(byte b)
	{
		final char[] hex = {
				'0', '1', '2', '3', '4', '5', '6', '7',
				'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
				};
		char chars[] = {
				hex[b>>>4&0x0f], hex[b&0x0f] 
				};
		return new String(chars);
	}
}
