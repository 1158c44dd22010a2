/*
 * Fetches the forms list with one GET whose URL is built from string resources and
 * WebServiceUrls.getFormsList, using the stored verification code and email. On success the
 * reply's "data" array replaces the static FORMS_LIST_ARRAY. Nothing is called back, so readers
 * see the new list only the next time they read it. On failure the error is logged and the array
 * keeps its previous content.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the company's forms ({formId, title}) into FORMS_LIST_ARRAY for the toolbar's "More" menu.
 */
public class FormsListModel {

    /**
     * Empty until a load succeeds; the landing screen shows the Forms entry only when it holds
     * forms.
     */
    public static JSONArray FORMS_LIST_ARRAY = new JSONArray();

    private Activity activity;

    public FormsListModel(Activity activity) {
        this.activity = activity;
    }

    public void getFormsList() {
        // The same private preferences file the other models read; a missing email or code is sent
        // as an empty parameter.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        RequestQueue queue = Volley.newRequestQueue(activity);
        String url = activity.getResources().getString(R.string.server_address) + ":"
                + activity.getResources().getString(R.string.server_port)
                + activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.getFormsList(
                        Uri.encode(sharedPreferences.getString(FrameworkActivity.KEY_VERCODE, "")),
                        Uri.encode(sharedPreferences.getString(FrameworkActivity.KEY_EMAIL, "")));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Replaced only when the body parses and contains "data"; otherwise
                            // the exception is printed and the old list stays.
                            FORMS_LIST_ARRAY = new JSONObject(response).getJSONArray("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Joining with an empty string turns the error into its text for the log.
                Log.wtf("FORMS_LIST_ERROR: ", "" + error);
            }
        });
        // One attempt with no retries, as in the other models.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}
