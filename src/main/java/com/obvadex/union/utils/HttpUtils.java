/*
 * Turns a parameter map into a UTF-8 form body, sends it in one blocking request and reads the
 * whole reply. Any exception is logged and gives null, and the connection is disconnected in every
 * case.
 */
package com.obvadex.union.utils;

import com.obvadex.union.inner.GlobalState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 联运服务器请求：POST 表单到 EG_SERVER_URL + "/" + api。
 */
public final class HttpUtils {

    /**
     * @return 应答正文；服务器不可达时为 null
     */
    public static String post(String api, Map<String, ?> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Keys and values are URL-encoded and joined with &, and null values become empty. For
            // example, {a=1, b=null} gives "a=1&b="; field order follows the map's iteration
            // order.
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(entry.getValue() == null ? "" : URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            // The api name is appended after a slash to the server URL, which is read from
            // GlobalState on each call.
            conn = (HttpURLConnection) new URL(GlobalState.getServerUrl() + "/" + api).openConnection();
            // Allows five seconds to connect and ten to read; a timeout throws and ends in null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws here for status codes of 400 and up, so those replies also
            // yield null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Logger.log("--post " + api + " error: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
