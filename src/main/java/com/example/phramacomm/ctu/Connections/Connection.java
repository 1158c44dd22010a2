/*
 * doHttpPost encodes the JSON body, opens the connection with FrameworkActivity.TIMEOUT_MS for
 * both connect and read, and writes the body with a fixed length. It then reads whichever stream
 * matches the status. readAll drains a stream to a string, and errorReply builds the fallback
 * JSON. Every return path releases the connection through the finally block.
 */
package com.example.phramacomm.ctu.Connections;

import com.example.phramacomm.ctu.Framwork.FrameworkActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking JSON POST for the wallet service; call it off the UI thread. It always returns text the
 * callers can parse: the reply body, or {"error":1,"data":"<message>"} when there is no reply.
 */
public class Connection {

    public String doHttpPost(String url, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            // Encoding before connecting gives the exact byte count that fixed-length streaming
            // needs.
            byte[] bytes = body.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(FrameworkActivity.TIMEOUT_MS);
            connection.setReadTimeout(FrameworkActivity.TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The Content-Length header is then sent and the body streams without being buffered,
            // so exactly bytes.length bytes must be written.
            connection.setFixedLengthStreamingMode(bytes.length);

            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }

            // Reading the status is what sends the request and waits for the reply, and it can
            // throw the timeout set above.
            int code = connection.getResponseCode();
            // An error status may still carry the service's JSON reply.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can be null when an error status comes with no body, and that case
            // counts as an empty reply.
            String reply = in == null ? "" : readAll(in);
            if (reply.trim().length() == 0) {
                // For example, a 500 with an empty body returns {"error":1,"data":"No reply from
                // the server (HTTP 500)"}.
                return errorReply("No reply from the server (HTTP " + code + ")");
            }
            return reply;
        } catch (IOException e) {
            e.printStackTrace();
            return errorReply("Unable to connect to the server");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The method appends 4096-byte chunks until read returns -1 and closes the stream even if a
     * read fails. It decodes once at the end, so a multi-byte UTF-8 character split across two
     * chunks still decodes correctly.
     */
    private String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private String errorReply(String message) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("error", 1);
            reply.put("data", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reply.toString();
    }
}
