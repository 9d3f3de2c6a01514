/*
 * Breaks text into display lines that fit a pixel width, measuring glyphs through GraphicsHelper.
 * Two paths share the instance cursor (text, pos). wrapTo builds line strings by pulling words
 * through readLine and readWord, and carries a word that did not fit in pending. wrapRanges
 * returns [start, end) index pairs from findBreak, which can pull the end back so trailing
 * punctuation moves with its word or number. The first line uses its own width, later lines use
 * firstIndent, and in the application's word-break mode both paths also split at breakSeparators.
 */
package com.calvolia.adapter;

import com.calvolia.adapter.ui.GraphicsHelper;
import com.calvolia.app.AppManager;
import com.calvolia.util.CharUtils;

import java.util.ArrayList;

public class LineWrapper {
	/**
	 * Shared by all instances; every construction resets both to empty and nothing in the class
	 * fills them, so the two membership tests return false once an instance exists.
	 */
	private static char[] lineStartChars;
	private static char[] lineEndChars;

	/**
	 * When the first character that no longer fits is one of these, backtrackToPunctuation moves
	 * the break back so the mark goes to the next line together with the word or number it
	 * follows.
	 */
	private static String[] punctuation = {" ", ",", ".", "，", "。", "、", "》"};
	/**
	 * In word-break mode readWord ends a word right after one of these, keeping the separator in
	 * the word, and findBreak treats them as break points.
	 */
	public static String[] breakSeparators = {" ", ",", "，", "。", "、"};

	/** 文本分析 */
	private String text = null;
	/**
	 * Cursor into text; readChar advances it, findBreak and the backtrack helpers move it, and
	 * wrapTo resets it to 0 at the start of each call.
	 */
	private int pos = 0;

	/** 上一行未放下的文本 */
	private String pending = null;
	/**
	 * Lets readWord append '-' when a run of letters is split; wrapTo and wrapRanges both clear
	 * it.
	 */
	boolean wrapWords = true;
	/**
	 * Set by findBreak when a range reached the end of text or nothing fit; wrapRanges stops
	 * collecting after such a range.
	 */
	boolean overflow = false;

	/**
	 * 创建文本分析器
	 */
	public static final LineWrapper create () {
		return new LineWrapper();
	}

	/**
	 * Resetting the static tables here also affects every existing instance.
	 */
	private LineWrapper() {
		lineStartChars = new char[0];
		lineEndChars = new char[0];
	}

	/**
	 * 是否换行起始字符
	 */
	public static boolean isLineStartChar(char ch) {
		boolean ret = false;
		for (int i = 0; i < lineStartChars.length; i++) {
			if (ch == lineStartChars[i]) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * 是否换行结束字符
	 */
	public static boolean isLineEndChar(char ch) {
		boolean ret = false;
		for (int i = 0; i < lineEndChars.length; i++) {
			if (ch == lineEndChars[i]) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Classes used to split words: 1 letter, 2 digit, 4 line feed, 7 carriage return, 11 and 12
	 * line start and end table members, 3 anything else. readWord ends a word where the class
	 * changes, and readLine treats 4, 11 and 12 as line terminators.
	 */
	private int charType(char ch) {
		if ((ch >= 'a' && ch <= 'z') || ch >= 'A' && ch <= 'Z') {
			return 1;
		}
		else if (ch >= '0' && ch <= '9') {
			return 2;
		}
		else if (ch == '\r') {
			return 7;
		}
		else if (ch == '\n') {
			return 4;
		}
		else if (isLineStartChar(ch)) {
			return 11;
		}
		else if (isLineEndChar(ch)) {
			return 12;
		}
		else {
			return 3;
		}
	}

	/**
	 * Past the end of the text, charAt throws, the exception is swallowed and char 0 comes back
	 * with pos unchanged; callers use 0 as the end-of-text marker.
	 */
	private char readChar(boolean advance) {
		char ch = (char) 0;
		try {
			ch = text.charAt(pos);
			if (advance) {
				pos++;
			}
		} catch (Exception e) {
		}

		return ch;
	}

	private char peekChar() {
		return readChar(false);
	}

	private char nextChar() {
		return readChar(true);
	}

	/**
	 * Reads one word into sb from pos and returns why it stopped: 5 for end of text with nothing
	 * read, 4 for a line feed (consumed, not appended), 6 for a glyph already at least maxW wide,
	 * the character itself when adding it would reach maxW (left unread), the separator just
	 * appended in word-break mode, or the last character's class when the class changes (unless
	 * breakUp) or the text ends.
	 */
	private int readWord(Object font, int maxW, StringBuffer sb, boolean breakUp, boolean breakAfterPunctuation, Object specialConditionObject) {
		int nextType = 0;
		while (true) {
			char ch = peekChar();
			if (ch == 0) {
				if (sb.length() <= 0) {
					nextType = 5;
				}
				break;
			}

			int type = charType(ch);

			if (type == 4) {
				nextChar();
				nextType = type;
				break;
			}

			// nextType 0 means nothing has been read yet, so the first character never triggers
			// the class-change split.
			if (type != nextType && nextType != 0 && !breakUp) {
				break;
			}

			float w1 = GraphicsHelper.charWidth(font, ch, specialConditionObject);
			// w2 measures the whole candidate word to catch accumulated width; w1 catches a glyph
			// that could never fit on any line.
			float w2 = GraphicsHelper.stringWidth(font, sb.toString() + ch, specialConditionObject);

			if (w1 >= maxW) {
				nextType = 6;
				break;
			}
			if (w2 >= maxW) {
				// Example: letters 'abc' followed by a 'd' that reaches maxW give 'abc-' and
				// return 'd' as the code, leaving 'd' to start the next word.
				if (type == 1 && nextType == 1 && wrapWords) {
					sb.append('-');
				}
				nextType = ch;
				break;
			}

			// 补充默认断句
			if(AppManager.currentApp !=null){
				if(AppManager.currentApp.isWordBreak() &&  CharUtils.isOneOf(ch, breakSeparators)){
					nextChar();
					sb.append(ch);
					nextType = ch;
					break;
				}
			}

			nextChar();
			sb.append(ch);
			nextType = type;
		}
		return nextType;
	}

	/**
	 * Builds one line of at most maxW. It starts with the pending remainder from the previous line
	 * and appends words from readWord until one overflows. It returns the line, or null to stop
	 * wrapTo. readWord receives breakAfterPunctuation as its breakUp flag and breakAnywhere as its
	 * breakAfterPunctuation flag.
	 */
	private String readLine(ArrayList<String> sb, int maxW, Object font, boolean breakAnywhere, boolean breakUp, boolean breakAfterPunctuation, Object specialConditionObject) {
		int word = 0;
		StringBuffer line = new StringBuffer();
		float lineWidth = 0;

		// Text cut from the previous line goes first and counts toward the width; clearing pending
		// ensures it is used once.
		if (pending != null) {
			line.append(pending);

			lineWidth += GraphicsHelper.stringWidth(font, pending, specialConditionObject);
			pending = null;
		}

		StringBuffer tmp = null;
		while (true) {
			tmp = new StringBuffer();

			word = readWord(font, maxW, tmp, breakAfterPunctuation, breakAnywhere, specialConditionObject);
			// End of text or a line start/end class closes the line with whatever was read; an
			// empty line yields null, which ends wrapTo.
			if (word == 5 || word == 12 || word == 11) {
				line.append(new String(tmp));
				return line.length() > 0 ? line.toString() : null;
			}
			if (word == 4) {
				if (line.length() > 0 && lineWidth + GraphicsHelper.stringWidth(font, tmp.toString(), specialConditionObject) > maxW) {
					// The word before the newline does not fit: it and the newline wait for the next line.
					pos--;
					pending = tmp.toString();
					return line.toString();
				}
				line.append(tmp);
				// Without breakAnywhere, a space is appended after the word before the line is
				// returned.
				if (!breakAnywhere) {
					line.append(' ');
					lineWidth += GraphicsHelper.charWidth(font, ' ', specialConditionObject);

					// When the line feed was the last character, the line is stored directly and
					// null is returned, so wrapTo stops instead of asking for another line.
					if (pos >= text.length()) {
						// 文本已结束, 直接收集当前行
						if (line.length() > 0) {
							sb.add(line.toString());
						}
						return null;
					}
				}
				else {
					if (pos >= text.length()) {
						if (line.length() > 0) {
							sb.add(line.toString());
						}
						return null;
					}
				}

				return line.toString();
			}

			// A glyph wider than the whole line width stops wrapping entirely.
			if (word == 6) {
				return null;
			}

			String s = tmp.toString();
			float w = GraphicsHelper.stringWidth(font, s, specialConditionObject);

			if (lineWidth + w > maxW) {
				if (breakUp) {
					String sub = truncateToWidth(s, font, maxW - lineWidth, specialConditionObject);
					pending = s.substring(sub.length());
					return line.append(sub).toString();
				}
				else {
					pending = s;
					return line.toString();
				}
			}
			else if (GraphicsHelper.charWidth(font, (char) word, specialConditionObject) + w > maxW) {
				break;
			}
			else {
				line.append(tmp);
				lineWidth += w;
			}
		}

		return line.append(tmp).toString();
	}

	/**
	 * 返回宽度范围内的子串
	 */
	public static String truncateToWidth(String text, Object font, float width, Object specialConditionObject) {
		// A string that fits is returned as is; otherwise GraphicsHelper clips it to the width.
		float stringWidth = GraphicsHelper.stringWidth(font, text, specialConditionObject);
		if (stringWidth <= width) {
			return text;
		}

		return GraphicsHelper.clipToWidth(text, width, font, specialConditionObject);
	}

	/**
	 * 宽度换行
	 */
	public String wrap(String str, int maxW, Object font, Object specialConditionObject) {
		return wrap(str, maxW, font, false, specialConditionObject);
	}

	/**
	 * Returns only the first wrapped line (maxlines 1), so text beyond it is dropped; a negative
	 * width gives an empty string, and text that already fits comes back unchanged.
	 */
	public String wrap(String str, int maxW, Object font, boolean breakUp, Object specialConditionObject) {
		if (maxW < 0) {
			return "";
		}

		float strWidth = GraphicsHelper.stringWidth(font, str, specialConditionObject);
		if (strWidth <= maxW) {
			return str;
		}

		ArrayList<String> list = new ArrayList<String>();

		wrapTo(list, str, maxW, 0, font, 1, false, breakUp, true, false, specialConditionObject, -1);

		return list.isEmpty() ? "" : list.get(0);
	}

	/**
	 * In ellipsis mode, text at least maxW wide is wrapped to maxW minus the width of '...' and
	 * the dots are appended; for example, maxW 100 with dots 12 wide wraps to 88.
	 */
	public String wrapWithEllipsis(String str, int maxW, Object font, boolean breakUp, boolean wrapEllipsis, Object specialConditionObject) {
		if (wrapEllipsis) {
			float ellipsisWidth = GraphicsHelper.stringWidth(font, "...", specialConditionObject);
			if (GraphicsHelper.stringWidth(font, str, specialConditionObject) >= maxW) {
				str = wrap(str, (int) (maxW - ellipsisWidth), font, breakUp, specialConditionObject) + "...";
			}
		}
		else {
			str = wrap(str, maxW, font, breakUp, specialConditionObject);
		}
		return str;
	}

	/**
	 * 宽度换行
	 */
	public synchronized void wrapTo(ArrayList<String> lineCollector, String text, int maxW, int firstIndent, Object font, int maxlines, boolean afterSentenceStart, boolean breakUp, boolean breakAnywhereIfNotFirst, boolean breakAnywhere, Object specialConditionObject, int maxTextByte) {
		wrapTo(lineCollector, text, maxW, firstIndent, font, maxlines, afterSentenceStart, breakUp, breakAnywhereIfNotFirst, breakAnywhere, false, specialConditionObject, maxTextByte);
	}

	/**
	 * Collects up to maxlines lines (0 means no limit) into lineCollector, the first at maxW and
	 * each later one at firstIndent. maxTextByte, unless -1, caps the collector's size, counting
	 * entries already in it. trimSpace drops lines that are blank after trimming.
	 */
	public synchronized void wrapTo(ArrayList<String> lineCollector, String text, int maxW, int firstIndent, Object font, int maxlines, boolean afterSentenceStart, boolean breakUp, boolean breakAnywhereIfNotFirst, boolean breakAnywhere, boolean trimSpace, Object specialConditionObject, int maxTextByte) {
		// The cursor and carried text are reset because the same instance is reused across calls.
		this.text = text;
		pos = 0;
		pending = null;

		wrapWords = false;

		for (int l = 0; l < maxlines || maxlines == 0; ++l) {
			String s;

			if (l == 0) {
				float w = GraphicsHelper.stringWidth(font, text, specialConditionObject);
				// Text that fits the first-line width is only split at line feeds: each '\n'
				// starts a new entry, and a trailing '\n' yields an empty final entry.
				if (w <= maxW) {
					if (!trimSpace) {
						if (text != null) {
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < text.length(); i++) {
								char aChar = text.charAt(i);
								if (maxTextByte != -1 && lineCollector.size() >= maxTextByte) {
									break;
								}
								if (text.charAt(i) == '\n') {
									lineCollector.add(sb.toString());
									sb = new StringBuffer();
								}
								else {
									sb.append(aChar);
								}
							}

							lineCollector.add(sb.toString());
							return;
						}
					}
					else if (text != null && !text.trim().equals("")) {
						String str = text.trim();
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < str.length(); i++) {
							char aChar = str.charAt(i);
							if (maxTextByte != -1 && lineCollector.size() >= maxTextByte) {
								break;
							}
							if (str.charAt(i) == '\n') {
								lineCollector.add(sb.toString());
								sb = new StringBuffer();
							}
							else {
								sb.append(aChar);
							}
						}

						lineCollector.add(sb.toString());
						return;
					}

					return;
				}

				s = readLine(lineCollector, maxW, font, afterSentenceStart, breakUp, breakAnywhereIfNotFirst, specialConditionObject);
			}
			else {
				// Lines after the first use firstIndent as their width.
				s = readLine(lineCollector, firstIndent, font, afterSentenceStart, breakUp, breakAnywhereIfNotFirst, specialConditionObject);
			}

			// A null from readLine means end of text, an unplaceable glyph, or that readLine
			// already stored the last line.
			if (s == null) {
				return;
			}

			if (!trimSpace) {
				if (maxTextByte != -1 && lineCollector.size() >= maxTextByte) {
					return;
				}
				lineCollector.add(s);
			}
			else if (!s.trim().equals("")) {
				if (maxTextByte != -1 && lineCollector.size() >= maxTextByte) {
					return;
				}
				lineCollector.add(s);
			}
		}
	}

	/**
	 * 查看当前字符, 文本结束时返回 5
	 */
	private int peekCode() {
		// Maps the end-of-text char 0 to 5, the same end code readWord uses.
		char ch = peekChar();
		if (ch == 0) {
			return 5;
		}
		return ch;
	}

	/**
	 * 查找当前行在文本中的区间 [起点, 终点)
	 */
	private int[] findBreak(float maxW, float firstIndent, Object font, boolean breakAnywhereIfNotFirst, Object specialConditionObject) {
		// Grows the range one character at a time from pos. It ends either when the next character
		// would overflow maxW, after which backtrackToPunctuation may pull the end back, or in
		// word-break mode at a space or separator after which the next word would not fit. pos is
		// left at the range end, so the next call continues from there.
		int[] range = new int[]{pos, 0};
		int currentLineWidth = 0;
		while (true) {
			int ch = peekCode();
			if (ch == 5) {
				if (pos > range[0]) {
					range[1] = pos;
					// At the end of text pos equals the text length, so backtrackToPunctuation
					// returns false and overflow becomes true, making wrapRanges stop after this
					// range.
					overflow = !backtrackToPunctuation(range);
				}
				else {
					overflow = true;
					range[1] = range[0];
				}
				return range;
			}

			char charTemp = (char)ch;

			if (GraphicsHelper.charWidth(font, charTemp, specialConditionObject) > maxW) {
				range[1] = pos;
				backtrackToPunctuation(range);
				return range;
			}

			// Measures the range including the current character; the first character that would
			// push it past maxW becomes the exclusive end.
			int total = GraphicsHelper.stringWidth(font, text.substring(range[0], pos + 1), specialConditionObject);
			if (total > maxW) {
				range[1] = pos;
				backtrackToPunctuation(range);
				return range;
			}

			if (AppManager.currentApp == null || !AppManager.currentApp.isWordBreak()) {
				currentLineWidth = advanceAndMeasure(font, specialConditionObject, range);
				continue;
			}

			// 补充默认断句
			int pos11 = pos;
			// pos2 is the nearest space or separator after the current character, or the text
			// length; nextWordWidth covers the current character through there.
			int pos2 = findNextSpace(text, pos11 + 1);

			for (int i = 0; i < breakSeparators.length; i++) {
				int sepIndex = text.indexOf(breakSeparators[i], pos11 + 1);
				if (sepIndex != -1) {
					if (sepIndex < pos2) {
						pos2 = sepIndex;
					}
				}
			}

			int nextWordWidth = GraphicsHelper.stringWidth(font, text.substring(pos11, pos2), specialConditionObject);

			// Example: at a space with 80 already measured, maxW 100 and a next word 25 wide, 105
			// >= 100 ends the line, and the space is then taken into this range below.
			if ((CharUtils.isOneOf(charTemp, breakSeparators) || CharUtils.isSpace(charTemp) || maxW < firstIndent && range[0] == 0)
					&& currentLineWidth + nextWordWidth >= maxW) {
				break;
			}

			currentLineWidth = advanceAndMeasure(font, specialConditionObject, range);
		}

		// Breaking at the very start of the text gives an empty range, which wrapRanges treats as
		// nothing fitting.
		if (pos == 0) {
			range[1] = pos;
		}
		else {
			advanceAndMeasure(font, specialConditionObject, range);
			range[1] = pos;
		}

		return range;
	}

	/**
	 * Consumes one character and returns the width of the range from its start through that
	 * character.
	 */
	protected int advanceAndMeasure(Object font, Object specialConditionObject, int[] range) {
		int currentLineWidth;
		++pos;
		currentLineWidth = GraphicsHelper.stringWidth(font, text.substring(range[0], pos), specialConditionObject);
		return currentLineWidth;
	}

	/**
	 * 区间分组
	 */
	public synchronized void wrapRanges(ArrayList<int[]> ranges, String str, int maxW, int firstIndent, Object font, int maxlines, boolean breakUp, boolean breakAnywhereIfNotFirst, Object specialConditionObject) {
		// Fills ranges with [start, end) pairs that begin at the current pos, the first at maxW
		// and later ones at firstIndent. It stops at maxlines (0 for no limit), at an empty range,
		// or after an overflow.
		this.text = str;

		wrapWords = false;
		overflow = false;

		for (int i = 0; i < maxlines || maxlines == 0; ++i) {
			int[] aRange;

			if (i == 0) {
				float w = GraphicsHelper.stringWidth(font, str, specialConditionObject);
				if (w <= maxW) {
					// the line need not be wrapped
					int[] strRange = new int[]{0, str.length()};
					// With breakAnywhereIfNotFirst set, a blank string yields no range.
					if (!breakAnywhereIfNotFirst) {
						ranges.add(strRange);
					}
					else if (!str.trim().equals("")) {
						ranges.add(strRange);
					}
					return;
				}

				aRange = findBreak(maxW, firstIndent, font, breakUp, specialConditionObject);
				if (aRange[0] == aRange[1]) {
					// 首行放不下任何内容时, 改用后续行宽重新计算
					if (maxW < firstIndent) {
						pos = 0;
						wrapRanges(ranges, str, firstIndent, firstIndent, font, maxlines, breakUp, breakAnywhereIfNotFirst, specialConditionObject);
					}
					overflow = true;
					return;
				}
			}
			else {
				aRange = findBreak(firstIndent, firstIndent, font, breakUp, specialConditionObject);
			}

			// An empty range means no progress is possible, so collection ends.
			if (aRange[0] == aRange[1]) {
				break;
			}

			if (aRange != new int[]{0, 0}) {
				ranges.add(aRange);
			}

			if (overflow) {
				break;
			}
		}
	}

	/**
	 * Finds the last non-punctuation character before the end and moves the end back to the start
	 * of that number or word, or to that space. Returns whether the end moved. Example: in 'abc
	 * def,' where ',' does not fit, the range ends at 4, giving 'abc '.
	 */
	private boolean backtrackToPunctuation(int[] range) {
		if (range.length < 2) {
			return false;
		}

		if (pos == text.length()) {
			return false;
		}

		char aChar = text.charAt(pos);
		if (CharUtils.isOneOf(aChar, punctuation)) {
			// back up in the range defined by range looking for the first
			// character that is not a punctuation character
			for (int i = range[1] - 1; i > range[0]; i--) {
				char iChar = text.charAt(i);
				if (!CharUtils.isOneOf(iChar, punctuation)) {
					if (backtrackOverDigits(range, i)) {
						return true;
					}

					if (backtrackToWordStart(range, i)) {
						return true;
					}

					if (CharUtils.isSpace(iChar)) {
						pos = i;
						range[1] = pos;
						return true;
					}

					return false;
				}
			}
		}

		return false;
	}

	/**
	 * Moves the end to just after the last non-digit before index i; for example, 'total 1234,'
	 * ends the range before '1234'. Digits running back to the range start leave the end
	 * unchanged.
	 */
	private boolean backtrackOverDigits(int[] range, int i) {
		String digitTest = String.valueOf(text.charAt(i));
		if (digitTest.matches("[0-9]")) {
			for (i = i - 1; i > range[0]; i--) {
				digitTest = String.valueOf(text.charAt(i));
				if (!digitTest.matches("[0-9]")) {
					pos = i + 1;
					range[1] = pos;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Works like backtrackOverDigits for Latin letters, including a few accented vowels and ñ: the
	 * end moves to just after the nearest space or break character before the word.
	 */
	private boolean backtrackToWordStart(int[] range, int i) {
		// 判断英文
		String digitTest = String.valueOf(text.charAt(i));
		String regex = "[a-zA-Z\u00e1\u00e9\u00ed\u00f3\u00fa\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00d1]";
		if (digitTest.matches(regex)) {
			String[] BREAKS = new String[]{" ", ",", "，", "。", "、", "》"};

			for (i = i - 1; i > range[0]; i--) {
				char iChar = text.charAt(i);
				if (CharUtils.isSpace(iChar) || CharUtils.isOneOf(iChar, BREAKS)) {
					pos = i + 1;
					range[1] = pos;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the index of the first space at or after index, or the string length when none
	 * follows.
	 */
	public int findNextSpace(String str, int index) {
		int len = str.length();
		while (index < len) {
			if (CharUtils.isSpace(str.charAt(index))) {
				break;
			}
			index++;
		}
		return index;
	}

	/**
	 * Returns the longest tail of original whose characters, measured one by one in the default
	 * font, total less than maxWidth. Index 0 is never measured, so if every later character fits,
	 * the whole string is returned. Example: 'abcd' at 10 per character with maxWidth 25 gives
	 * 'cd'.
	 */
	public String lastFittingSuffix(int maxWidth, String original, Object specialConditionObject) {
		if(original == null){
			return "";
		}
		char[] temp = original.toCharArray();
		int allcharacterWidth = 0;
		int size = temp.length;
		int start;
		for(start=size-1;start>0;--start){
			float tempw = GraphicsHelper.charWidth(GraphicsHelper.getDefaultFont(), temp[start], specialConditionObject);
			if((allcharacterWidth+tempw)<maxWidth){
				allcharacterWidth += tempw;
			}else{
				start++;
				break;
			}
		}

		return original.substring(Math.max(start, 0),original.length());
	}
}
