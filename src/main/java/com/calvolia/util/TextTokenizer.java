/*
 * Splits a string into tokens separated by any character in a delimiter set, optionally returning
 * each delimiter as a one-character token, and exposes the tokens as an Enumeration. hasMoreTokens
 * stores where the next token starts, so the following nextToken can reuse it instead of skipping
 * delimiters again.
 */
package com.calvolia.util;

import java.util.Enumeration;

public class TextTokenizer implements Enumeration {
	private int currentPosition;
	private int maxPosition;
	private String str;
	private String delimiters;
	private boolean returnDelimiters;

	/**
	 * The largest delimiter lets scans reject any higher character without searching the set; for
	 * the delimiters ", ;" it is ';'.
	 */
	private void computeMaxDelimiter() {
		if (delimiters == null) {
			maxDelimiterChar = 0;
			return;
		}

		char m = 0;
		for (int i = 0; i < delimiters.length(); i++) {
			char c = delimiters.charAt(i);
			if (m < c)
				m = c;
		}
		maxDelimiterChar = m;
	}

	private int skipDelimiters(int startPos) {
		if (delimiters == null) {
			throw new NullPointerException();
		}
		int position = startPos;
		// When delimiters are returned nothing is skipped, since each delimiter becomes its own
		// token.
		while (!returnDelimiters && position < maxPosition) {
			char c = str.charAt(position);
			if ((c > maxDelimiterChar)	|| (delimiters.indexOf(c) < 0))
				break;
			position++;
		}
		return position;
	}

	private int scanToken(int startPos) {
		int position = startPos;
		while (position < maxPosition) {
			char c = str.charAt(position);
			if ((c <= maxDelimiterChar)	&& (delimiters.indexOf(c) >= 0))
				break;
			position++;
		}
		// When delimiters are returned, a scan that starts on one takes just that character, so
		// "a,b" with "," gives "a", ",", "b".
		if (returnDelimiters && (startPos == position)) {
			char c = str.charAt(position);
			if ((c <= maxDelimiterChar) && (delimiters.indexOf(c) >= 0))
				position++;
		}
		return position;
	}

	public TextTokenizer(String instr, String delim, boolean b) {
		currentPosition = 0;
		nextPosition = -1;
		nextPositionUsed = false;
		str = instr;
		maxPosition = instr.length();
		delimiters = delim;
		returnDelimiters = b;
		computeMaxDelimiter();
	}

	private char maxDelimiterChar;
	private int nextPosition;
	private boolean nextPositionUsed;

	public TextTokenizer(String instr, String delim) {
		this(instr, delim, false);
	}

	public boolean hasMoreTokens() {
		nextPosition = skipDelimiters(currentPosition);
		return nextPosition < maxPosition;
	}

	public String nextToken() {
		currentPosition = nextPosition >= 0 && !nextPositionUsed ? nextPosition
				: skipDelimiters(currentPosition);
		nextPositionUsed = false;
		nextPosition = -1;
		if (currentPosition >= maxPosition)
			try {
				throw new Exception();
			} catch (Throwable error) {
				error.printStackTrace();
			}
		int start = currentPosition;
		currentPosition = scanToken(currentPosition);
		return str.substring(start, currentPosition);
	}

	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	public Object nextElement() {
		return nextToken();
	}

	/**
	 * Counts by rerunning skip and scan on a local copy of currentPosition, so the tokenizer's
	 * position is unchanged; "a,,b" with "," counts 2.
	 */
	public int countTokens() {
		int count = 0;
		int currpos = currentPosition;
		do {
			if (currpos >= maxPosition)
				break;
			currpos = skipDelimiters(currpos);
			if (currpos >= maxPosition)
				break;
			currpos = scanToken(currpos);
			count++;
		} while (true);
		return count;
	}
}
