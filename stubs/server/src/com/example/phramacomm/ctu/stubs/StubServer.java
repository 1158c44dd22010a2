/*
 * Stand-in for the app's backend and wallet service, which can't be had: a small HTTP server on
 * 127.0.0.1:18089 keeping real state seeded from stubs/server/data.json.
 */
package com.example.phramacomm.ctu.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves the app's API under /so, the wallet service at /wallet/service and the files of
 * stubs/server/files under /files. Every reply is computed by {@link Backend} from the request and
 * the stored state; tests start it with {@link #start()}, go back to the seed with {@link #reset()}
 * and read what was stored with {@link #state()} or {@link #user(String)}.
 */
public final class StubServer {

    private static final int PORT = 18089;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    static final String JSON = "application/json; charset=utf-8";
    /** The running HttpServer is kept here, so a second class loader (another test sandbox) reuses it. */
    private static final String SERVER_KEY = "ctu.stubs.StubServer";
    /** Guards the state; every request is handled under it. */
    static final Object LOCK = new Object();
    private static JSONObject state;
    private static File dir;
    private static boolean started;

    private StubServer() {
    }

    /** Starts the server once; later calls (and a running server) leave the state as it is. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        reset();
        try {
            HttpServer server = (HttpServer) System.getProperties().get(SERVER_KEY);
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
                server.setExecutor(Executors.newFixedThreadPool(8, r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.createContext("/", StubServer::handle);
                // The dispatcher thread takes its daemon flag from the thread that starts it.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.getProperties().put(SERVER_KEY, server);
            } else {
                server.removeContext("/");
                server.createContext("/", StubServer::handle);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start the stand-in server on " + BASE, e);
        }
        started = true;
    }

    /** Reloads the state from data.json. */
    public static void reset() {
        try {
            String seed = new String(Files.readAllBytes(new File(dir(), "data.json").toPath()), StandardCharsets.UTF_8);
            JSONObject fresh = new JSONObject(seed.replace("{base}", BASE));
            synchronized (LOCK) {
                state = fresh;
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the stand-in seed data.json", e);
        }
    }

    /** The live state (read it after the requests under test have completed); null before start() or reset(). */
    public static JSONObject state() {
        synchronized (LOCK) {
            return state;
        }
    }

    /** The stored user with this email (any case), or null. */
    public static JSONObject user(String email) {
        synchronized (LOCK) {
            return state == null ? null : Backend.find(state.optJSONArray("users"), "email", email);
        }
    }

    /** stubs/server: -Dctu.stubs.server, else the first stubs/server/data.json from the working directory up. */
    private static File dir() {
        if (dir == null) {
            String property = System.getProperty("ctu.stubs.server");
            File found = property != null ? new File(property) : null;
            for (File d = new File("").getAbsoluteFile(); found == null && d != null; d = d.getParentFile()) {
                if (new File(d, "stubs/server/data.json").isFile()) {
                    found = new File(d, "stubs/server");
                }
            }
            if (found == null) {
                throw new IllegalStateException("stubs/server/data.json not found; set -Dctu.stubs.server");
            }
            dir = found;
        }
        return dir;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = JSON;
        byte[] out;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                File file = file(URLDecoder.decode(path.substring("/files/".length()), StandardCharsets.UTF_8));
                type = contentType(file.getName());
                out = Files.readAllBytes(file.toPath());
                if (type.startsWith("text/") || type.contains("xml")) {
                    out = new String(out, StandardCharsets.UTF_8).replace("{base}", BASE).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Object reply;
                synchronized (LOCK) {
                    Backend backend = new Backend(state);
                    if (path.equals("/wallet/service")) {
                        reply = backend.walletService(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    } else if (path.startsWith("/so/")) {
                        reply = backend.api(path.substring("/so".length()), query, body,
                                exchange.getRequestHeaders().getFirst("Content-Disposition"));
                    } else {
                        throw new Backend.Fail(404, "Not found: " + path);
                    }
                }
                if (reply instanceof String) {
                    type = "text/html; charset=utf-8";
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Backend.Fail f) {
            status = f.status;
            out = message(f.getMessage());
        } catch (JSONException | IllegalArgumentException e) {
            status = 400;
            out = message("Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = message("Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? type : JSON);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] message(String message) {
        try {
            return new JSONObject().put("message", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static File file(String name) {
        File file = new File(new File(dir(), "files"), name);
        if (name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
            throw new Backend.Fail(404, "File not found: " + name);
        }
        return file;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png":
                return "image/png";
            case "pdf":
                return "application/pdf";
            case "xml":
                return "application/rss+xml; charset=utf-8";
            case "html":
                return "text/html; charset=utf-8";
            case "txt":
                return "text/plain; charset=utf-8";
            default:
                return "application/octet-stream";
        }
    }

    /** Query parameters, URL-decoded; empty pairs (as in "verify?&articleid=") are skipped. */
    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
