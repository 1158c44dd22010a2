/*
 * Fetches a feed through ConnectionsModel.GET and forwards both callback arguments unchanged to
 * its own callback type. Callers therefore depend only on RSSModel's interface, and the contract
 * stays the same: text or error, with the other one null.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;

import com.android.volley.VolleyError;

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
        new ConnectionsModel(activity).GET(url, new ConnectionsModel.VolleyCallbackGET() {
            @Override
            public void onSuccess(String result, VolleyError error) {
                callback.onSuccess(result, error);
            }
        });
    }

    public interface VolleyCallback {
        void onSuccess(String result, VolleyError error);
    }
}
