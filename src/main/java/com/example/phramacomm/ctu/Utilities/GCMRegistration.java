/*
 * Obtains a GCM registration ID on a background thread and, when one is set, reports it to the
 * app's server in an HTTP GET together with the stored e-mail and the previously stored ID. The
 * regid field carries the ID from the background task to the Volley callback. It is saved as
 * "registration_id" only after the server responds, so the next registration sends it as the old
 * ID. Callers use getRegId; registerDeviceWithServer expects regid to be set.
 */
package com.example.phramacomm.ctu.Utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers to GCM and sends the GCM token to the server.
 */
public class GCMRegistration {

    Context activity;
    /**
     * Created on the first registration and reused by later calls on the same object.
     */
    GoogleCloudMessaging gcm;
    private String regid; //GCM Key
    /**
     * The app's shared preferences; they hold the "email" sent to the server and the last
     * registered "registration_id".
     */
    private SharedPreferences sharedPreferences;

    public GCMRegistration(Context activity) {
        this.activity = activity;

        sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
    }

    /**
     * Registers the application on the GCM service in the background and,
     * on success, registers the device with the server.
     */
    public void getRegId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
                    }

                    // register blocks on the network, which is why it runs in doInBackground; the
                    // app_number string resource is passed as the sender ID.
                    regid = gcm.register(activity.getResources().getString(R.string.app_number));
                    msg = "Device registered, registration ID=" + regid;
                    Log.wtf("GCM", msg);

                } catch (IOException ex) {
                    // On failure regid keeps its earlier value, which is null on a fresh object,
                    // so onPostExecute skips the server call.
                    msg = "Error :" + ex.getMessage();
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Runs on the UI thread after doInBackground, so the Volley request is queued from
                // there.
                if (regid != null) {
                    registerDeviceWithServer();
                }
                Log.wtf("GCM_REGISTRATIONID:  ", "" + msg);
            }
        }.execute(null,
                null, null);
    }
    private void registerDeviceWithServer() {

        // "" when no ID has been saved yet, for example on the first registration.
        String regiIdOld = sharedPreferences.getString("registration_id", "");

        RequestQueue queue = Volley.newRequestQueue(activity);

        // The URL is server_address + ":" + server_port + so_services + the path from
        // WebServiceUrls, which gets the e-mail ("na" if none is stored), the new ID and the old
        // ID.
        String url = activity.getResources().getString(R.string.server_address)+":"+activity.getResources().getString(R.string.server_port)+
                activity.getResources().getString(R.string.so_services)+
                WebServiceUrls.getPushNotificationRegUrl(
                        sharedPreferences.getString("email", "na"), regid, regiIdOld
                );
        Log.wtf("Register Push URL: ", url);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.wtf("Register push notification with server: ", response);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The ID is saved only on a successful response, so after a failed request
                        // the next attempt still sends the earlier ID as the old one.
                        editor.putString("registration_id", regid);
                        editor.apply();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; nothing retries the request.
                Log.wtf("error:  ", "" + error);
            }
        });
        // Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

}
