package com.calvolia.lcdui;

public class ActiveItemHolder extends Canvas {
}
