package com.calvolia.lcdui;

/**
 * Marks a component whose action can open in another window (its target).
 */
public interface Targetable {
}
