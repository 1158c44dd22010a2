/*
 * Loads the list of map markers with one Volley GET and stores the reply's 'data' array in the
 * static MARKER_LIST. Whatever the outcome (success, an unparsable reply or a network error), it
 * then calls handleViews on the static LandingActivity.LANDING_ACTIVITY, so that instance must
 * already exist when getArticlesForCategory is called. The URL is the server address, port and
 * service path resources followed by WebServiceUrls.getallMaps().
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapModel {


    private Activity activity;

    private JSONObject categoryItem;
    private JSONArray items;
    SharedPreferences sharedPreferences;

    public static JSONObject SELECTED_MAP_ARTICLE;

    private AVLoadingIndicatorView progressBar;
    /**
     * Starts empty and is replaced as a whole, not added to, by each successful fetch.
     */
    public static JSONArray MARKER_LIST = new JSONArray();
    public static JSONArray MARKER_DETAILS_LIST = new JSONArray();

    public MapModel(Activity activity, JSONObject categoryItem){
        this.activity = activity;
        this.categoryItem = categoryItem;
        items = new JSONArray();
        sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, activity.MODE_PRIVATE);
    }

    int count = 1;
    public void getArticlesForCategory() {
        RequestQueue requestQueue = Volley.newRequestQueue(activity);

        String getAllMapsURL = activity.getResources().getString(R.string.server_address)
                +":"+activity.getResources().getString(R.string.server_port)
                +activity.getResources().getString(R.string.so_services)
                +WebServiceUrls.getallMaps();

        com.android.volley.toolbox.StringRequest getMapsStringRequest = new com.android.volley.toolbox.StringRequest(
                com.android.volley.Request.Method.GET, getAllMapsURL,
                new com.android.volley.Response.Listener<String>() {



                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply without a 'data' array leaves MARKER_LIST with its earlier
                            // contents, and the views are still refreshed in the catch.
                            JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                            MARKER_LIST = jsonArray;
                            LandingActivity.LANDING_ACTIVITY.handleViews();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LandingActivity.LANDING_ACTIVITY.handleViews();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            //Respond on error
            @Override
            public void onErrorResponse(VolleyError error) {
                LandingActivity.LANDING_ACTIVITY.handleViews();
            }
        });
        requestQueue.add(getMapsStringRequest);
        getMapsStringRequest.setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
