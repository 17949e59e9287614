/*
 * Fetches a URL with an HTTP GET and returns the whole response body decoded as UTF-8 text;
 * despite the name, nothing is parsed here, and callers parse the text themselves.
 */
package com.jalrovex.sandeep.PPSSector6;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonParser {

    public String getJSON(String url) throws IOException {
        // callers send unencoded spaces, which a request line cannot carry
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
        // A connect or a read taking more than 15 seconds throws a timeout, so a dead service ends
        // the load instead of leaving the background task waiting.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // getInputStream throws an IOException for an error status or an unreachable host; it
            // reaches the caller after the finally block has disconnected.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
