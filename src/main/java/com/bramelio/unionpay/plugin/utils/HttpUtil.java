/*
 * Posts a UTF-8 body marked as JSON over an HttpURLConnection and reads the reply as UTF-8 text.
 * post opens the connection and turns any failure into null. send does the work and is
 * package-visible, so HttpsUtil can reuse it with an HTTPS connection.
 */
package com.bramelio.unionpay.plugin.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP 请求
 */
public class HttpUtil {

    /**
     * 30,000 ms, used for both the connect timeout and the read timeout.
     */
    static final int TIMEOUT = 30 * 1000;

    /**
     * Posts the message as UTF-8 text and answers the response body; null when the request fails.
     */
    public static String post(String url, String msg) {
        try {
            // A 4xx or 5xx reply makes getInputStream throw, so post returns null for it, as it
            // does for a timeout.
            return send((HttpURLConnection) new URL(url).openConnection(), msg);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static String send(HttpURLConnection connection, String msg) throws Exception {
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The request stream is closed before the response is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(msg.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // The loop stops at the end of the stream, where read returns -1; read returns 0
                // only for an empty buffer, which a 4096-byte buffer never is.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on both success and failure, so the connection is always released.
            connection.disconnect();
        }
    }
}
