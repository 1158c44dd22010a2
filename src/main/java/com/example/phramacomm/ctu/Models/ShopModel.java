/*
 * Sends the cart held in the static CART_ITEMS array to two servers. submitPaymentRequest totals
 * the cart, signs the gateway fields with a SHA-1 hash from makeSHA1Hash and posts them.
 * submitShop posts the stored email with each item's quantity and productId to the app's own order
 * service. Each call builds a new Volley queue and makes a single attempt within the framework
 * timeout. CART_ITEMS is replaced with an empty array only after an order succeeds. shouldVerify
 * is raised when the order server says the user was not found, just before registration is opened.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Activities.CheckoutActivity;
import com.example.phramacomm.ctu.Activities.RegistrationActivity;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopModel {

    /**
     * Opened once in the constructor from the framework's private preference file; submitShop
     * reads the user's email from it.
     */
    SharedPreferences sharedPreferences;

    /**
     * Context for every Volley queue, resource lookup, toast and intent made here, held for the
     * object's whole life.
     */
    Activity activity;
    /**
     * Static, so all instances share one cart. submitPaymentRequest reads "quantity" as an int and
     * "price" as a double from each element, and submitShop reads "quantity" and "productId".
     */
    public static JSONArray CART_ITEMS = new JSONArray();
    /**
     * Set to true only in submitShop's error handler when the server message contains "not found";
     * nothing in this class resets it.
     */
    public static boolean shouldVerify = false;

    public ShopModel(Activity activity) {
        this.activity = activity;
        // MODE_PRIVATE keeps the preference file readable only by this app.
        this.sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences,Activity.MODE_PRIVATE);
    }

    /**
     * Totals the cart, hashes the fields with that total and posts the payment request. The
     * callback runs only on success, with a null error. Failures are only printed, so the caller
     * hears nothing on error.
     */
    public void submitPaymentRequest(final VolleyCallback callback) {
        double totalPrice = 0;
        // An element missing a field, or holding a non-numeric value, throws and is skipped while
        // the rest still count; an empty cart gives 0. For example, quantity 2 at price 12.50 adds
        // 25.0.
        for (int i = 0; i < CART_ITEMS.length(); i++) {
            try
            {
                JSONObject cartItem = CART_ITEMS.getJSONObject(i);
                int qty = cartItem.getInt("quantity");
                double price = cartItem.getDouble("price");
                double itemTotal = qty * price;
                totalPrice += itemTotal;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Rounded half up to whole cents. For example, 2 × 12.50 + 1 × 3.25 = 28.25 stays 28.25.
        totalPrice = Math.round(totalPrice * 100) / 100.0;
        // The hash input joins the same values that go in the body below, in the same order and
        // with no separators. The reference "EAIPAY123" is added as two pieces, once for each
        // reference field, and "true" matches IsTest. Any change to a body value needs the same
        // change here so the two stay consistent.
        String stringToHash = "";
        stringToHash += "YOUR_SITE_CODE";
        stringToHash += "ZA";
        stringToHash += "ZAR";
        // Locale.US always gives '.' as the decimal mark and exactly two decimals, so 28.25
        // becomes "28.25" and 5 becomes "5.00", whatever the device locale.
        stringToHash += String.format(Locale.US, "%.2f", totalPrice);
        stringToHash += "EAI";
        stringToHash += "PAY123";
        stringToHash += "EAI";
        stringToHash += "PAY123";
        stringToHash += "http://demo.i-pay.co.za/cancel.aspx";
        stringToHash += "http://demo.i-pay.co.za/error.aspx";
        stringToHash += "http://demo.i-pay.co.za/success.aspx";
        stringToHash += "http://demo.i-pay.co.za/notify.aspx";
        stringToHash += "true";

        // If hashing throws, HashCheck is sent with this empty initial value.
        String hashString = "";
        try {
            hashString = makeSHA1Hash(stringToHash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JSONObject submitObject = new JSONObject();
        try
        {
            submitObject.put("SiteCode", "YOUR_SITE_CODE");
            submitObject.put("CountryCode", "ZA");
            submitObject.put("CurrencyCode", "ZAR");
            // Amount goes in as the rounded double, while the hash uses the fixed two-decimal text
            // built above.
            submitObject.put("Amount", totalPrice);
            submitObject.put("TransactionReference", "EAIPAY123");
            submitObject.put("BankReference", "EAIPAY123");
            submitObject.put("CancelUrl", "http://demo.i-pay.co.za/cancel.aspx");
            submitObject.put("ErrorUrl", "http://demo.i-pay.co.za/error.aspx");
            submitObject.put("SuccessUrl", "http://demo.i-pay.co.za/success.aspx");
            submitObject.put("NotifyUrl", "http://demo.i-pay.co.za/notify.aspx");
            submitObject.put("IsTest", true);
            submitObject.put("HashCheck", hashString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // A new queue is built on every call instead of reusing a shared one.
        RequestQueue queue = Volley.newRequestQueue(activity);
        String url = "https://i-pay.co.za/api/MerchantApiV1/PostPaymentRequest\n";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, submitObject,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The gateway's parsed JSON reply is passed on with a null error.
                    callback.onSuccess(response, null);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // No response body on timeouts or connection failures
                    if (error.networkResponse == null) return;
                    try
                    {
                        // The error body bytes are decoded with the platform default charset and
                        // parsed. A body that is not JSON throws and is only printed.
                        JSONObject errorBody = new JSONObject(new String(error.networkResponse.data));
                        System.out.println("Error: " + errorBody);
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The API key travels as a header, not in the signed body.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("ApiKey", "YOUR_API_KEY");
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json; charset=utf-8");
                return headers;
            }
        };
        // With zero retries each payment POST is tried once and never resent, so the backoff
        // multiplier has no effect.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }


    /**
     * Shows the progress bar and posts {email, comment, company, productList} to the order
     * service. On success it thanks the user, empties the cart and finishes the checkout screen.
     * On a failure with a body, a "not found" message opens registration and any other message is
     * shown as a toast. A null progressBar is allowed.
     */
    public void submitShop(final ProgressBar progressBar)
    {
// PREPARE SHOP DATA FOR SUBMISSION -------------------------------------------------------------
        final JSONObject shop_data = new JSONObject();
        final JSONArray productList = new JSONArray();
        // Defaults to "na" when no email is stored; the same value goes into both the body and the
        // URL.
        final String email = this.sharedPreferences.getString(FrameworkActivity.KEY_EMAIL,"na");
        try
        {
            shop_data.put("email",email);
            shop_data.put("comment","");
            shop_data.put("company",WebServiceUrls.getCompanyName());
            // Only quantity and productId are copied, keeping their stored JSON types. If an item
            // lacks either key, the loop stops and productList is never put into shop_data.
            for (int i = 0; i < CART_ITEMS.length(); i++)
            {
                JSONObject shop_item = CART_ITEMS.getJSONObject(i);
                JSONObject newItem = new JSONObject();
                newItem.put("quantity",shop_item.get("quantity"));
                newItem.put("productId",shop_item.get("productId"));
                productList.put(newItem);
            }
            shop_data.put("productList",productList);
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

// SEND DATA TO SERVER SYNC ---------------------------------------------------------------------
        if(progressBar != null)progressBar.setVisibility(View.VISIBLE);

        RequestQueue queue = Volley.newRequestQueue(activity);
        // The URL is the server address, ":", the port, the services path, then the shop path
        // built from the email.
        String url = activity.getResources().getString(R.string.server_address)+":"
                +activity.getResources().getString(R.string.server_port)
                +activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.submitShopRequest(email);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, shop_data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.wtf("Shop Submit Response: ",""+response);
                        Toast.makeText(activity, "Thank you for your purchase. You will receive your order details via email", Toast.LENGTH_LONG).show();
                        // The cart is replaced with a new empty array rather than emptied in
                        // place, so any reference taken earlier still sees the old items.
                        CART_ITEMS = new JSONArray();
                        // The checkout screen is found through CheckoutActivity's static activity
                        // field, not through this model's activity.
                        CheckoutActivity.activity.finish();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No response body on timeouts or connection failures
                        if (error.networkResponse != null)
                        {
                            Log.wtf("POST SHOP ERROR: ",""+new String(error.networkResponse.data));
                            try
                            {
                                JSONObject response = new JSONObject(new String(error.networkResponse.data));
                                // The match is a case-sensitive substring test. A body with no
                                // "message" key throws and is only printed, so no toast appears.
                                if(response.getString("message").contains("not found"))
                                {
                                    // The flag is set before the registration intent starts.
                                    ShopModel.shouldVerify = true;
                                    Intent intent = new Intent(activity, RegistrationActivity.class);
                                    activity.startActivity(intent);
                                }
                                else
                                {
                                    Toast.makeText(activity, response.getString("message"), Toast.LENGTH_LONG).show();
                                }

                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        // Hidden on every error, whether or not a body came back; the success path
                        // finishes the checkout screen instead.
                        if(progressBar != null)progressBar.setVisibility(View.GONE);
                        error.printStackTrace();
                    }
                }){

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Adding request to request queue
        queue.add(jsonObjReq);
    }


    public String makeSHA1Hash(String input)
            throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        // A fresh digest instance per call, so reset() starts from a state that is already clean.
        MessageDigest md = MessageDigest.getInstance("SHA1");
        md.reset();
        // UTF-8 gives the same bytes on every device, so the same input always yields the same
        // hash.
        byte[] buffer = input.getBytes("UTF-8");
        md.update(buffer);
        byte[] digest = md.digest();

        String hexStr = "";
        for (int i = 0; i < digest.length; i++) {
            // Masking gives 0 to 255, and adding 0x100 gives a three-digit hex value from "100" to
            // "1ff". Dropping the first digit keeps leading zeros: byte 0x0a becomes 266, then
            // "10a", then "0a". The 20-byte SHA-1 digest yields 40 lowercase hex characters.
            hexStr +=  Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return hexStr;
    }


    /**
     * Called here only on success, with the gateway reply and a null error.
     */
    public interface VolleyCallback{
        void onSuccess(JSONObject result, VolleyError error);
    }
}
