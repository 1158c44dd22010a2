/*
 * Keeps the given activity and, in getFileIds, returns a new empty JSONObject whatever file names
 * are passed in.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenerateFileNameModel {

    Activity activity;

    public GenerateFileNameModel(Activity activity){
        this.activity = activity;
    }

    public JSONObject getFileIds(JSONArray fileNames){
        JSONObject jsonObject = new JSONObject();
        return jsonObject;
    }
}
