/*
 * Fetches the category list from the server with a single-attempt GET and publishes it through
 * static fields that other screens read and write. Both loaders build their request through
 * categoriesUrl, which joins string resources with the email and verification code stored in the
 * app's private preferences. getCategories serves the landing screen and ends in buildTiles
 * whether or not the request succeeds. getCategoriesIntro serves the selection fragment: it clears
 * the tile flags and passes the parsed items to buildViews. The state is static and outlives any
 * instance, so every successful load overwrites what earlier callers saw.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Fragments.CategorySelectFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the company's category tree into CATEGORY_ARRAY and holds the category selections shared
 * by the menu, the tiles, the preferences and the admin screens.
 */
public class CategoriesModel {

    /**
     * Replaced as a whole on each successful load; empty until then.
     */
    public static JSONArray CATEGORY_ARRAY = new JSONArray();
    /**
     * Drawer entries shown above the categories; LandingActivity rebuilds it.
     */
    public static JSONArray MENU_EXTRAS_ARRAY = new JSONArray();
    /**
     * Starts as null, unlike the selection maps below, so readers must check it before use.
     */
    public static JSONObject SELECTED_CATEGORY;
    /**
     * Keyed by category id (as text), the values are the category objects.
     */
    public static JSONObject SELECTED_CATEGORIES = new JSONObject();
    public static JSONObject SELECTED_CHILD_CATEGORIES = new JSONObject();
    /**
     * Keyed by tile position (as text), true when that tile is selected.
     */
    public static JSONObject SELECTION_BOOLS = new JSONObject();
    /**
     * Null until the settings screen fills it; keyed by category id.
     */
    public static JSONObject CATEGORY_SUBSCRIPTIONS;
    /**
     * Null until assigned by another screen; this class never sets it.
     */
    public static JSONObject EVENT_CATEGORY;
    public static JSONObject MAP_CATEGORY;

    private Activity activity;

    /**
     * The activity may be null when only getCategoriesIntro is used; the fragment's host activity
     * is taken then.
     */
    public CategoriesModel(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the categories, then builds the landing tiles. buildTiles runs on failure too, because
     * it hides the loader; CATEGORY_ARRAY then keeps its earlier content.
     */
    public void getCategories() {
        // Each call makes its own Volley queue. The request runs off the main thread, and Volley
        // delivers both listeners on the main thread.
        RequestQueue queue = Volley.newRequestQueue(activity);
        String url = categoriesUrl(activity);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects a top-level object with a "data" array. If the body is not
                            // JSON or has no "data", the exception is only printed and the earlier
                            // array stays.
                            CATEGORY_ARRAY = new JSONObject(response).getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Precondition: LandingActivity.LANDING_ACTIVITY must be set when the
                        // reply arrives, because it is dereferenced directly.
                        LandingActivity.LANDING_ACTIVITY.buildTiles();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LandingActivity.LANDING_ACTIVITY.buildTiles();
            }
        });
        // Zero retries means exactly one attempt, which fails after FrameworkActivity.TIMEOUT_MS,
        // so the backoff multiplier never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Loads the categories for the selection screen: every tile starts unselected in
     * SELECTION_BOOLS, then the fragment builds its grid.
     */
    public void getCategoriesIntro(final CategorySelectFragment fragment) {
        final Activity host = activity != null ? activity : fragment.getActivity();
        RequestQueue queue = Volley.newRequestQueue(host);
        String url = categoriesUrl(host);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parsing into a local first means CATEGORY_ARRAY and the flags change
                            // only when "data" parses.
                            JSONArray items = new JSONObject(response).getJSONArray("data");
                            CATEGORY_ARRAY = items;
                            for (int i = 0; i < items.length(); i++) {
                                // Keys are positions as text, so three items give "0", "1" and
                                // "2", all false. Keys left over from a longer earlier list are
                                // not removed.
                                SELECTION_BOOLS.put(String.valueOf(i), false);
                            }
                            // Runs only when parsing succeeds; after a JSON error the grid is not
                            // built and no toast appears.
                            fragment.buildViews(items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the toast shows; CATEGORY_ARRAY and SELECTION_BOOLS
                // keep their previous content.
                Toast.makeText(host, "Unable to get categories at this time, please try again later", Toast.LENGTH_LONG).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    private String categoriesUrl(Activity context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        // "&vercode=" is always appended last, so the indexOf in the log line below always finds
        // it and the substring cannot fail.
        String url = context.getResources().getString(R.string.server_address) + ":"
                + context.getResources().getString(R.string.server_port)
                + context.getResources().getString(R.string.so_services)
                + WebServiceUrls.getCategories()
                + "company=" + WebServiceUrls.getCompanyName()
                + "&email=" + Uri.encode(sharedPreferences.getString(FrameworkActivity.KEY_EMAIL, ""))
                + "&vercode=" + Uri.encode(sharedPreferences.getString(FrameworkActivity.KEY_VERCODE, ""));
        // the verification code is left out of the log
        Log.wtf("GET_CATEGORIES_URL: ", url.substring(0, url.indexOf("&vercode=")));
        return url;
    }
}
