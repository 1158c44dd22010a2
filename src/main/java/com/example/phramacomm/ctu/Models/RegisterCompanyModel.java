/*
 * Looks up a company by the SO id passed to registerCompany, using one GET request whose callbacks
 * Volley runs on the main thread. If the server returns a company, the title-bar colours and
 * layout style go into AppStyleModel's static fields, the forms list fetch starts, the company
 * name is saved in shared preferences, and the activity is replaced by LandingActivity. On a
 * failed request, a malformed reply or a company of "null", the progress bar is hidden and a toast
 * is shown. The success path leaves the progress bar alone because the activity finishes.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCompanyModel {
    /**
     * Used as the Volley context, for resources and toasts, and as the screen that is finished
     * after a successful lookup.
     */
    Activity activity;
    /**
     * Only hidden here, on the failure paths, so the user can try again.
     */
    ProgressBar progressBar;
    SharedPreferences sharedPreferences;

    public RegisterCompanyModel(Activity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
        // Opened once here so the success handler can save the company name without looking the
        // file up again.
        sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
    }

    public void registerCompany(final String so_id) {
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(activity);

        // Host and port come from string resources, then the service path, then the path
        // WebServiceUrls builds from so_id.
        String url = activity.getResources().getString(R.string.server_address) + ":"
                + activity.getResources().getString(R.string.server_port)
                + activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.registerCompany(so_id);
        Log.wtf("REGISTER_CO_URL: ", url);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.wtf("Register response: ", response);
                        try {
                            JSONObject response_object = new JSONObject(response);
                            JSONObject c_data_obj = response_object.getJSONObject("data");
                            String company = c_data_obj.getString("company");
                            if (company != null) {
                                // A JSON null comes back from getString as the text "null", and
                                // this check treats it, in any letter case, as no company found.
                                if (!company.equalsIgnoreCase("null")) {
                                    JSONObject colorScheme = c_data_obj.getJSONObject("colorScheme");
                                    JSONObject titleBar = colorScheme.getJSONObject("titleBar");
                                    String bg_color = titleBar.getString("backgroundColour");
                                    String textColor = titleBar.getString("textColor");
                                    // Colour values may arrive with or without a leading hash:
                                    // "1A2B3C" becomes "#1A2B3C", and "#1A2B3C" is kept unchanged.
                                    if (!bg_color.startsWith("#")) {
                                        bg_color = "#" + bg_color;
                                    }
                                    if (!textColor.startsWith("#")) {
                                        textColor = "#" + textColor;
                                    }
                                    // These are static fields, so the scheme stays set after this
                                    // activity finishes.
                                    AppStyleModel.toolbar_color = bg_color;
                                    AppStyleModel.toolbar_text_color = textColor;
                                    JSONObject layout = colorScheme.getJSONObject("layout");
                                    AppStyleModel.app_style = layout.getString("style");

                                    // The forms fetch is only started here; FormsListModel handles
                                    // its result, which may arrive after navigation.
                                    FormsListModel formsListModel = new FormsListModel(activity);
                                    formsListModel.getFormsList();
                                    // commit() writes synchronously, so the company name is stored
                                    // before LandingActivity starts.
                                    sharedPreferences.edit().putString(FrameworkActivity.COMPANY_NAME, company).commit();
                                    Intent mainIntent = new Intent(activity, LandingActivity.class);
                                    activity.startActivity(mainIntent);
                                    activity.finish();
                                } else {
                                    // The server answered but had no company, so the user stays on
                                    // this screen to correct the SO id.
                                    progressBar.setVisibility(View.INVISIBLE);
                                    Toast.makeText(activity, "Unable to get company details, please check that you have entered the correct SOID", Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (JSONException e) {
                            // If any expected key is missing, execution ends up here: the same
                            // message as a failed request, and no navigation.
                            e.printStackTrace();
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(activity, "Unable to get company details, please try again", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, "Unable to get company details, please try again", Toast.LENGTH_LONG).show();
            }
        });
        // With zero retries the request is sent once and times out after
        // FrameworkActivity.TIMEOUT_MS, so the backoff multiplier never takes effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}
