/*
 * Writes debug log lines under one tag and stores server-sent ad settings in the default
 * SharedPreferences. It also exposes the build's app id.
 */
package com.elbetor.hdwallpapers.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elbetor.hdwallpapers.BuildConfig;
import com.elbetor.hdwallpapers.WallApp;

/**
 * Common helpers: logging and the app's stored settings
 */

public class AppTools {

    private static final String TAG = "hdwallpapers";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Needs WallApp.onCreate to have run first, because it reads that static context.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(WallApp.getContext());
    }

    /**
     * Keeps the AdMob id that the server gives
     */
    public static void setAdsID(String adsID) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // Readers must use the same "AdsID" key.
        prefs().edit().putString("AdsID", adsID).apply();
    }

    /**
     * Keeps whether ads are shown, as the server says
     */
    public static void setShowAds(boolean showAds) {
        prefs().edit().putBoolean("ShowAds", showAds).apply();
    }

    /**
     * @return id of the applications menu of this app
     */
    public static int getAppMenuID() {
        // A build-time constant, so it is the same on every call.
        return BuildConfig.APP_ID;
    }
}
