package com.calvolia.lcdui;

public class TextArea extends BackgroundStyle implements ClickListener, ContentProvider {
}
