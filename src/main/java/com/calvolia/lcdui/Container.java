package com.calvolia.lcdui;

public class Container extends BackgroundStyle {
}
