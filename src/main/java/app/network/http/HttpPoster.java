/*
 * Sends a byte array as an HTTP POST body and returns the reply as one string. postData parses the
 * URL, and postToUrl opens a connection instrumented by Firebase Performance Monitoring, writes
 * the body, then reads the response. Status 200 returns the body with its lines joined, any other
 * status returns JSON such as {"code":404}, and any thrown error returns "".
 */
package app.network.http;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpPoster {

    private static boolean tlsEnabled = false;

    private static String postToUrl(URL url, byte[] data, String contentType) {
        HttpURLConnection httpConn = null;
        OutputStream outputStream = null;
        try {
            URLConnection conn;
            if ("https".equals(url.getProtocol().toLowerCase())) {
                if (tlsEnabled) {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    // setDefaultSSLSocketFactory is process-wide, so it affects every later
                    // HttpsURLConnection, not just this request.
                    HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                    Proxy proxy = Proxy.NO_PROXY;
                    conn = FirebasePerfUrlConnection.instrument(url.openConnection(proxy));
                } else {
                    conn = FirebasePerfUrlConnection.instrument(url.openConnection());
                }
            } else {
                conn = FirebasePerfUrlConnection.instrument(url.openConnection());
            }

            httpConn = (HttpURLConnection) conn;
            httpConn.setRequestProperty("Content-Type", contentType);
            // A connect or read timeout throws, and the catch below turns it into "".
            httpConn.setConnectTimeout(10 * 1000); // 10 seconds
            httpConn.setReadTimeout(5 * 1000); // 5 seconds
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("POST");
            outputStream = httpConn.getOutputStream();
            outputStream.write(data);
            outputStream.flush();

            int respCode = httpConn.getResponseCode();
            if (respCode != 200) {
                return String.format("{\"code\":%d}", respCode);
            }

            InputStream in = httpConn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String s;
            StringBuilder sb = new StringBuilder();
            // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
            while ((s = reader.readLine()) != null) {
                sb.append(s);
            }
            in.close();
            outputStream.close();
            return sb.toString();
        } catch (Throwable tr) {
            return "";
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable ignored) { }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    /**
     * A malformed URL leaves url null; postToUrl then throws at getProtocol inside its try block
     * and returns "".
     */
    public static String postData(String urlStr, byte[] data) {
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (Throwable tr) { }
        return postToUrl(url, data, "application/octet-stream");
    }

}
