/*
 * Tracks a cursor over CSS text for the parser that extends it: current holds the char at
 * position, or EOF once position reaches length, and tokenStart marks where the next slice begins.
 * Callers must set source, length, position and current before stepping. next moves one char and
 * counts line breaks, advanceSkippingComments also skips comments and escapes, and readSlice or
 * endToken move tokenStart past a delimiter.
 */
package com.calvolia.css;

class CssTokenizer {
	final static char SQ = '\'';
	final static char DQ = '"';
	final static char ID = '#';
	final static char LBRACE = '{';
	final static char RBRACE = '}';
	final static char SPACE = ' ';
	final static char COMMA = ',';
	final static char STAR = '*';
	final static char LBRACKET = '[';
	final static char RBRACKET = ']';
	final static char EQ = '=';
	final static char OR = '|';
	final static char TILDE = '~';
	final static char CARET = '^';
	final static char DOLLAR = '$';
	final static char GT = '>';
	final static char SEMICOLON = ';';
	final static char ADD = '+';
	final static char COLON = ':';
	final static char HYPHEN = '-';
	final static char DOT = '.';
	final static char LEFTBRACKET = '(';
	final static char RIGHTBRACKET = ')'; 
	final static int EOF = -1;
	final static char QUOT = '\\';
	final static char SLASH = '/';
	final static char ASTERISK = '*';
	final static char NEWLINE_N = '\n';
	final static char RETURN_R = '\r';
	final static char LS = (char)8232;
	final static char PS = (char)8233;
	int length;
	int position;
	int tokenStart;
	int line;
	int current;
	
	String source = null;
	String pendingName = null;
	String pendingValue = null;		
	
	/**
	 * A slash hands off to skipComment and a backslash consumes the escaped char; the following
	 * next() then steps once more, so a block comment leaves current on the char after its closing
	 * slash.
	 */
	void advanceSkippingComments() {
			if(current == SLASH) skipComment();
			//escaped char
			else if(current == QUOT) next();
			next();
			return ;
		} 	
		
	void rewind(int chars) {
		position-= chars;
		tokenStart = position + 1;
		current = source.charAt(position);
	}
		
	void next() {
		position++ ;
		if( position < length )
			current = source.charAt(position);
		else current = EOF;
		if( atNewline() ) line++;	
	}	
	
	/** Skips a block or line comment; isComment is true for a line comment. */
	void skipComment() {
			next();
			boolean isComment = false;
			if (current == ASTERISK) {
				isComment = false;
			} else if (current == SLASH) {
				isComment = true;
			} else
				return;
			while (!atEnd()) {
				next();
				if (!isComment) {
					if (current == SLASH) {
						if (source.charAt(position - 1) == ASTERISK){
							endToken();
							break;
						}
					}
				} else {
					if (atNewline()) {
						endToken();
						break;
					}
				}
			}
		}	
	/**
	 * tokenStart moves to end + 1 so the next slice skips the delimiter at end; the text is
	 * trimmed, so for "a : b" readSlice(0, 2) gives "a".
	 */
	String readSlice(int start,int end) {
		restartAt(end);
		return source.substring(start, end).trim();
	}
		 
	boolean atEnd()  { return current == EOF; }	
	
	boolean atNewline() {
		return (current == NEWLINE_N ||
				current == RETURN_R ||
				current == LS ||
				current == PS );
	}
	
	void endToken() { restartAt(position); }
	
	void restartAt(int newStart) {
		tokenStart = newStart + 1;
	}
	
	static boolean isNotEmpty(String str) {
		return ((str != null) && (!str.equals("")));
	}
}
