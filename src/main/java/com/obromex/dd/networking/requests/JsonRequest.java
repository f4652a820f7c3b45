/*
 * Runs a server call for the RoboSpice request queue. Subclasses pass the result type, HTTP
 * method, path and body to the constructor. They may override body() to build the payload when the
 * call is sent, or override loadDataFromNetwork to post-process. loadDataFromNetwork calls fetch,
 * turns the text into the result type, and saves the result when storeAs was called.
 */
package com.obromex.dd.networking.requests;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obromex.dd.UBIApplication;
import com.octo.android.robospice.request.SpiceRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A server call: JSON over HTTP to the base URL in pref "url", credential from pref "auth_key". */
public abstract class JsonRequest<T> extends SpiceRequest<T> {

    /**
     * One shared Gson instance serves all subclasses for parsing and for encoding bodies.
     */
    protected static final Gson GSON = new Gson();

    private final String method;
    private final String path;
    private final Object body;
    /**
     * Both stay null unless storeAs is called, and then nothing is saved.
     */
    private String storeKind;
    private String storeId;

    protected JsonRequest(Class<T> type, String method, String path, Object body) {
        super(type);
        this.method = method;
        this.path = path;
        this.body = body;
    }

    /** Keeps the whole answer in the local store under kind and id. */
    protected void storeAs(String kind, Object id) {
        storeKind = kind;
        storeId = String.valueOf(id);
    }

    /** What is sent: an object sent as JSON, raw bytes, or null for none. */
    protected Object body() throws IOException {
        return body;
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        String text = fetch();
        // A String result type skips Gson and returns the answer text unchanged. Gson gives null
        // for an empty answer.
        T result = getResultType() == String.class ? getResultType().cast(text) : GSON.fromJson(text, getResultType());
        // A null result is not saved, so an empty answer leaves the stored copy in place.
        if (storeKind != null && result != null) {
            UBIApplication.getDataManager().save(storeKind, storeId, result);
        }
        return result;
    }

    /** Sends the call and returns the answer's text; a non-2xx status throws. */
    protected String fetch() throws IOException {
        Object content = body();
        SharedPreferences prefs = UBIApplication.getPreferences();
        // With no "url" pref the URL is the bare path, which has no protocol, so new URL throws
        // MalformedURLException, an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(prefs.getString("url", "") + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", prefs.getString("auth_key", ""));
            if (content != null) {
                // A byte[] is sent as octet-stream as is. Any other object is encoded as UTF-8
                // JSON.
                boolean raw = content instanceof byte[];
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", raw ? "application/octet-stream" : "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(raw ? (byte[]) content : GSON.toJson(content).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Only 200–299 pass. For example, 204 gives 2 and passes, while 304 gives 3 and
            // throws.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " for " + method + " " + path);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies the stream in 8 KiB chunks until read returns -1, then decodes the whole
                // answer once as UTF-8.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs on success and on every throw above.
            connection.disconnect();
        }
    }
}
