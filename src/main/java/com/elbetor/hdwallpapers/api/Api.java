/*
 * Sends GET requests to a JSON web service through Volley and hands each parsed JSONObject to an
 * ApiResponse callback. Every public method builds a parameter map and a method path, then calls
 * BaseRequest. BaseRequest picks a request queue, joins a BuildConfig base URL with the path and
 * the URL-encoded query, and queues a JsonObjectRequest. The two queues are static and persist
 * across calls: a first-page search replaces and stops the previous search queue, and other
 * requests reuse one lazily created shared queue. The counter methods and checkAds ignore
 * failures, and doSearch takes all of its parameters from the SearchForm singleton.
 */
package com.elbetor.hdwallpapers.api;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.elbetor.hdwallpapers.BuildConfig;
import com.elbetor.hdwallpapers.WallApp;
import com.elbetor.hdwallpapers.model.SearchForm;
import com.elbetor.hdwallpapers.tools.AppTools;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api requests handler
 */

public class Api {

    /**
     * searchQ holds the queue of the latest first-page search, and sharedQ is created on first use
     * and then reused. Search pages after the first go through sharedQ, so stopping searchQ
     * affects only first-page requests.
     */
    static private RequestQueue searchQ, sharedQ;

    /**
     * Base method to make a request
     *
     * @param method mehtod name in API
     * @param params hash parameters name and value for request
     * @param respListener callback which will be executed if request is successful
     * @param onError callback which will be executed if some error occured during request
     * @throws JSONException when some error occured during JSON processing
     */
    private static void BaseRequest(String method, HashMap<String, String> params, final ApiResponse respListener, final Response.ErrorListener onError) throws JSONException {
        //create queue to make a request
        Context ctx = WallApp.getContext();
        RequestQueue queue = sharedQ;

        // a new first-page search gets its own queue and stops the queue of the previous search;
        // all other calls share one queue
        if (method.startsWith("search") && params.get("page").equals("1")){
            // Volley.newRequestQueue creates a queue and starts its dispatcher threads, so each
            // new search begins with an empty queue.
            queue = Volley.newRequestQueue(ctx);
            // Stops the dispatchers of the previous search's queue, so requests still waiting
            // there are not sent once a new search starts.
            if (searchQ != null){
                searchQ.stop();
                AppTools.log("stop previous");
            }
            // Remembers this queue so the next first-page search can stop it.
            searchQ = queue;
        }
        // Creates sharedQ lazily. For example, if getSettings is the first call, queue is null
        // here and both queue and sharedQ get the new queue. A first-page search already has a
        // queue and skips this line.
        if (queue == null) queue = sharedQ = Volley.newRequestQueue(ctx);

        //api base url
        String url = BuildConfig.API_URL + method;
        // Only paths beginning with "appsmenu" use the menu base URL, and all other paths use
        // API_URL.
        if (method.startsWith("appsmenu")) {
            url = BuildConfig.API_MENU_URL + method;
        }

        //parse parameters
        List<NameValuePair> urlparams = new LinkedList<NameValuePair>();
        // HashMap iteration order is undefined, so the order of query parameters can differ
        // between calls with the same map.
        for(Map.Entry<String, String> p : params.entrySet()) {
            urlparams.add(new BasicNameValuePair(p.getKey(), p.getValue()));
        }

        //form GET string
        String paramString = URLEncodedUtils.format(urlparams, "utf-8");

        // An empty map adds no query. For example, putView(42) requests API_URL + "plusView/42".
        // doSearch always sends sort, page and pageSize, so its URL always ends with "/?" and
        // those pairs.
        if (paramString.length() > 0){
            url += "/?" + paramString;
        }
        //make request
        AppTools.log("req url: " + url);
        // Sends a GET with no request body. Volley parses the response body as a JSONObject before
        // either listener runs.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppTools.log("resp: " + response.toString());
                // A JSONException thrown by the caller's listener is wrapped in a ParseError and
                // sent to onError. Callers therefore see their own parsing failures through the
                // same path as network errors.
                try {
                    respListener.onResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError.onErrorResponse(new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, HTTP and response-parsing failures are logged and forwarded unchanged
                // to the caller's error listener.
                AppTools.log("ERROR: " + error.getMessage());
                onError.onErrorResponse(error);
            }
        });
        // Adding the request returns at once, and the result arrives later through one of the two
        // listeners above.
        queue.add(jsObjRequest);
    }

    /**
     * Method to increment view
     * @param setID wallpaper id
     */
    public static void putView(int setID){
        // Sends no parameters and ignores both the response and any error, so the caller never
        // learns whether the view was counted.
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            // The wallpaper id goes into the path, not the query string.
            BaseRequest("plusView/" + setID, params , new ApiResponse() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // Callback will be ignored
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Error callback will be ignored too
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to increment wallpaper sets
     * @param setID wallpaper id
     */
    public static void putSets(int setID){
        // Uses the same fire-and-forget pattern as putView, with the "plusSet" path.
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            BaseRequest("plusSet/" + setID, params , new ApiResponse() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // Callback will be ignored
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Error callback will be ignored too
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to increment wallpaper downloads
     * @param setID wallpaper id
     */
    public static void putDownloads(int setID){
        // Uses the same fire-and-forget pattern as putView, with the "plusDownload" path.
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            BaseRequest("plusDownload/" + setID, params , new ApiResponse() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // Callback will be ignored
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Error callback will be ignored too
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to increment wallpaper stars
     * @param setID wallpaper id
     */
    public static void putStar(int setID){
        // Uses the same fire-and-forget pattern as putView, with the "plusOne" path.
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            BaseRequest("plusOne/" + setID, params , new ApiResponse() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // Callback will be ignored
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Error callback will be ignored too
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Method to retrieve AdMob ID
     */
    public static void checkAds(){
        // Sends no parameters, and the response updates the ad settings stored through AppTools.
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            BaseRequest("admob", params , new ApiResponse() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    try {
                        // Both keys are read before either setter runs. If either "ID" or
                        // "Enabled" is missing, getString throws, the catch below swallows it, and
                        // neither setting changes.
                        String AdID = response.getString("ID");
                        String AdEnabled = response.getString("Enabled");
                        if (AdID != null) AppTools.setAdsID(AdID);
                        // Only the exact string "1" enables ads, and any other value, such as "0"
                        // or "true", disables them.
                        if (AdEnabled != null) AppTools.setShowAds(AdEnabled.equals("1"));
                    } catch (Exception e){}
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Error callback will be ignored too
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to retrieve application settings
     * @param respListener callback which will be executed if request is successful
     * @param onError callback which will be executed if some error occured during request
     */
    public static void getSettings(final ApiResponse respListener, final Response.ErrorListener onError){
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            // Settings are requested per application, using APP_ID in the path.
            BaseRequest("settings/" + BuildConfig.APP_ID, params , respListener, onError);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to retrieve applications menu
     * @param respListener callback which will be executed if request is successful
     * @param onError callback which will be executed if some error occured during request
     */
    public static void getAppsMenu(final ApiResponse respListener, final Response.ErrorListener onError){
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            // The path starts with "appsmenu", so BaseRequest sends it to API_MENU_URL with the
            // menu id from AppTools.
            BaseRequest("appsmenu/" + AppTools.getAppMenuID(), params , respListener, onError);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to retrieve list of categories
     * @param respListener callback which will be executed if request is successful
     * @param onError callback which will be executed if some error occured during request
     */
    public static void getCategories(final ApiResponse respListener, final Response.ErrorListener onError){
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            // Categories are requested per application, using APP_ID in the path.
            BaseRequest("categories/" + BuildConfig.APP_ID, params , respListener, onError);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to retrieve search results
     * Search request parameters contains in {@link SearchForm}.
     * @param respListener callback which will be executed if request is successful
     * @param onError callback which will be executed if some error occured during request
     */
    public static void doSearch(final ApiResponse respListener, final Response.ErrorListener onError){
        HashMap<String, String> params = new HashMap<String, String>();

        // These three parameters are always sent. The "page" value, formatted as a string,
        // controls whether BaseRequest opens a new search queue: only "1" does.
        params.put("sort", SearchForm.getForm().getSort());
        params.put("page", "" + SearchForm.getForm().getPage());
        params.put("pageSize", "" + SearchForm.getForm().getPageSize());
        // The query and the color filter are sent only when non-empty, so the service sees them as
        // absent rather than as empty values.
        if (SearchForm.getForm().getQ().length() > 0){
            params.put("q", SearchForm.getForm().getQ());
        }
        if (SearchForm.getForm().getColorsString().length() > 0){
            params.put("colors", SearchForm.getForm().getColorsString());
        }
        // Favorites are sent whenever the favorites flag is set, even if the favorites string is
        // empty.
        if (SearchForm.getForm().isInFavorites()){
            params.put("favorites", SearchForm.getForm().getFavoritesString());
        }
        // When every category is selected, the categories parameter is left out, so a full
        // selection sends the same request as no category filter.
        if (SearchForm.getForm().getCategoriesString().length() > 0
                && !SearchForm.getForm().isAllCategoriesSelected()){
            params.put("categories", SearchForm.getForm().getCategoriesString());
        }
        try {
            // The path starts with "search", so BaseRequest applies its per-search queue handling.
            BaseRequest("search/" + BuildConfig.APP_ID, params , respListener, onError);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to retrieve colors set for search
     * @param respListener callback which will be executed if request is successful
     * @param onError callback which will be executed if some error occured during request
     */
    public static void getColors(final ApiResponse respListener, final Response.ErrorListener onError){
        HashMap<String, String> params = new HashMap<String, String>();

        try {
            // Colors are requested per application, using APP_ID in the path.
            BaseRequest("colors/" + BuildConfig.APP_ID, params , respListener, onError);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
