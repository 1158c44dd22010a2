/*
 * Keeps one static map from asset path to Typeface for the whole process, filled on the first
 * request for each path.
 */
package com.example.phramacomm.ctu.Utilities;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from the assets once and hands out the same Typeface for later calls with the
 * same asset path.
 */
public class FontCache {

    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

    /**
     * Synchronized, so concurrent first calls for one path create it once. The context is used
     * only on a cache miss.
     */
    public static synchronized Typeface getTypeface(String assetPath, Context context) {
        Typeface typeface = fontCache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            fontCache.put(assetPath, typeface);
        }
        return typeface;
    }
}
