package com.calvolia.net2;

/**
 * Marks a view that lives as long as the page (or the activity) that shows it.
 */
public interface Lifecycle {
}
