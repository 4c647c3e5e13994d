/*
 * Fetches a URL on the calling thread with HttpURLConnection and reads the whole body as UTF-8
 * text.
 */
package com.ht.mangalmay.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP call returning the response body, or null when the call fails.
 */
public class ServiceHandler {

    public final static int GET = 1;
    public final static int POST = 2;

    public String makeServiceCall(String url, int method) {
        HttpURLConnection connection = null;
        try {
            // Android throws NetworkOnMainThreadException for network calls on the main thread, so
            // callers must run this on a worker thread.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method == POST ? "POST" : "GET");
            // getInputStream throws IOException for HTTP error codes of 400 and above, so those
            // also end in a null return.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The whole body is held in memory before decoding, so a multi-byte character split
            // across reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // connection is null only when openConnection itself failed.
            if (connection != null)
                connection.disconnect();
        }
    }
}
