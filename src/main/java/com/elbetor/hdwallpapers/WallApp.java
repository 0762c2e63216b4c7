/*
 * Stores the running application as a static context when Android creates it, so helpers can reach
 * it later.
 */
package com.elbetor.hdwallpapers;

import android.app.Application;
import android.content.Context;

/**
 * Application class, created by Android at start; keeps its context for the app's static helpers
 */

public class WallApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    /**
     * This returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
