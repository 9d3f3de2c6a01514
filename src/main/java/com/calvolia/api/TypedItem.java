package com.calvolia.api;

/**
 * Marks a page element that stands for a typed form value (a date or time) to scripts.
 */
public interface TypedItem {
}
