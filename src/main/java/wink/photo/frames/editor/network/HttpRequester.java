/*
 * Makes one blocking HTTP call with HttpURLConnection and reads the whole body as UTF-8 text, so
 * it has to run off the main thread. encode form-encodes the params once; they then go into the
 * POST body or onto the URL. Every failure becomes an empty string, whether it is a malformed URL,
 * a timeout or an error status that makes getInputStream throw. The finally block always releases
 * the connection.
 */
package wink.photo.frames.editor.network;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a request to the frames server and returns the body of the answer.
 */
public class HttpRequester {
    /**
     * Only this value selects POST; any other int, for example 1, means GET.
     */
    public static final int POST = 2;

    /**
     * Method POST sends the params form-encoded in the body, any other method sends a GET with
     * them in the query. A failed request gives an empty string.
     */
    public String request(String url, int method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            String query = encode(params);
            if (method != POST && !query.isEmpty()) {
                // The separator depends on whether the URL already has a query: a URL ending in
                // ?a=1 gets &b=2 added, while a plain URL gets ?b=2.
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Fifteen seconds for connecting and for each read, so a server that stops answering
            // ends in the catch instead of hanging.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (method == POST) {
                // The body is turned into bytes first so that fixed-length streaming can declare
                // its exact length.
                byte[] body = query.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream output = connection.getOutputStream();
                output.write(body);
                output.close();
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads in 4096-byte chunks until the end of the stream and keeps the whole body in
            // memory.
            while ((count = input.read(buffer)) != -1) {
                result.write(buffer, 0, count);
            }
            input.close();
            return result.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Callers see a failure only as an empty string, the same value an empty body would
            // give.
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                // An ampersand goes before every pair except the first, so name=a and id=3 become
                // name=a&id=3.
                if (query.length() > 0) {
                    query.append('&');
                }
                // URLEncoder turns spaces into + and escapes reserved characters, as form encoding
                // requires.
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return query.toString();
    }
}
