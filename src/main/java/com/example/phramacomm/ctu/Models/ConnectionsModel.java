/*
 * Sends requests to URLs that the caller builds in full, through Volley. GET returns the response
 * body as text; POST sends a JSON object and returns the parsed JSON reply. Each call makes its
 * own request queue and a single-attempt request that uses FrameworkActivity.TIMEOUT_MS as its
 * timeout. Both outcomes use a callback method named onSuccess, so callers tell them apart only by
 * which argument is null.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;

import org.json.JSONObject;

/**
 * Plain GET and JSON POST requests to a complete URL built by the caller. Both outcomes go
 * through the callback: the result is null on failure and the error is null on success.
 */
public class ConnectionsModel {

    private Activity activity;

    public ConnectionsModel(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any HTTP error status or timeout arrives as the VolleyError. A successful body, even an
     * empty one, arrives as the string.
     */
    public void GET(String url, final VolleyCallbackGET callback) {
        RequestQueue queue = Volley.newRequestQueue(activity);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure reuses onSuccess with a null result, so there is no separate error
                // method to implement.
                callback.onSuccess(null, error);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * The arguments come in a different order from GET: the body first and the URL last. A reply
     * that is not a JSON object fails Volley's parsing and reaches the error listener.
     */
    public void POST(JSONObject body, final VolleyCallback callback, String url) {
        RequestQueue queue = Volley.newRequestQueue(activity);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onSuccess(null, error);
            }
        });
        // Zero retries: one attempt only, bounded by TIMEOUT_MS.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }

    /**
     * The same method receives failures as well, despite its name.
     */
    public interface VolleyCallbackGET {
        void onSuccess(String result, VolleyError error);
    }

    public interface VolleyCallback {
        void onSuccess(JSONObject result, VolleyError error);
    }
}
