// Stand-in for com.baidu.mapapi.MKStep of the legacy Baidu Map SDK: one instruction of a route.
package com.baidu.mapapi;

public class MKStep {
	private final String content;

	public MKStep(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
