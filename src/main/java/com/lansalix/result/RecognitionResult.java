package com.lansalix.result;

import com.lansalix.semantic.SemanticResult;

import java.util.List;

/**
 * What a VoiceRecognizer reports: type "RecognizeRslt" with the recognised texts, "SemanticRslt"
 * with the semantic reading, or "ERROR" with errorCode.
 */
public class RecognitionResult {
	public String type;
	public int errorCode;
	public final Recognition recognition = new Recognition();
	public final SemanticResult semantic = new SemanticResult();

	public RecognitionResult(String type) {
		this.type = type;
	}

	/** The recognised alternatives, best first. */
	public static class Recognition {
		public List<String> texts;
	}
}
