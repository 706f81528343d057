/*
 * Sends one blocking HTTP request and returns the reply as text, so callers must run it off the
 * main thread, as the AsyncTask classes do in doInBackground. read is also used by Functions to
 * load asset files.
 */
package com.oblania.schat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WebRequest {
    public static final int GET = 1;
    public static final int POST = 2;

    /**
     * Sends params form-encoded in UTF-8, as a query for GET or as the body for POST, and returns
     * the reply body. A failed request returns "".
     */
    public String makeWebServiceCall(String urladdress, int requestmethod, HashMap<String, String> params) {
        try {
            StringBuilder query = new StringBuilder();
            // HashMap has no fixed order, so the pairs may go out in any order; keys and values
            // must not be null or URLEncoder throws.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes only between pairs, so {a=1, b=2} becomes "a=1&b=2".
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            // For GET the query is appended after "?", so empty params give a URL that ends in
            // "?".
            URL url = new URL(requestmethod == GET ? urladdress + "?" + query : urladdress);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both limits are 15 seconds; a timeout raises an IOException and the method returns
            // "".
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (requestmethod == POST) {
                conn.setRequestMethod("POST");
                // doOutput must be set before getOutputStream, or writing the body fails.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(query.toString().getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            // Any status other than 200 falls through to "", the same result as a network failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return read(conn.getInputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The whole stream as UTF-8 text. */
    static String read(InputStream stream) throws IOException {
        StringBuilder text = new StringBuilder();
        InputStreamReader in = new InputStreamReader(stream, StandardCharsets.UTF_8);
        char[] buffer = new char[4096];
        int n;
        // read returns -1 at end of stream, and with a non-empty buffer it never returns 0, so the
        // loop ends exactly at the end.
        while ((n = in.read(buffer)) > 0) {
            text.append(buffer, 0, n);
        }
        // Closing the reader also closes the stream it wraps.
        in.close();
        return text.toString();
    }
}
