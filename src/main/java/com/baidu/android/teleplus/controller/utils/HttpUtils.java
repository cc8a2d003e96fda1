/*
 * Blocking HTTP GET helper that copies a response body into a caller's stream.
 */
package com.baidu.android.teleplus.controller.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * GETs the url into out; any answer but 200 throws.
     */
    public static void download(Context context, String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts are in milliseconds: 6 seconds to connect and 10 seconds per read before an
        // exception.
        connection.setConnectTimeout(6000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            // Copies 4 KB at a time until read reports the end of the body; out is left open for
            // the caller.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
        } finally {
            // Runs even when the status check throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
