/*
 * Shows one notification toggle row per category, listed from CategoriesModel.CATEGORY_ARRAY, and
 * uploads the chosen categories when the user leaves. The toolbar's back arrow and the system back
 * key both lead into handleBackPressed. That method reads the ids from
 * CategoriesModel.CATEGORY_SUBSCRIPTIONS and POSTs them to the subscription endpoint. On a
 * successful response it re-fetches the user's subscriptions into FrameworkActivity.SUBSCRIPTIONS.
 * The activity closes once the POST callback has run, whatever the outcome.
 */
package com.example.phramacomm.ctu.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.example.phramacomm.ctu.Adapters.CategoryNotificationAdapter;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.Models.AppStyleModel;
import com.example.phramacomm.ctu.Models.CategoriesModel;
import com.example.phramacomm.ctu.Models.ConnectionsModel;
import com.example.phramacomm.ctu.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Used for both the subscription POST and the refresh GET that follows it.
     */
    private ConnectionsModel connectionsModel;
    private ListView list_view;
    private Toolbar mToolbar;
    /**
     * Supplies the "email" and "vercode" values that go into every request URL built here.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Kept so the anonymous callbacks can pass this activity as the Context for their toasts.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        activity = this;
        connectionsModel = new ConnectionsModel(activity);
        sharedPreferences = getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);

        list_view = (ListView) findViewById(R.id.list_view);

        // The adapter works directly on the shared static category array, so the rows always
        // reflect CategoriesModel's current contents.
        CategoryNotificationAdapter adapter = new CategoryNotificationAdapter(activity, CategoriesModel.CATEGORY_ARRAY);
        list_view.setAdapter(adapter);

        handleToolbar();
    }

    private void handleToolbar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Color.parseColor throws IllegalArgumentException if the style string is not a valid
        // colour, which would abort onCreate.
        mToolbar.setBackgroundColor(Color.parseColor(AppStyleModel.toolbar_color));
        TextView toolbarText = (TextView) mToolbar.findViewById(R.id.toolbar_text);
        toolbarText.setText("Settings");
        toolbarText.setTextColor(Color.parseColor(AppStyleModel.toolbar_text_color));

        // The navigation arrow runs the same upload-and-close path as the back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handleBackPressed();
    }

    private void handleBackPressed(){

        JSONArray jsonArray = new JSONArray();

        // With no subscription object there is nothing to send, so the screen closes without a
        // request.
        if(CategoriesModel.CATEGORY_SUBSCRIPTIONS == null){
            finish();
        }
        else {
            Iterator<String> keys = CategoriesModel.CATEGORY_SUBSCRIPTIONS.keys();

            while (keys.hasNext()) {
                // Each key must be an integer string, because Integer.parseInt throws
                // NumberFormatException otherwise and nothing here catches it; for example, keys
                // "3" and "7" become the array [3,7].
                jsonArray.put(Integer.parseInt(keys.next()));
            }

            JSONObject data = new JSONObject();

            try {
                // Produces a body such as {"categoryids":[3,7]}; with no keys the array is sent
                // empty.
                data.put("categoryids", jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The URL joins the server address, port, service path and endpoint path, then appends
            // company, email and vercode as encoded query values; a missing preference yields an
            // empty value.
            String url = (getResources().getString(R.string.server_address)
                    + getResources().getString(R.string.server_port_new)
                    + getResources().getString(R.string.so_services)
                    + WebServiceUrls.putSubscription() + "company=" + Uri.encode(getResources().getString(R.string.company_name))
                    + "&email=" + Uri.encode(sharedPreferences.getString("email", ""))
                    + "&vercode=" + Uri.encode(sharedPreferences.getString("vercode", "")));

            // The request is asynchronous, so finish is deferred until this callback runs and the
            // screen stays open while the request is in flight.
            connectionsModel.POST(data, new ConnectionsModel.VolleyCallback(){

                @Override
                public void onSuccess(JSONObject result, VolleyError error) {

                    try {
                        // Success requires a non-null result whose "success" flag is true; a
                        // missing flag throws JSONException, which the catch below absorbs.
                        if(result != null && result.getBoolean("success")){
                            Toast.makeText(activity, "Settings updated", Toast.LENGTH_SHORT).show();

                            final String url = (getResources().getString(R.string.server_address)
                                    + getResources().getString(R.string.server_port_new)
                                    + getResources().getString(R.string.so_services)
                                    + WebServiceUrls.getSubscription() + "company=" + Uri.encode(getResources().getString(R.string.company_name))
                                    + "&email=" + Uri.encode(sharedPreferences.getString("email", ""))
                                    + "&vercode=" + Uri.encode(sharedPreferences.getString("vercode", "")));

                            // This refresh is only issued here; finish at the end of the outer
                            // callback runs straight after, so its response only updates the
                            // static field.
                            connectionsModel.GET(url, new ConnectionsModel.VolleyCallbackGET() {
                                @Override
                                public void onSuccess(String result, VolleyError error) {
                                    //Handle the result
                                    if (result != null) {
                                        try {
                                            JSONObject res = new JSONObject(result);
                                            JSONArray data = res.getJSONArray("data");
                                            FrameworkActivity.SUBSCRIPTIONS = data;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                        else {
                            // The failure branch shows the server's "message" only when the error
                            // carries a response body; a non-JSON body throws JSONException, and
                            // then no toast appears.
                            if (error != null && error.networkResponse != null) {
                                String err = new String(error.networkResponse.data);

                                JSONObject messageObject = new JSONObject(err);
                                Toast.makeText(activity, messageObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    catch(JSONException e){
                        e.printStackTrace();
                    }

                    // Reached after success, failure and parse errors alike, so the screen always
                    // closes once the POST completes.
                    finish();
                }
            }, url);
        }
    }

}
