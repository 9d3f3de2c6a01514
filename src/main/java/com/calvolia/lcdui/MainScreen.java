package com.calvolia.lcdui;

public class MainScreen extends MenuItem2 {
}
