package com.calvolia.lcdui;

public class LcdContainer extends Container {
}
