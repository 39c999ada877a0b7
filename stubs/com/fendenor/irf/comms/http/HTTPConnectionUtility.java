// Stand-in for the maker's integration framework (com.fendenor.irf), which no registry serves:
// only the members that the Master Data Composer calls.
package com.fendenor.irf.comms.http;

import com.fendenor.irf.comms.http.models.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * Calls an http(s) URL with HttpURLConnection; the library sends no body, so none is written. A
 * timeout throws MDComposerException; other failures are thrown as they come.
 */
public class HTTPConnectionUtility implements ConnectionUtility {

    public Response call(String url, String method, Map<String, Object> headers, String body, Properties properties) throws Exception {
        int timeout = Integer.parseInt(properties.getProperty("connectionTimeout")) * 1000;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
            }
            int code = connection.getResponseCode();
            return new Response(code, read(code >= 400 ? connection.getErrorStream() : connection.getInputStream()));
        } catch (SocketTimeoutException e) {
            throw new MDComposerException("Timed out calling " + url, e);
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            stream.transferTo(text);
            return text.toString(StandardCharsets.UTF_8);
        }
    }
}
