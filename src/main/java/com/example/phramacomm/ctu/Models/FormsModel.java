/*
 * Fetches one form from the server and later submits it, using Volley requests whose URLs are
 * built from the server address, port and service path resources. getFormContent stores the
 * reply's 'data' object in the static FORM_DATA and asks the activity to build its view.
 * submitForm adds the stored email and verification code to that same object and posts it to a
 * verify endpoint, whose 'data' string becomes the client id. If FileChooser.ATTACHMENT_MAP has
 * entries, the DoUpload task sends the files first and calls callSubmitForm only on a successful
 * upload reply; otherwise callSubmitForm runs at once. getFormContent must therefore have filled
 * FORM_DATA before submitForm is called.
 */
package com.example.phramacomm.ctu.Models;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.example.phramacomm.ctu.Activities.FormsActivity;
import com.example.phramacomm.ctu.Connections.WebServiceUrls;
import com.example.phramacomm.ctu.Framwork.FileChooser;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormsModel {

    /**
     * FORM_DATA holds the 'data' object of the last fetched form and is also the POST body on
     * submit, so submitForm changes the same object that the form view was built from.
     */
    public static JSONObject FORM_DATA, SELECTED_FORM;
    private FormsActivity activity;
    /**
     * Opened in the constructor; supplies the email and verification code for every request in
     * this class.
     */
    SharedPreferences sharedPreferences;
    /**
     * Client id taken from the verify reply in submitForm's listener and read later by
     * DoUpload.onPostExecute; it is set before the upload task is started.
     */
    private String clientIdString;
    /**
     * The progress bar passed to submitForm, kept so DoUpload can hand it on to callSubmitForm
     * after the upload.
     */
    private ProgressBar myProgressBar;

    public FormsModel(FormsActivity activity) {
        this.activity = activity;
        sharedPreferences = activity.getSharedPreferences(FrameworkActivity.preferences, activity.MODE_PRIVATE);
    }

    /**
     * Asks for the form with id formId by GET. Email and verification code come from preferences,
     * URL-encoded, with an empty string when absent; formId is appended as given. On a reply,
     * FORM_DATA becomes its 'data' object and buildFormView is called even when parsing failed, in
     * which case FORM_DATA keeps its earlier value. A network error only shows a toast.
     */
    public void getFormContent(String formId) {
        RequestQueue requestQueue = Volley.newRequestQueue(activity);

        // The path from WebServiceUrls.getFormForId() is followed directly by 'company=', with no
        // separator added here.
        String getFormUrl = activity.getResources().getString(R.string.server_address)+":"
                        +activity.getResources().getString(R.string.server_port)
                        +activity.getResources().getString(R.string.so_services)
                        + WebServiceUrls.getFormForId()
                        + "company=" + WebServiceUrls.getCompanyName()
                        + "&email=" + Uri.encode(sharedPreferences.getString(FrameworkActivity.KEY_EMAIL, ""))
                        + "&vercode=" + Uri.encode(sharedPreferences.getString(FrameworkActivity.KEY_VERCODE, ""))
                        + "&formid=" + formId;
        // the verification code is left out of the log
        Log.wtf("GET_FORM_URL: ", getFormUrl.substring(0, getFormUrl.indexOf("&vercode=")) + "&formid=" + formId);
        // Volley delivers this listener on the main thread, so buildFormView runs there.
        com.android.volley.toolbox.StringRequest getFormStringRequest = new com.android.volley.toolbox.StringRequest(
                Request.Method.GET, getFormUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.wtf("Form data: ", response);
                        try {
                            FORM_DATA = new JSONObject(response).getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        activity.buildFormView();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(activity, "Unable to get form at this time, please try again later", Toast.LENGTH_LONG).show();
            }
        });
        // Timeout FrameworkActivity.TIMEOUT_MS with zero retries, so a timed-out GET goes to the
        // error listener once instead of being resent.
        getFormStringRequest.setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(getFormStringRequest);
    }

    /**
     * Posts FORM_DATA as JSON to the verify URL and shows progressBar until a result is known.
     * FORM_DATA must be non-null here, which means getFormContent has already succeeded.
     */
    public void submitForm(final ProgressBar progressBar, String articleId, boolean isArticle) {
        try {
            // On Android's org.json, putting a null value removes the key, so a missing preference
            // sends no 'email' or 'verificationCode' field rather than a null one.
            FORM_DATA.put("email", sharedPreferences.getString(FrameworkActivity.KEY_EMAIL, null));
            FORM_DATA.put("verificationCode", sharedPreferences.getString(FrameworkActivity.KEY_VERCODE, null));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored so that DoUpload.onPostExecute can pass the same bar on to callSubmitForm.
        myProgressBar = progressBar;
        progressBar.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        String url;
        // For an article, '&articleid=' plus articleId is appended, so the verify path is followed
        // by further query parameters in that case.
        if(isArticle){
            url = activity.getResources().getString(R.string.server_address)+":"
                    +activity.getResources().getString(R.string.server_port)
                    +activity.getResources().getString(R.string.so_services)
                    +WebServiceUrls.verifyFormUrl() + "&articleid="+articleId;
        } else {
            url = activity.getResources().getString(R.string.server_address)+":"
                    +activity.getResources().getString(R.string.server_port)
                    +activity.getResources().getString(R.string.so_services)
                    +WebServiceUrls.verifyFormUrl();
        }


        // The body is FORM_DATA as it stands when the request is built, including the two fields
        // added above.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, FORM_DATA, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.wtf("Form verify response: ", ""+response);
                try {
                    // If the reply has no 'data' string, clientIdString keeps its earlier value
                    // (null on a new model); with no attachments the getString below throws as
                    // well, and no submit request is sent.
                    clientIdString = response.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With attachments present the upload task runs first and submits afterwards;
                // otherwise submission goes straight to callSubmitForm with the same 'data'
                // string.
                if(FileChooser.ATTACHMENT_MAP.size() > 0){
                    new DoUpload().execute();
                } else {
                    try {
                        callSubmitForm(response.getString("data"), progressBar);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // When the server sent a body, it is parsed as JSON and its 'message' is shown; a
                // body that is not JSON or has no 'message' is only logged. The progress bar is
                // hidden in every error case.
                if(error.networkResponse != null && error.networkResponse.data != null){
                    Log.wtf("POST REG ERROR: ", "" + new String(error.networkResponse.data));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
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
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Zero retries, so a timed-out POST is not sent a second time.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjReq);
    }

    /**
     * Last step of a submit: a GET to the submit URL with the company name and clientId. A reply
     * whose 'success' is true finishes the activity, hides the bar and shows a confirmation. A
     * false or unparsable reply shows only the error toast and leaves the bar as it is. A network
     * error hides the bar and shows the server's 'message' when the body is JSON.
     */
    private void callSubmitForm(String clientId, final ProgressBar progressBar){
        RequestQueue requestQueue = Volley.newRequestQueue(activity);
        String url = activity.getResources().getString(R.string.server_address)+":"
                +activity.getResources().getString(R.string.server_port)
                +activity.getResources().getString(R.string.so_services)
                +WebServiceUrls.submitFormUrl() + "company="+WebServiceUrls.getCompanyName() + "&clientid="+clientId;


        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(
                Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.wtf("Submit form: ", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            if(success){
                                activity.finish();
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(activity, "Form submitted successfully", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(activity, activity.getResources().getString(R.string.error_submit_form), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, activity.getResources().getString(R.string.error_submit_form), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Log.wtf("Error submitting form: ", error.getLocalizedMessage());
                if(error.networkResponse != null && error.networkResponse.data != null){
                    try {
                        JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                        Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Uploads each pending file as a raw POST body to the form's upload URL, one connection per
     * file. A failure is logged for that file and the loop goes on to the next. Only the last
     * response read is returned, so onPostExecute judges the whole upload from it, or null once a
     * file failed.
     */
    private class DoUpload extends AsyncTask<String, Void, String> {
        /**
         * Parsed reply of the latest file; assigning it is how each reply is checked to be JSON.
         */
        private JSONObject returnObj;
        /**
         * Raw reply text of the latest file, overwritten for each file; this is the value
         * doInBackground returns.
         */
        private String servletResponseString;

        @Override
        protected String doInBackground(String... params) {

            // ATTACHMENT_MAP_NEW maps a file name to its File; the name becomes the filename in
            // the Content-Disposition header.
            Iterator it = FileChooser.ATTACHMENT_MAP_NEW.keySet().iterator();
            // Once set, failed stays true, so the task returns null even if later files upload
            // well.
            boolean failed = false;
            while(it.hasNext()){
                String key = (String)it.next();
                File file = FileChooser.ATTACHMENT_MAP_NEW.get(key);

                String attachment = "attachment; filename="+key;
                HttpURLConnection urlc = null;
                String completeURL = null;
                try {
                    // The upload URL depends on FORM_DATA's 'formId'; without it completeURL stays
                    // null, and the exception raised when connecting is caught below and marks the
                    // file failed.
                    completeURL = activity.getResources().getString(R.string.server_address)+":"
                            +activity.getResources().getString(R.string.server_port)
                            +activity.getResources().getString(R.string.so_services)
                            +WebServiceUrls.uploadFiles(FORM_DATA.getString("formId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                InputStream in = null;

                try {
                    URL url = new URL(completeURL);
                    urlc = (HttpURLConnection) url.openConnection();
                    urlc.setDoOutput(true);
                    urlc.setDoInput(true);
                    urlc.setRequestMethod("POST");
                    urlc.setRequestProperty("Content-Type", "application/octet-stream");
                    // Content-Length is the file size in bytes, so the loop below must write the
                    // whole file exactly once.
                    urlc.setRequestProperty("Content-Length", String.valueOf(file.length()));
                    // The key is sent quoted as the filename, for example a key of report.pdf
                    // gives attachment; filename="report.pdf".
                    urlc.setRequestProperty("Content-Disposition", String.format("attachment; filename=\"%s\"", key));
                    urlc.connect();

                    FileInputStream fileInputStream = new FileInputStream(file);
                    OutputStream outputStream = urlc.getOutputStream();
                    try {
                        // stream the file to the server:
                        byte[] buf = new byte[512];
                        int nRead;
                        // Copies in 512-byte chunks until read returns -1; a read of 0 bytes
                        // writes nothing and loops again.
                        do {
                            nRead = fileInputStream.read(buf, 0, buf.length);
                            if (nRead > -1) {
                                outputStream.write(buf, 0, nRead);
                            }
                        } while (nRead != -1);

                        outputStream.flush();
                    } finally {
                        fileInputStream.close();
                    }


                    in = null;
                    try {
                        // prepare to read the http response stream:
                        CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
                        // Any status other than 200 reads the error stream, so a server error body
                        // is still captured and checked as JSON below.
                        if (urlc.getResponseCode() != 200) {
                            in = urlc.getErrorStream();
                        } else {
                            in = urlc.getInputStream();
                        }
                        // Reading http response stream
                        StringBuffer sb = new StringBuffer();
                        // Reads the reply through a 64 KiB buffer: flip exposes the bytes just
                        // read, decode turns them into text, and compact readies the buffer for
                        // the next read. decode treats each chunk as complete input, and a
                        // CharacterCodingException from it is an IOException handled by the catch
                        // below.
                        ByteBuffer buff = ByteBuffer.allocate(65536);
                        ReadableByteChannel rbc = Channels.newChannel(in);
                        buff.clear();
                        while ((rbc.read(buff)) != -1) {
                            buff.flip();
                            sb.append(decoder.decode(buff));
                            buff.compact();
                        }
                        servletResponseString = sb.toString();
                        Log.wtf("Upload Response: ", servletResponseString);
                    } catch (IOException e) {
                        // Read errors are rethrown as a plain Exception, so the outer generic
                        // catch marks the file failed.
                        throw new Exception("Error receiving data from Webservice : " + completeURL);
                    } finally {

                        // in is closed whether reading succeeded or not; an error while closing is
                        // ignored.
                        if (in != null) {
                            try {
                                in.close();

                            } catch (IOException ignore) {

                            }
                        }
                    }
                    // The reply must parse as JSON. A reply starting with '<html>' in any case
                    // gets its own message; either way the outer generic catch marks the file
                    // failed.
                    try {
                        // Test response as json first otherwise throw a more
                        // meaningful exception
                        returnObj = new JSONObject(servletResponseString);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (servletResponseString.toLowerCase().startsWith("<html>")) {
                            throw new Exception("The loadbalancing configuration is incorrect.", e);
                        }
                        throw new Exception("Error parsing webservice response to Soap Envelope.", e);
                    }
                } catch (MalformedURLException e) {
                    // Each catch sets failed, shows a toast, then creates and at once catches a
                    // wrapping Exception only to print its stack trace, so nothing leaves the loop
                    // and the next file is tried.
                    failed = true;
                    try {
                        Toast.makeText(activity, "Unknown error when establishing connection to server", Toast.LENGTH_LONG).show();
                        throw new Exception("Webservice URL is malformed : " + completeURL, e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } catch (IOException e) {
                    failed = true;
                    try {
                        Toast.makeText(activity, "Unknown error when establishing connection to server", Toast.LENGTH_LONG).show();
                        throw new Exception("Error establishing connection to server : " + completeURL, e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                } catch (Exception e) {
                    failed = true;
                    e.printStackTrace();
                    try {
                        Toast.makeText(activity, "Unknown error when establishing connection to server", Toast.LENGTH_LONG).show();
                        throw new Exception("(" + e.getMessage() + ") Unknown error when establishing connection to server : " + completeURL, e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                } finally {
                    // One connection per file, so each one is released here before the next file
                    // starts.
                    if (urlc != null) {
                        urlc.disconnect();
                    }

                }
            }



            // Null when a file failed or none produced a response; onPostExecute treats that as a
            // failed submit.
            return failed ? null : servletResponseString;
        }

        /**
         * Runs on the main thread with the value doInBackground returned. null shows the submit
         * error toast. Otherwise the last reply's 'success' flag decides whether callSubmitForm
         * runs with the stored client id and progress bar. A reply without 'success' only prints a
         * stack trace.
         */
        @Override
        protected void onPostExecute(String s) {
            Log.wtf("Result:  ", s);
            if(s == null){
                Toast.makeText(activity, activity.getResources().getString(R.string.error_submit_form), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(s);
                boolean success = jsonObject.getBoolean("success");
                if(success){
                    callSubmitForm(clientIdString, myProgressBar);
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.error_submit_form), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
