/*
 * Wallet calls for balance info, history, voucher redemption and purchase. Each method reads the
 * email and vercode from preferences, builds a GET URL on the shared server base with company,
 * email and vercode parameters plus its own, and makes one attempt within the framework timeout.
 * Results reach the caller through VolleyCallback.onSuccess: a success gives the raw response
 * string with a null error, and a failure gives a null string with the VolleyError. submitPurchase
 * also reads consumerId and walletId from the static WALLET_DATA, which no method in this class
 * sets.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletModel {

    /**
     * Static wallet JSON shared across instances; submitPurchase reads its "consumerId" and
     * "walletId" keys.
     */
    public static JSONObject WALLET_DATA;

    /**
     * The response string is passed on unparsed.
     */
    public void getWalletInfo(final Activity activity, final VolleyCallback callback)
    {

        SharedPreferences sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        // The keys are the literals "email" and "vercode", and "na" is sent when a key is missing.
        String email = sharedPreferences.getString("email", "na");
        String verCode = sharedPreferences.getString("vercode", "na");

        RequestQueue queue = Volley.newRequestQueue(activity);
        // The company name is appended unencoded, while email and vercode go through Uri.encode.
        String url = activity.getResources().getString(R.string.server_address) + ":"
                + activity.getResources().getString(R.string.server_port)
                + activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.getWalletInfo()
                + "company=" + WebServiceUrls.getCompanyName()
                + "&email=" + Uri.encode(email)
                + "&vercode=" + Uri.encode(verCode);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Success and failure share onSuccess, so the caller tells them apart by which
                    // argument is null.
                    callback.onSuccess(response, null);
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Here result is null and error is set.
                    callback.onSuccess(null, error);
                }
            });
        // Zero retries, so a timed-out request is not resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        queue.add(stringRequest);
    }



    /**
     * Built the same way as getWalletInfo but with the report path.
     */
    public void getWalletHistory(final Activity activity, final VolleyCallback callback)
    {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        String email = sharedPreferences.getString("email", "na");
        String verCode = sharedPreferences.getString("vercode", "na");

        RequestQueue queue = Volley.newRequestQueue(activity);
        String url = activity.getResources().getString(R.string.server_address) + ":"
                + activity.getResources().getString(R.string.server_port)
                + activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.getWalletReport()
                + "company=" + WebServiceUrls.getCompanyName()
                + "&email=" + Uri.encode(email)
                + "&vercode=" + Uri.encode(verCode);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response, null);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onSuccess(null, error);
                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        queue.add(stringRequest);
    }

    /**
     * The voucher id is percent-encoded and sent as voucherId.
     */
    public void claimVoucher(final Activity activity, final VolleyCallback callback, String voucher)
    {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        String email = sharedPreferences.getString("email", "na");
        String verCode = sharedPreferences.getString("vercode", "na");

        RequestQueue queue = Volley.newRequestQueue(activity);
        String url = activity.getResources().getString(R.string.server_address) + ":"
                + activity.getResources().getString(R.string.server_port)
                + activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.redeemVoucher()
                + "company=" + WebServiceUrls.getCompanyName()
                + "&email=" + Uri.encode(email)
                + "&vercode=" + Uri.encode(verCode)
                + "&voucherId=" + Uri.encode(voucher);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response, null);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onSuccess(null, error);
                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        queue.add(stringRequest);
    }

    /**
     * Adds the point-of-sale id, the amount, and the consumer and wallet ids taken from
     * WALLET_DATA to the usual parameters.
     */
    public void submitPurchase(final Activity activity, final VolleyCallback callback, String posId, double amount)
    {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        String email = sharedPreferences.getString("email", "na");
        String verCode = sharedPreferences.getString("vercode", "na");

        RequestQueue queue = Volley.newRequestQueue(activity);
        String url = null;
        try
        {
            // The amount is appended with Java's locale-independent double text and is not
            // encoded, so 12.5 becomes "12.5" and 100 becomes "100.0".
            url = activity.getResources().getString(R.string.server_address) + ":"
                    + activity.getResources().getString(R.string.server_port)
                    + activity.getResources().getString(R.string.so_services)
                    + WebServiceUrls.purchaseItem()
                    + "company=" + WebServiceUrls.getCompanyName()
                    + "&email=" + Uri.encode(email)
                    + "&vercode=" + Uri.encode(verCode)
                    + "&posId=" + Uri.encode(posId)
                    + "&amount=" + amount
                    + "&consumerid=" + Uri.encode(WALLET_DATA.getString("consumerId"))
                    + "&walletid=" + Uri.encode(WALLET_DATA.getString("walletId"));
        }
        catch (JSONException e)
        {
            // Reached when WALLET_DATA lacks either key; url then keeps its null initial value.
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response, null);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onSuccess(null, error);
                    }
                });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

// Adding request to request queue
        queue.add(stringRequest);
    }






    /**
     * One method for both outcomes: success gives (response, null) and failure gives (null,
     * error).
     */
    public interface VolleyCallback{
        void onSuccess(String result, VolleyError error);
    }
}
