/*
 * Volley request that sends a JSONArray as the POST body and parses the reply into a JSONObject
 * for the listener.
 */
package com.example.phramacomm.ctu.Framwork;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that POSTs a JSON array and reads the reply as a JSON object. Sent once, with the
 * app's timeout.
 */
public class JsonPostArrayRequest extends JsonRequest<JSONObject> {

    public JsonPostArrayRequest(String url, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener, JSONArray body) {
        // The array is serialised here, once, so later changes to it do not reach the request.
        super(Method.POST, url, body.toString(), listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(FrameworkActivity.TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded with the charset named in the Content-Type header, falling back
            // to PROTOCOL_CHARSET (UTF-8) when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // A reply that is a JSON array, or not JSON at all, throws JSONException and reaches
            // the error listener as a ParseError. The cache entry is built from the reply's
            // headers.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
