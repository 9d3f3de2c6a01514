package com.calvolia.lcdui;

public interface ClickListener {
}
