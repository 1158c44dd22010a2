/*
 * Fetches the full events list with one GET and stores the response's "data" array in the static
 * EVENTS_LIST for other screens. Every outcome of that request, whether success, unparseable
 * response or network error, then starts the map load. It does this by creating a MapModel with
 * CategoriesModel.MAP_CATEGORY and calling its getArticlesForCategory. So events are always
 * requested before the map data. The constructor needs a non-null activity, because it reads the
 * app's private preferences from it.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsModel {
    /**
     * Starts as an empty array, is replaced whole by a successful load and keeps its old value
     * when a load fails.
     */
    public static JSONArray EVENTS_LIST = new JSONArray();

    SharedPreferences sharedPreferences;
    private Activity activity;
    int count = 1;
    private AVLoadingIndicatorView progressBar;

    private JSONArray items;
    private JSONObject categoryItem;

    public EventsModel(Activity activity, JSONObject categoryItem) {
        this.activity = activity;
        this.categoryItem = categoryItem;

        items = new JSONArray();
        // Calls the activity directly, so a null activity fails here.
        sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
    }


    /**
     * Despite its name, requests the events list, then hands off to the map load.
     */
    public void getArticlesForCategory() {

        RequestQueue queue = Volley.newRequestQueue(activity);
        // The URL is address + ":" + port + services path + the events path from WebServiceUrls.
        String url = activity.getResources().getString(R.string.server_address) + ":" +
                activity.getResources().getString(R.string.server_port) +
                activity.getResources().getString(R.string.so_services) +
                WebServiceUrls.getallEvents();

        Log.wtf("GET_EVENTS_URL: ", url);

        // The map data is loaded afterwards whether or not the events request succeeds
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray data = jsonObject.getJSONArray("data");
                            // The list is replaced, not merged. A missing "data" key throws before
                            // this line, so the previous list stays.
                            EVENTS_LIST = data;

                            MapModel mapModel = new MapModel(activity, CategoriesModel.MAP_CATEGORY);
                            mapModel.getArticlesForCategory();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The map load still runs when the events response cannot be parsed.
                            MapModel mapModel = new MapModel(activity, CategoriesModel.MAP_CATEGORY);
                            mapModel.getArticlesForCategory();


                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MapModel mapModel = new MapModel(activity, CategoriesModel.MAP_CATEGORY);
                // Network errors are not reported to the user; only the map load continues.
                mapModel.getArticlesForCategory();
            }
        });


        queue.add(stringRequest);
        // Zero retries means one attempt bounded by FrameworkActivity.TIMEOUT_MS.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

}
