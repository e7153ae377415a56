/*
 * Both public calls go through request, which opens an HttpURLConnection with 15-second connect
 * and read timeouts, sends an optional UTF-8 JSON body and reads the whole response. Any
 * IOException yields null, including the one getInputStream throws for an HTTP error status, so
 * callers must treat null as failure.
 */
package com.jalvodor.crm.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http get/post，返回响应内容，出错时返回 null
 */
public class HttpUtil {

    public static String get(String url) {
        return request("GET", url, null);
    }

    public static String post(String url, String body) {
        return request("POST", url, body);
    }

    private static String request(String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Only a non-null body turns on output; post with a null body sends no body.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            is.close();
            // Decoding once at the end keeps multi-byte characters intact when they straddle two
            // 4096-byte reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
