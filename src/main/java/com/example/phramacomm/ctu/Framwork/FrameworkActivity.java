/*
 * Gathers app-wide static settings and state that the screens read and write, plus two small
 * helpers for screen size and URL escaping.
 */
package com.example.phramacomm.ctu.Framwork;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

import org.json.JSONArray;

import java.net.URI;

/**
 * Shared state of the running app: the preference file and its keys, intent extra names, the
 * active activity, session flags and network timings. Non-final, like the other statics.
 */
public class FrameworkActivity {
    public static String preferences = "ctu_prefs";
    public static String KEY_EMAIL = "email";
    public static String KEY_VERCODE = "vercode";
    public static String MOBILE = "mobile";
    public static String COMPANY_NAME = "company_name";
    public static String URL = "URL";
    public static String ARTICLE_ID = "article_id";
    public static String VIDEO_URL_KEY = "video_url";
    public static String SH_USER = "ctu_app";
    public static String SH_PASSWORD = "ctu_wallet";
    public static String WALLET_PIN = "";

    /**
     * ItemDetailActivity and ItemListActivity set this to themselves in onCreate, so code without
     * a context can reach the current screen.
     */
    public static Activity ACTIVE_ACTIVITY;
    public static boolean isMember = false;
    public static boolean CONNECTED = true;
    public static boolean IS_ADMIN = false;
    public static boolean CAN_GET_BALANCE = false;
    public static JSONArray SUBSCRIPTIONS = new JSONArray();

    /**
     * Milliseconds. Every Volley request shown uses it as its timeout, with no retries.
     */
    public static int TIMEOUT_MS = 15000;
    public static int PAGER_INTERVAL = 5000;

    /**
     * Size of the default display in pixels, filled into a new Point.
     */
    public static Point screenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Escapes the characters of a URL that may not stand in one as they are (spaces and the like),
     * leaving its separators alone.
     */
    public static String stringByAddingPercentEscapesUsingEncoding(String url) {
        try {
            java.net.URL parsed = new java.net.URL(url);
            return new URI(parsed.getProtocol(), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(),
                    parsed.getPath(), parsed.getQuery(), parsed.getRef()).toASCIIString();
        } catch (Exception e) {
            // A malformed URL, or one that URI rejects, comes back unchanged.
            return url;
        }
    }
}
