/*
 * Provides one public static JSONArray, IMAGES_ARRAY, shared across the app.
 */
package com.example.phramacomm.ctu.Models;

import org.json.JSONArray;

public class ImagesModel {

    public static JSONArray IMAGES_ARRAY;
}
