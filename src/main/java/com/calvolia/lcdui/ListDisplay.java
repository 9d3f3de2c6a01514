package com.calvolia.lcdui;

public class ListDisplay extends BackgroundStyle {
}
