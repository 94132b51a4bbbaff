/*
 * Routes the JVM's https URLs so that a request to a host starting with "graph." is re-sent to the
 * replacement server under /graph, and any other https host fails as unknown. install registers a
 * factory that hands out GraphRouting for https only. Each connection buffers its request body; on
 * the first connect it copies the method, headers and body onto a plain connection to the target.
 * That connection is then kept for the response code and streams.
 */
package com.dralania.showtime.mememaker.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

/**
 * The host's network for the Facebook SDK's Graph requests (https://graph.<domain>/...): they go
 * to the replacement server's Graph stand-in under /graph/ on this machine. The connection sends
 * each request whole, as a phone's HttpURLConnection accepts the SDK's chunked GETs; other https
 * hosts are not reachable here.
 */
final class GraphRouting extends URLStreamHandler {

    /** The replacement server that the SDK's requests go to. */
    static volatile String serverUrl;

    static void install(String server) {
        serverUrl = server;
        try {
            // The JVM accepts only one factory, so a second install lands in the catch, but it
            // still updates serverUrl, which openConnection reads on every call. Returning null
            // for other protocols leaves them to the default handlers.
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? new GraphRouting() : null);
        } catch (Error alreadyInstalled) {
            // one factory a JVM: the routing reads serverUrl
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        if (!url.getHost().startsWith("graph.")) {
            throw new UnknownHostException(url.getHost());
        }
        // getFile keeps both path and query, so a path /v1/me?x=1 on a graph. host becomes
        // serverUrl followed by /graph/v1/me?x=1.
        return new Connection(url, new URL(serverUrl + "/graph" + url.getFile()));
    }

    private static final class Connection extends HttpURLConnection {

        private final URL target;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private HttpURLConnection sent;

        Connection(URL url, URL target) {
            super(url);
            this.target = target;
        }

        @Override
        public void connect() throws IOException {
            // Only the first call sends; later calls from getInputStream or getResponseCode reuse
            // the stored connection and code.
            if (sent != null) {
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setRequestMethod(getRequestMethod());
            for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            // The body must be written in full before connect runs, since only bytes buffered by
            // then are sent; an empty buffer sends no body at all.
            if (body.size() > 0) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.toByteArray());
            }
            responseCode = connection.getResponseCode();
            sent = connection;
            connected = true;
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return sent.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return sent == null ? null : sent.getErrorStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public void disconnect() {
            if (sent != null) {
                sent.disconnect();
            }
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
