/*
 * Callback that receives a request's parsed JSON answer and may throw JSONException.
 */
package com.elbetor.hdwallpapers.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for a successful Api request
 */

public interface ApiResponse {
    void onResponse(JSONObject response) throws JSONException;
}
