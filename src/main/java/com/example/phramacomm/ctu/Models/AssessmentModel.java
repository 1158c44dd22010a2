/*
 * Loads one assessment's details from the server into shared static JSON fields and later posts
 * the user's answers back. getAssessmentDetail sends a GET built from SELECTED_ASSESSMENT's
 * "formId" and the stored verification code and email, keeps the response's "data" object in
 * ASSESSMENT_DETAIL and asks the activity to build its view. submitAssessmentDetail then walks
 * that object's questions and reads the checked radio button from each matching entry of
 * ASSESSMENT_SELECTED_ANSWERS. It writes the chosen value id into the question and POSTs the whole
 * object. Both static fields must be filled before submitting.
 */
package com.example.phramacomm.ctu.Models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.example.phramacomm.ctu.Activities.AssessmentActivity;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentModel {

    /**
     * Source of the request queue, resources and UI callbacks for getAssessmentDetail; the
     * constructor accepts null here.
     */
    private AssessmentActivity activity;

    /**
     * Static so that several screens share one assessment; SELECTED_ASSESSMENT must hold "formId"
     * before getAssessmentDetail runs.
     */
    public static JSONObject ASSESSMENT_DETAIL, SELECTED_ASSESSMENT;
    /**
     * Each ASSESSMENT_SELECTED_ANSWERS entry is read for an "id" matching a question and an "rg"
     * holding that question's RadioGroup view.
     */
    public static JSONArray ASSESSMENTS_ARRAY, ASSESSMENT_SELECTED_ANSWERS;

    /**
     * Stays null when the constructor gets a null activity; submitAssessmentDetail reloads it from
     * the summary activity.
     */
    SharedPreferences sharedPreferences;


    public AssessmentModel(AssessmentActivity activity) {
        this.activity = activity;
        if (activity != null) {
            sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);
        }
    }

    /**
     * Needs a non-null activity and preferences. On success it fills ASSESSMENT_DETAIL and calls
     * activity.buildView; on a network error it closes the activity.
     */
    public void getAssessmentDetail() {
        String assessment_id = "";
        try {
            // If "formId" is missing, the exception is only logged and the request still goes out
            // with an empty id.
            assessment_id = SELECTED_ASSESSMENT.getString("formId");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        RequestQueue queue = Volley.newRequestQueue(activity);
        // The URL is address + ":" + port + services path + query; missing preference keys are
        // sent as "na".
        String url = activity.getResources().getString(R.string.server_address) +
                ":" + activity.getResources().getString(R.string.server_port) +
                activity.getResources().getString(R.string.so_services) +
                WebServiceUrls.assessmentGetReq(assessment_id, sharedPreferences.getString(FrameworkActivity.KEY_VERCODE, "na"), sharedPreferences.getString(FrameworkActivity.KEY_EMAIL, "na"));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.wtf("Assessment Details: ", response);
                        try {
                            // Only the "data" object is kept. If parsing fails, ASSESSMENT_DETAIL
                            // keeps its previous value and buildView is not called.
                            ASSESSMENT_DETAIL = (new JSONObject(response)).getJSONObject("data");
                            activity.buildView();

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network failure, including a timeout, shows a message and closes the screen.
                Toast.makeText(activity, "Unable to get assessment at this time, please try again later", Toast.LENGTH_LONG).show();
                activity.finish();
            }
        });

        // Zero retries means one attempt bounded by FrameworkActivity.TIMEOUT_MS.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }


    /**
     * Posts ASSESSMENT_DETAIL with the chosen answers; progressBar is hidden only on failure, and
     * success finishes summaryActivity.
     */
    public void submitAssessmentDetail(final ProgressBar progressBar, final Activity summaryActivity) {
        RequestQueue queue = Volley.newRequestQueue(summaryActivity);

        String url = summaryActivity.getResources().getString(R.string.server_address) +
                ":" + summaryActivity.getResources().getString(R.string.server_port) +
                summaryActivity.getResources().getString(R.string.so_services) +
                WebServiceUrls.submitAssessment();

        // Copy the checked radio answer of each question into its "answerIds"
        try {
            // Questions are changed in place, so the POST body below carries the answers written
            // here.
            JSONArray valuesArray = ASSESSMENT_DETAIL.getJSONArray("questions");
            for (int i = 0; i < valuesArray.length(); i++) {
                JSONObject item = valuesArray.getJSONObject(i);
                JSONArray values = item.getJSONArray("values");
                String itemId = item.getString("id");
                // Each question is compared with every selected-answer entry, case-insensitively
                // by id.
                for (int k = 0; k < ASSESSMENT_SELECTED_ANSWERS.length(); k++) {
                    JSONObject selectedAns = ASSESSMENT_SELECTED_ANSWERS.getJSONObject(k);
                    if (selectedAns.getString("id").equalsIgnoreCase(itemId)) {
                        // The JSON entry stores a live view object, so get returns it as Object
                        // and it is cast back.
                        RadioGroup radioGroup = (RadioGroup) selectedAns.get("rg");
                        int count = radioGroup.getChildCount();
                        ArrayList<RadioButton> listOfRadioButtons = new ArrayList<RadioButton>();
                        for (int m = 0; m < count; m++) {
                            View child = radioGroup.getChildAt(m);
                            // Children that are not RadioButtons are skipped.
                            if (child instanceof RadioButton) {
                                RadioButton radioButton = (RadioButton) child;
                                listOfRadioButtons.add((RadioButton) child);
                                if (radioButton.isChecked()) {
                                    for (int p = 0; p < values.length(); p++) {
                                        JSONObject valuesObj = values.getJSONObject(p);
                                        // Answers are matched by the button's displayed text. For
                                        // example, a checked button "Yes" against value
                                        // {"id":"7","answer":"yes"} sets answerIds to ["7"]. Each
                                        // match replaces the array, so the last matching value
                                        // wins.
                                        if (valuesObj.getString("answer").equalsIgnoreCase(radioButton.getText().toString())) {
                                            JSONArray selectedAnswers = new JSONArray();
                                            selectedAnswers.put(valuesObj.getString("id"));
                                            item.put("answerIds", selectedAnswers);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Loaded from summaryActivity so this path works even when the constructor got a null
        // activity.
        sharedPreferences = summaryActivity.getSharedPreferences(FrameworkActivity.preferences, Context.MODE_PRIVATE);

        Log.wtf("ASSESSMENT_DETAIL: ", "" + ASSESSMENT_DETAIL);

        try {
            // The verification code goes on the top-level body next to the questions.
            ASSESSMENT_DETAIL.put("verificationCode", sharedPreferences.getString(FrameworkActivity.KEY_VERCODE, "na"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                ASSESSMENT_DETAIL,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.wtf("Submit assessment: ", "" + response);
                        Toast.makeText(summaryActivity, "Assessment successfully submitted", Toast.LENGTH_LONG).show();
                        summaryActivity.finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null on timeouts or lost connections; then only the progress
                // bar is hidden. A server body is expected to be JSON with a "message".
                if (error.networkResponse != null) {
                    Log.wtf("POST ASSESSMENT ERROR: ", "" + new String(error.networkResponse.data));
                    try {
                        JSONObject response = new JSONObject(new String(error.networkResponse.data));
                        Toast.makeText(summaryActivity, response.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };

        // Same single attempt as the GET.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                FrameworkActivity.TIMEOUT_MS,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjReq);
    }


}
