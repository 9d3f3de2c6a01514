package com.calvolia.lcdui;

public class Canvas extends BackgroundStyle {
}
