package com.calvolia.lcdui;

public class Screen extends Canvas {
}
