package com.calvolia.lcdui;

public abstract class Element {
}
