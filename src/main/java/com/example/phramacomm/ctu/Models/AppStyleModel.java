/*
 * Keeps the title-bar colours and layout style as statics that screens read when they build their
 * toolbars. getAppStyleFromServer overwrites them from the company theme reply. The request runs
 * on a new Volley queue with the app timeout and no retry. On failure only a log line is written
 * and the current values stay.
 */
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
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the company's title-bar colours and layout style, and refreshes them from the server's
 * device preferences.
 */
public class AppStyleModel {

    /**
     * Colours are "#RRGGBB" strings, passed straight to Color.parseColor by the screens, so they
     * start with valid defaults.
     */
    public static String toolbar_color = "#494949";
    public static String toolbar_text_color = "#FFFFFF";
    /**
     * Layout style letter: "A" (one column), "C" (a pager per category), anything else or null
     * the plain tile grid.
     */
    public static String app_style;

    /**
     * Used for its resources when building the URL, and as the context for the Volley queue.
     */
    private Activity activity;

    public AppStyleModel(Activity activity) {
        this.activity = activity;
    }

    public void getAppStyleFromServer() {
        RequestQueue queue = Volley.newRequestQueue(activity);

        // The URL is the server address, ":", the port, the services path from resources, then the
        // theme path.
        String url = activity.getResources().getString(R.string.server_address) + ":"
                + activity.getResources().getString(R.string.server_port)
                + activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.getCompanyTheme();
        Log.wtf("GET_APP_STYLE_URL: ", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject c_data_obj = new JSONObject(response).getJSONObject("data");
                            JSONObject colorScheme = c_data_obj.getJSONObject("colorScheme");
                            JSONObject titleBar = colorScheme.getJSONObject("titleBar");
                            // Read from data.colorScheme.titleBar. A missing key throws and is
                            // caught below.
                            String bg_color = titleBar.getString("backgroundColour");
                            String textColor = titleBar.getString("textColor");
                            // Colours may arrive without a leading "#".
                            if (!bg_color.startsWith("#")) {
                                // Example: "1E88E5" becomes "#1E88E5", which Color.parseColor
                                // accepts.
                                bg_color = "#" + bg_color;
                            }
                            if (!textColor.startsWith("#")) {
                                textColor = "#" + textColor;
                            }
                            // The colours are set before the layout is read. A reply with a colour
                            // scheme but no "layout" therefore still updates both colours, while
                            // app_style keeps its value.
                            toolbar_color = bg_color;
                            toolbar_text_color = textColor;
                            JSONObject layout = colorScheme.getJSONObject("layout");
                            app_style = layout.getString("style");
                        } catch (JSONException e) {
                            // A reply without a colour scheme keeps the current style.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs; the colours stay at their defaults or at the last
                // values read.
                Log.wtf("APP_STYLE_ERROR: ", "" + error);
            }
        });
        // One attempt with the app timeout; the zero is the retry count.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}
