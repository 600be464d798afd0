/*
 * Opens the URL with HttpURLConnection, reads the whole body as UTF-8 and parses it as one JSON
 * object.
 */
package com.zalmeren.gClass.wxapi.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches a JSON answer over HTTP(S); callers run it on a worker thread.
 */
public class JsonUtils {

    public static JSONObject initSSLWithHttpClinet(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole stream one token; an empty body gives "", which the
            // JSONObject constructor rejects with a JSONException.
            return new JSONObject(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
        } finally {
            connection.disconnect();
        }
    }
}
