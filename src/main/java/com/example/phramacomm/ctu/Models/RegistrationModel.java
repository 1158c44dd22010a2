/*
 * Fetches a registration form from the server and keeps its "data" object in the static REG_OBJ.
 * Later, REG_OBJ itself is posted back as the registration. One fetch variant hands the raw reply
 * to a callback, one rebuilds RegistrationActivity's view, and one rebuilds a RegisterFragment
 * inside IntroActivity. The two submit methods post REG_OBJ and then, on success, store the email
 * and mobile from it in shared preferences and choose the next screen. Because REG_OBJ is shared,
 * a fetch that stores it must succeed before either submit runs. The wallet methods post to a
 * separate service on plain worker threads, and getSHProfile reads the mobile number that the
 * submit methods stored.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.phramacomm.ctu.Activities.IntroActivity;
import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Activities.RegistrationActivity;
import com.example.phramacomm.ctu.Connections.Connection;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Fragments.RegisterFragment;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationModel {

    /**
     * Set only by getRegistrationForm and getRegistrationFormIntro, and read by both submit
     * methods as the request body and again in the success handlers. It is static, so every
     * instance and both flows share the last form fetched.
     */
    public static JSONObject REG_OBJ;
    private RegistrationActivity activity;
    /**
     * Read by registerForWallet as the national id value, so it must hold the id before that call.
     */
    public static String ID_NUMBER;

    public RegistrationModel(RegistrationActivity activity) {
        this.activity = activity;
    }

    /**
     * Static variant that leaves REG_OBJ untouched. On success it passes the raw reply and a null
     * error to the callback; on failure it passes a null reply and the error, and then shows a
     * toast. It takes ArticleListModel's callback type, not this class's VolleyCallback.
     */
    public static void getRegistrationFormCallBack(final Activity activity, String email, String verCode, final ArticleListModel.VolleyCallback callback) {
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(activity);

        // email and verCode are encoded as query values.
        final String url = activity.getResources().getString(R.string.server_address) + ":"
                + activity.getResources().getString(R.string.server_port)
                + activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.getRegistrationForm()
                + "company=" + WebServiceUrls.getCompanyName()
                + "&email=" + Uri.encode(email) + "&vercode=" + Uri.encode(verCode);
        Log.wtf("GET_REG_FORM_URL: ", url);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onSuccess(null, error);
                Toast.makeText(activity, "Unable to get Registration Form at this time, please try again later", Toast.LENGTH_LONG).show();
            }
        });
        // Sent once with no retry, timing out after FrameworkActivity.TIMEOUT_MS.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Uses the same URL as the static variant but parses the reply itself.
     */
    public void getRegistrationForm(String email, String verCode) {
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(activity);
        final String url = activity.getResources().getString(R.string.server_address) + ":"
                + activity.getResources().getString(R.string.server_port)
                + activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.getRegistrationForm()
                + "company=" + WebServiceUrls.getCompanyName()
                + "&email=" + Uri.encode(email) + "&vercode=" + Uri.encode(verCode);
        Log.wtf("GET_REG_FORM_URL: ", url);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.wtf("Registration data:", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data_obj = jsonObject.getJSONObject("data");
                            // REG_OBJ is replaced only after both parse steps succeed. If the
                            // reply is malformed or has no "data" key, the previous form stays in
                            // place and the view is not rebuilt.
                            REG_OBJ = data_obj;
                            activity.buildRegistrationView();
                        } catch (JSONException e) {
                            // Parse failures are only logged, so on this path the user gets no
                            // toast, unlike a failed request.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Unable to get Registration Form at this time, please try again later", Toast.LENGTH_LONG).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }


    /**
     * Resources come from the fragment, and the queue and toast use its host activity.
     */
    public void getRegistrationFormIntro(String email, String verCode, final RegisterFragment fragment) {
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(fragment.getActivity());
        // fragment.getResources() throws if the fragment is not attached to an activity, so this
        // must run while it is attached.
        final String url = fragment.getResources().getString(R.string.server_address) + ":"
                + fragment.getResources().getString(R.string.server_port)
                + fragment.getResources().getString(R.string.so_services)
                + WebServiceUrls.getRegistrationForm()
                + "company=" + WebServiceUrls.getCompanyName()
                + "&email=" + Uri.encode(email) + "&vercode=" + Uri.encode(verCode);
        Log.wtf("GET_REG_FORM_URL: ", url);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.wtf("Registration data:", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject data_obj = jsonObject.getJSONObject("data");
                            REG_OBJ = data_obj;
                            // Same ordering rule as the activity variant: the fragment's view is
                            // rebuilt only after REG_OBJ holds the new form.
                            fragment.buildRegistrationView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(fragment.getActivity(), "Unable to get Registration Form at this time, please try again later", Toast.LENGTH_LONG).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }


    /**
     * Assigned inside the success handlers each time they run rather than in the constructor, so
     * it stays null until a submit succeeds.
     */
    SharedPreferences sharedPreferences;

    /**
     * Posts REG_OBJ as the JSON body and ignores the reply's content. The "verified" flag in
     * REG_OBJ decides whether this counts as a profile update or a new registration.
     */
    public void submitRegistration(final ProgressBar progressBar) {
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(activity);
        final String url = activity.getResources().getString(R.string.server_address) + ":"
                + activity.getResources().getString(R.string.server_port)
                + activity.getResources().getString(R.string.so_services)
                + WebServiceUrls.submitRegistrationForm();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, REG_OBJ, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "verified" key throws here and jumps to the outer catch. No toast
                    // or navigation follows, but the progress bar is still hidden below.
                    if (REG_OBJ.getBoolean("verified")) {
                        // A profile update only closes the screen; nothing is written to
                        // preferences.
                        Toast.makeText(activity, "Profile successfully updated.", Toast.LENGTH_LONG).show();
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "Registration successful.", Toast.LENGTH_LONG).show();
                        // isMember is saved only when the company_name resource contains the
                        // second fixed name and not the first.
                        if (!(activity.getResources().getString(R.string.company_name)).contains("Northvale")) {
                            if (activity.getResources().getString(R.string.company_name).contains("Brightwell")) {
                                sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
                                sharedPreferences.edit().putBoolean("isMember", FrameworkActivity.isMember).apply();
                            }
                        }
                        // With no verification code pending, shouldVerify true just returns to the
                        // previous screen, and shouldVerify false opens LandingActivity first;
                        // either way this activity finishes. With a code pending, the dialog keeps
                        // the activity open.
                        if (RegistrationActivity.shouldWaitForVerCode) {
                            activity.showVerCodeDialog();
                        } else {
                            if (ShopModel.shouldVerify) {
                                activity.finish();
                            } else {
                                Intent mainIntent = new Intent(activity, LandingActivity.class);
                                activity.startActivity(mainIntent);
                                activity.finish();
                            }
                        }
                        if (!RegistrationActivity.shouldWaitForVerCode) activity.finish();

                        // finish() only schedules the close, so these writes still run after the
                        // screen is closing. The mobile saved here is the number getSHProfile
                        // later sends.
                        sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
                        try {
                            // Each key has its own try, so a missing "email" stops both writes
                            // that follow it.
                            sharedPreferences.edit().putString(FrameworkActivity.KEY_EMAIL, REG_OBJ.getString("email")).apply();
                            sharedPreferences.edit().putString(FrameworkActivity.MOBILE, REG_OBJ.getString("mobile")).apply();
                            sharedPreferences.edit().putString("new_co", "SET").apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after both branches and after a JSON failure, so the spinner is hidden on
                // every success reply.
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and connection failures carry no network response
                if (error.networkResponse != null) {
                    Log.wtf("POST REG ERROR: ", "" + new String(error.networkResponse.data));
                    JSONObject jsonObject;
                    try {
                        // The server's error body is expected to be JSON with a "message" field,
                        // shown as a toast. A body that is not JSON leaves only a logged stack
                        // trace.
                        jsonObject = new JSONObject(new String(error.networkResponse.data));
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Hidden whether or not the error carried a body.
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Declares the body as UTF-8 JSON.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        // One attempt only, so a POST that times out is not resent.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }

    /**
     * Fragment form of submitRegistration. It does not check "verified" and always treats the
     * reply as a new registration, then moves IntroActivity's shared pager on.
     */
    public void submitRegistrationFragment(final ProgressBar progressBar, final RegisterFragment fragment) {
        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(fragment.getActivity());
        final String url = fragment.getResources().getString(R.string.server_address) + ":"
                + fragment.getResources().getString(R.string.server_port)
                + fragment.getResources().getString(R.string.so_services)
                + WebServiceUrls.submitRegistrationForm();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, REG_OBJ, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Toast.makeText(fragment.getActivity(), "Registration successful.", Toast.LENGTH_LONG).show();
                if (!(fragment.getResources().getString(R.string.company_name)).contains("Northvale")) {
                    if (fragment.getResources().getString(R.string.company_name).contains("Brightwell")) {
                        // getActivity() returns null if the fragment has been detached by the time
                        // the reply arrives, so these handlers rely on it still being attached.
                        sharedPreferences = fragment.getActivity().getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean("isMember", FrameworkActivity.isMember).apply();
                        sharedPreferences.edit().putString("SET", "new_co").apply();
                    }
                }
                sharedPreferences = fragment.getActivity().getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
                try {
                    sharedPreferences.edit().putString(FrameworkActivity.KEY_EMAIL, REG_OBJ.getString("email")).apply();
                    sharedPreferences.edit().putString(FrameworkActivity.MOBILE, REG_OBJ.getString("mobile")).apply();
                    sharedPreferences.edit().putString("new_co", "SET").apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only on success; on an error reply the pager stays where it is.
                IntroActivity.intro_pager.setCurrentItem(1);

                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and connection failures carry no network response
                if (error.networkResponse != null) {
                    Log.wtf("POST REG ERROR: ", "" + new String(error.networkResponse.data));
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(new String(error.networkResponse.data));
                        Toast.makeText(fragment.getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjReq);
    }


    /**
     * Builds a "register" request for the wallet service from the credentials in FrameworkActivity
     * and the firstname, surname, mobile and email in data, plus ID_NUMBER, then posts it on a new
     * thread. Whatever the result code, getSHProfile is started afterwards.
     */
    public static void registerForWallet(JSONObject data, final Activity activity) {
        // Kept final so the worker thread can mark the wallet as registered.
        final SharedPreferences sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        JSONObject user_obj = new JSONObject();
        try {
            user_obj.put("user", FrameworkActivity.SH_USER);
            user_obj.put("password", FrameworkActivity.SH_PASSWORD);
            user_obj.put("action", "register");
            JSONObject data_obj = new JSONObject();
            data_obj.put("firstname", data.getString("firstname"));
            data_obj.put("surname", data.getString("surname"));
            // The initials are the first letter of firstname, so "Anna" gives "A". An empty
            // firstname throws StringIndexOutOfBoundsException, which this catch does not handle.
            data_obj.put("initials", String.valueOf(data.getString("firstname").charAt(0)));
            data_obj.put("id", ID_NUMBER);
            data_obj.put("type_id", "national_id");
            data_obj.put("vat_number", "");
            // The same mobile value fills both phone fields.
            data_obj.put("tel1", data.getString("mobile"));
            data_obj.put("cell", data.getString("mobile"));
            data_obj.put("fax", "");
            data_obj.put("email", data.getString("email"));
            data_obj.put("street_addr", "");
            data_obj.put("post_addr", "");
            data_obj.put("agent_id", "2");
            data_obj.put("deposit_fee_perc", "0");
            user_obj.put("data", data_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String url = activity.getResources().getString(R.string.sh_wallet_service);
        // Copied to a final local so the anonymous Runnable can capture it.
        final JSONObject objectToPostFinal = user_obj;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Connection connection = new Connection();
                String result = connection.doHttpPost(url, objectToPostFinal);
                try {
                    JSONObject returnedObject = new JSONObject(result);
                    Log.wtf("SH Register RESult: ", result + "");
                    // An "error" of 0 means success; any other value skips the preference flag and
                    // only fetches the profile.
                    if (returnedObject.getInt("error") == 0) {
                        // Uses FrameworkActivity.ACTIVE_ACTIVITY, not the activity passed in, as
                        // the context for the profile fetch.
                        getSHProfile(FrameworkActivity.ACTIVE_ACTIVITY);
                        sharedPreferences.edit().putString("sh_registered", "yes").commit();
                        // Only the wallet registration screen, matched by simple class name in any
                        // letter case, is closed here; other callers stay open.
                        if (activity.getClass().getSimpleName().equalsIgnoreCase("RegisterWalletActivity")) {

                            // Toasts and finish() must run on the main thread, and this code is on
                            // the worker thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "Registration successfull", Toast.LENGTH_SHORT).show();
                                    activity.finish();
                                }
                            });
                            getSHProfile(FrameworkActivity.ACTIVE_ACTIVITY);
                        }
                    } else {
                        getSHProfile(FrameworkActivity.ACTIVE_ACTIVITY);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }


    /**
     * Builds a "getProfile" request keyed by the stored mobile number and posts it on a new
     * thread. On success it sets CAN_GET_BALANCE and calls LandingActivity.changeWalletFunction
     * from that worker thread.
     */
    public static void getSHProfile(Activity activity) {
        final String url = activity.getResources().getString(R.string.sh_wallet_service);
        JSONObject user_obj = new JSONObject();
        final SharedPreferences sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        try {
            user_obj.put("user", FrameworkActivity.SH_USER);
            user_obj.put("password", FrameworkActivity.SH_PASSWORD);
            user_obj.put("action", "getProfile");
            JSONObject data_obj = new JSONObject();
            String mobile = (sharedPreferences.getString(FrameworkActivity.MOBILE, ""));
            // A leading 0 is replaced with 27, so "0123456789" becomes "27123456789". A leading
            // "+27" loses only the plus, so "+27123456789" becomes "27123456789". Any other value,
            // including an empty one, is sent unchanged.
            if (mobile.startsWith("0")) {
                mobile = "27" + sharedPreferences.getString(FrameworkActivity.MOBILE, "").substring(1);
            }else if (mobile.startsWith("+27")) {
                mobile = "" + sharedPreferences.getString(FrameworkActivity.MOBILE, "").substring(1);
            }
            data_obj.put("msisdn", mobile);
            user_obj.put("data", data_obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JSONObject objectToPostFinal = user_obj;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Connection connection = new Connection();
                String result = connection.doHttpPost(url, objectToPostFinal);
                try {
                    // Only an "error" of 0 changes state; a non-zero code or an unparsable result
                    // leaves CAN_GET_BALANCE as it was.
                    if (new JSONObject(result).getInt("error") == 0) {
                        FrameworkActivity.CAN_GET_BALANCE = true;
                        LandingActivity.changeWalletFunction();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
        thread.start();
    }

    /**
     * Only one of the two arguments is meant to be set: the reply on success or the error on
     * failure.
     */
    public interface VolleyCallback {
        void onSuccess(String response, VolleyError error);
    }
}
