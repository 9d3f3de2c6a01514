package com.calvolia.lcdui;

public interface ItemClickHandler {
}
