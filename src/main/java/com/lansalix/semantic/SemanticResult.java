package com.lansalix.semantic;

/**
 * The semantic server's reading of a recognised sentence: the text, its domain and intent, the
 * slot values, the answer, and the server's status and extra data.
 */
public class SemanticResult {
	public String text;
	public String domain;
	public String intent;
	public String slots;
	public String answer;
	public String status;
	public String extra;
}
