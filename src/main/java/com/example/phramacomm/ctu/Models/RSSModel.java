package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;

/**
 * Downloads an RSS feed as raw text; the caller parses the XML.
 */
public class RSSModel {

    private Activity activity;

    public RSSModel(Activity activity) {
        this.activity = activity;
    }

    /**
     * The callback gets (feed text, null) on success and (null, error) on failure.
     */
    public void getRssFeed(String url, final VolleyCallback callback) {
        RequestQueue queue = Volley.newRequestQueue(activity);
        Log.wtf("GET_RSS_URL: ", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onSuccess(null, error);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    public interface VolleyCallback {
        void onSuccess(String result, VolleyError error);
    }
}
