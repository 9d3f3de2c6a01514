package com.calvolia.adapter.ui.androidLayout;

/**
 * Remembers which full-screen native view (such as a file browser) is the one currently up.
 */
public class Configuration {

    private static Configuration instance;
    private Object currentUi;

    public static synchronized Configuration getInstance() {
        if (instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    public void setCurrentUi(Object ui) {
        currentUi = ui;
    }
}
