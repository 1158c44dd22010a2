/*
 * Fetches the article list of one category and hands the raw reply to a callback. The plain
 * getArticlesForCategory builds the URL in articlesUrl, hides the optional progress bar when the
 * reply or error arrives, then calls back. The overload wraps it and, on success, fills a
 * ViewPager with the category's articles before passing the result on. The two statics carry the
 * list and the tapped article between screens.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Adapters.CategoryPagerAdapter;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the article titles of one category. The reply holds the articles under
 * data.&lt;categoryId&gt;.
 */
public class ArticleListModel {

    /**
     * The articles ItemListActivity lists; set by OpenCategory from the reply.
     */
    public static JSONArray ARTICLE_LIST = new JSONArray();
    /**
     * The article last tapped in a list or pager; the detail screen reads its id.
     */
    public static JSONObject SELECTED_ARTICLE;

    private Activity activity;
    private AVLoadingIndicatorView progressBar;
    /**
     * JSON object with "id" and "name". The id picks the URL's category and the reply's array; the
     * name labels the pager.
     */
    private JSONObject category;

    /**
     * The progress bar may be null; it is then left alone.
     */
    public ArticleListModel(Activity activity, AVLoadingIndicatorView progressBar, JSONObject category) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.category = category;
    }

    /**
     * The callback always gets a JSON text: the reply on success, "{}" with the error on failure.
     */
    public void getArticlesForCategory(final VolleyCallback callback) {
        // A new Volley queue is made on every call.
        RequestQueue queue = Volley.newRequestQueue(activity);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, articlesUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress bar is hidden before the callback runs, on both the success
                        // and error paths.
                        hideProgress();
                        callback.onSuccess(response, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // "{}" spares callers that parse the result from meeting null. It has no "data",
                // so a lookup there fails and is caught.
                callback.onSuccess("{}", error);
            }
        });
        // One attempt, timed out after FrameworkActivity.TIMEOUT_MS.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Same fetch, then pages the category's articles in viewPager (row index of the category).
     */
    public void getArticlesForCategory(final ViewPager viewPager, final int index, final VolleyCallback callback) {
        getArticlesForCategory(new VolleyCallback() {
            @Override
            public void onSuccess(String result, VolleyError error) {
                // On error the pager keeps its current adapter, and the caller still hears of the
                // outcome below.
                if (error == null) {
                    try {
                        JSONArray items = new JSONObject(result).getJSONObject("data")
                                .getJSONArray(category.getString("id"));
                        viewPager.setAdapter(new CategoryPagerAdapter(activity, index, items, viewPager,
                                category.getString("name")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called after the adapter is set, on success and failure alike.
                callback.onSuccess(result, error);
            }
        });
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private String articlesUrl() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        // Stays empty if the category has no id; the URL then carries an empty categoryids value.
        String categoryId = "";
        try {
            categoryId = category.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Email, verification code and category id are URI-encoded, so characters such as "@" or
        // "&" in them cannot break the query. The logged copy is cut at "&vercode=" and has the
        // raw category id appended, so the email still appears in the log.
        String url = activity.getResources().getString(R.string.server_address) + ":"
                + activity.getResources().getString(R.string.server_port)
                + activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.getArticleList()
                + "company=" + WebServiceUrls.getCompanyName()
                + "&email=" + Uri.encode(sharedPreferences.getString(FrameworkActivity.KEY_EMAIL, ""))
                + "&vercode=" + Uri.encode(sharedPreferences.getString(FrameworkActivity.KEY_VERCODE, ""))
                + "&categoryids=" + Uri.encode(categoryId);
        // the verification code is left out of the log
        Log.wtf("GET_ARTICLES_URL: ", url.substring(0, url.indexOf("&vercode=")) + "&categoryids=" + categoryId);
        return url;
    }

    /**
     * Both outcomes go through onSuccess; error is null on success.
     */
    public interface VolleyCallback {
        void onSuccess(String result, VolleyError error);
    }
}
