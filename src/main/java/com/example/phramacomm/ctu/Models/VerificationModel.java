/*
 * Sends the user's verification code, together with the stored email and company, to the server as
 * a GET request. Any successful response counts as verified. The code is then committed to shared
 * preferences and push registration is started. The static
 * RegistrationActivity.shouldWaitForVerCode decides whether the app also restarts at the splash
 * screen. Any failure only shows an error dialog and stores nothing.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Activities.RegistrationActivity;
import com.example.phramacomm.ctu.Activities.SplashActivity;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Dialogs.ErrorDialog;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Utilities.GCMRegistration;

public class VerificationModel {

    Activity activity;
    /**
     * Assigned in verifyUser rather than in the constructor, and the response listener writes
     * through it.
     */
    private SharedPreferences sharedPreferences;

    public VerificationModel(Activity activity ){
        this.activity = activity;
    }

    /**
     * Makes a single attempt within the framework timeout; verCode is sent as given.
     */
    public void verifyUser(final String verCode)
    {
        RequestQueue queue = Volley.newRequestQueue(activity);
        this.sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences,Activity.MODE_PRIVATE);
        // Defaults to "na" when no email is stored.
        final String email = this.sharedPreferences.getString(FrameworkActivity.KEY_EMAIL,"na");
        // Email and code are percent-encoded with Uri.encode, while the company name is appended
        // unencoded.
        String url = activity.getResources().getString(R.string.server_address)+":"
                +activity.getResources().getString(R.string.server_port)
                +activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.submitVerificationCode()
                +"company="+WebServiceUrls.getCompanyName()
                +"&email="+Uri.encode(email)
                +"&vercode="+Uri.encode(verCode);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is only logged, never inspected, so any 2xx reply is
                        // treated as success.
                        Log.wtf("verifiy data:",response);
                        if(RegistrationActivity.shouldWaitForVerCode)
                        {
                            // commit() writes synchronously, so the code is on disk before
                            // SplashActivity starts.
                            VerificationModel.this.sharedPreferences.edit().putString(FrameworkActivity.KEY_VERCODE,verCode).commit();
                            Toast.makeText(activity, "Successfully verified", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(activity, SplashActivity.class);
                            // NEW_TASK with CLEAR_TASK makes the splash screen the only activity
                            // in the task, so Back cannot return to registration.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(activity, "Successfully verified", Toast.LENGTH_LONG).show();
                            VerificationModel.this.sharedPreferences.edit().putString(FrameworkActivity.KEY_VERCODE,verCode).commit();
                        }

                        // Runs on both branches, after the code has been saved.
                        GCMRegistration gcmRegistration = new GCMRegistration(activity);
                        gcmRegistration.getRegId();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts, network errors and error statuses all show the same dialog.
                        ErrorDialog errorDialog = new ErrorDialog(activity);
                        errorDialog.showDialog();
                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        queue.add(stringRequest);
    }
}
