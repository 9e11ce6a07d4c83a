// Stand-in for the Baidu OCR demo module's HTTP helper. Requests go to the host named by the
// system property baidu.ocr.host (e.g. http://127.0.0.1:9100), never to the host in the URL.
package com.baidu.ocr.ui.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class HttpUtil {
    private HttpUtil() {}

    /** POSTs form params to url?access_token=token; returns the body, null on an HTTP error. */
    public static String post(String requestUrl, String accessToken, String params) throws IOException {
        String url = requestUrl + (requestUrl.contains("?") ? "&" : "?") + "access_token="
                + URLEncoder.encode(accessToken, "UTF-8");
        return request(new URL(url).getFile(), params);
    }

    /** POSTs a form body to the configured OCR host; pathAndQuery like /rest/2.0/ocr/v1/bankcard?access_token=... */
    public static String request(String pathAndQuery, String body) throws IOException {
        String host = System.getProperty("baidu.ocr.host");
        if (host == null || host.isEmpty()) throw new IOException("baidu.ocr.host is not set");
        URL target = new URL((host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + pathAndQuery);
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write((body == null ? "" : body).getBytes("UTF-8"));
            }
            if (conn.getResponseCode() / 100 != 2) return null;
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
