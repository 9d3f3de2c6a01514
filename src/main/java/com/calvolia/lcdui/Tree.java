package com.calvolia.lcdui;

public class Tree extends BackgroundStyle {
}
