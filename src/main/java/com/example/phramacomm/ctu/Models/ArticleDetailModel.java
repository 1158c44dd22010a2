/*
 * Fetches one article's detail from the server and stores its "data" object in the static
 * ARTICLE_DETAIL_OBJ before calling back. The URL is built from the server parts in resources, the
 * article path and the company name. The request goes through a new Volley queue with the app
 * timeout and no retry. On failure a toast is shown and the callback receives the error.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailFragment;
import com.example.phramacomm.ctu.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one article's detail for an ItemDetailFragment and keeps its "data" object in
 * ARTICLE_DETAIL_OBJ, where the form submit reads the article id.
 */
public class ArticleDetailModel {

    /**
     * The detail last loaded; LandingActivity clears it.
     */
    public static JSONObject ARTICLE_DETAIL_OBJ;

    private ItemDetailFragment fragment;
    private String articleId;

    public ArticleDetailModel(ItemDetailFragment fragment, String articleId) {
        this.fragment = fragment;
        this.articleId = articleId;
    }

    /**
     * The callback gets (body, null) on success and (null, error) on failure.
     */
    public void getArticleDetail(final Activity activity, final VolleyCallback callback) {
        RequestQueue queue = Volley.newRequestQueue(activity);
        // The URL is the server address, ":", the port, the services path, the article path for
        // articleId, then "&company=" and the company name.
        String url = activity.getResources().getString(R.string.server_address) + ":"
                + activity.getResources().getString(R.string.server_port)
                + activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.getArticleById(articleId)
                + "&company=" + WebServiceUrls.getCompanyName();
        Log.wtf("GET_ARTICLE_URL: ", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Set before the callback runs, so the caller can read it straight
                            // away.
                            ARTICLE_DETAIL_OBJ = new JSONObject(response).getJSONObject("data");
                        } catch (JSONException e) {
                            // A reply without a "data" object leaves ARTICLE_DETAIL_OBJ at its
                            // previous value, and the callback is still made with the body.
                            e.printStackTrace();
                        }
                        callback.onSuccess(response, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast uses the activity passed to this call.
                Toast.makeText(activity, "Unable to get the article at this time, please try again later", Toast.LENGTH_LONG).show();
                callback.onSuccess(null, error);
            }
        });
        // Sent once: zero retries, with FrameworkActivity.TIMEOUT_MS as the timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * A single callback for both outcomes; the error argument tells them apart.
     */
    public interface VolleyCallback {
        void onSuccess(String result, VolleyError error);
    }
}
