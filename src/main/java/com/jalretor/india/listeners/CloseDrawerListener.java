package com.jalretor.india.listeners;

/**
 * Closes the navigation drawer; the drawer's genre list calls it before opening a category.
 */
public interface CloseDrawerListener {
    void close();
}
