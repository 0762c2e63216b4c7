/*
 * Runs each Api request under Robolectric against a local python3 stub listening on port 3000.
 * Listeners put the answer into a Result, and the main looper is idled until one arrives, since
 * Volley delivers there. All tests share the server process and the single SearchForm, so every
 * search first sets each field it depends on.
 */
package com.elbetor.hdwallpapers.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.volley.NetworkDispatcher;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbetor.hdwallpapers.WallApp;
import com.elbetor.hdwallpapers.model.SearchForm;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each call of Api, as the app makes it, against stubs/api_server.py */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * Started once before all tests and destroyed after the last one.
     */
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder("python3", "stubs/api_server.py").redirectErrorStream(true)
                .redirectOutput(new File("target/api_server.log")).start();
        // Polls until the port accepts a connection, with 101 tries 100 ms apart, which is about
        // 10 s. At i == 100 the last connect error is rethrown, failing the class setup.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", 3000)) {
                return;
            } catch (Exception e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Holds whichever listener fired; call waits until one of the two fields is non-null.
     */
    private static class Result {
        JSONObject response;
        VolleyError error;
    }

    /** Makes the call and idles the main looper, where Volley answers, until it has answered */
    private static Result call(BiConsumer<ApiResponse, Response.ErrorListener> request) {
        final Result result = new Result();
        request.accept(response -> result.response = response, error -> result.error = error);
        waitFor(() -> result.response != null || result.error != null);
        return result;
    }

    /**
     * Each turn checks done, then runs queued main-looper tasks and sleeps 20 ms. After 500 failed
     * checks, about 10 s, the assertion fails.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("no answer in time", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void form(String sort, int page, String q, List<String> colors, List<Integer> categories,
                                   boolean allCategories, List<Integer> favorites, boolean inFavorites) {
        SearchForm form = SearchForm.getForm();
        form.setSort(sort);
        form.setPage(page);
        // Every test pages by 5, which sets the split points in the expected id lists.
        form.setPageSize(5);
        form.setQ(q);
        form.setColors(colors);
        form.setCategories(categories);
        form.setAllCategoriesSelected(allCategories);
        form.setFavorites(favorites);
        form.setInFavorites(inFavorites);
    }

    private static JSONArray search() {
        Result result = call(Api::doSearch);
        assertNotNull(result.response);
        return result.response.optJSONArray("wallpapers");
    }

    private static List<Integer> ids(JSONArray wallpapers) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < wallpapers.length(); i++) ids.add(wallpapers.optJSONObject(i).optInt("id"));
        return ids;
    }

    @Test
    public void searchSendsWhatTheFormHolds() {
        form("views", 1, "E", Arrays.asList("green", "red"), Arrays.asList(1), false, Arrays.asList(1, 2, 3, 7), true);
        assertEquals(Arrays.asList(2, 1), ids(search()));

        form("date", 1, "", new ArrayList<String>(), Arrays.asList(1), true, Arrays.asList(2), false);
        // With 5 per page, page 1 holds ids 7 down to 3, and page 2 holds the remaining 2 and 1.
        assertEquals(Arrays.asList(7, 6, 5, 4, 3), ids(search()));
        // Only the page changes; the singleton keeps every other field from the line above.
        SearchForm.getForm().setPage(2);
        assertEquals(Arrays.asList(2, 1), ids(search()));
    }

    @Test
    public void listsAnswerThisAppsEntries() throws Exception {
        assertEquals(3, call(Api::getCategories).response.getJSONArray("categories").length());
        // Counts Volley dispatcher threads after one call, and the last assertion requires that
        // later calls do not raise it.
        long dispatchers = dispatchers();
        assertEquals(5, call(Api::getColors).response.getJSONArray("colors").length());
        assertEquals(190, call(Api::getSettings).response.getJSONObject("settings").getInt("appId"));
        assertEquals(2, call(Api::getAppsMenu).response.getJSONArray("appsmenu").length());
        assertTrue("each call starts a queue", dispatchers() <= dispatchers);
    }

    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void checkAdsKeepsTheServersAdSettings() {
        Api.checkAds();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WallApp.getContext());
        // The write goes through apply, so this polls until the ShowAds key is present before
        // reading both values.
        waitFor(() -> prefs.contains("ShowAds"));
        assertEquals("ca-app-pub-0000000000000000/0000000000", prefs.getString("AdsID", null));
        assertTrue(prefs.getBoolean("ShowAds", false));
    }

    private static int count(String counter) {
        // Sorts by the counter name and limits the search to favorite id 3, so result 0 is read as
        // that wallpaper's counter.
        form(counter, 1, "", new ArrayList<String>(), new ArrayList<Integer>(), true, Arrays.asList(3), true);
        return search().optJSONObject(0).optInt(counter);
    }

    private static void assertCounts(String counter, IntConsumer put) {
        int before = count(counter);
        put.accept(3);
        // The put request answers on its own, so each poll runs a fresh search until the count has
        // risen by exactly one.
        waitFor(() -> count(counter) == before + 1);
    }

    @Test
    public void countersAddOne() {
        assertCounts("views", Api::putView);
        assertCounts("sets", Api::putSets);
        assertCounts("downloads", Api::putDownloads);
        assertCounts("stars", Api::putStar);
    }

    @Test
    public void unknownSortReachesOnError() {
        // An unknown sort is expected to bring a 400 reply, which Volley passes to the error
        // listener with networkResponse set.
        form("colour", 1, "", new ArrayList<String>(), new ArrayList<Integer>(), true, new ArrayList<Integer>(), false);
        Result result = call(Api::doSearch);
        assertNotNull(result.error);
        assertEquals(400, result.error.networkResponse.statusCode);
    }
}
