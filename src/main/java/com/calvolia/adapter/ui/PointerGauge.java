package com.calvolia.adapter.ui;

import com.calvolia.lcdui.Element;

/**
 * A gauge element as scripts see it: the picture it shows, the step its pointer moves by and
 * the pointer's colour.
 */
public class PointerGauge extends Element {

	private String src;
	private int step;
	private int pointerColor;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getPointerColor() {
		return pointerColor;
	}

	public void setPointerColor(int pointerColor) {
		this.pointerColor = pointerColor;
	}
}
