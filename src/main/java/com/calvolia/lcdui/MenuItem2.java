package com.calvolia.lcdui;

public class MenuItem2 extends IconItem {
}
