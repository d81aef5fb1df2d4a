package com.evrovel.sdk;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to the service, each call on a thread of its own.
 */
public final class RestHelper
{
    public interface Callback
    {
        /** The connection is open; disconnecting it ends the call. */
        void OnConnect(HttpURLConnection connection);

        /** The status (0 when the call failed) and the answer's text, or null. */
        void OnResponse(int status, String body);
    }

    public void post(String url, byte[] body, Callback callback)
    {
        new Thread(() -> {
            int status = 0;
            String text = null;
            try
            {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (callback != null)
                {
                    callback.OnConnect(connection);
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body);
                }
                status = connection.getResponseCode();
                try (InputStream in = connection.getInputStream())
                {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (Exception e)
            {
                EvrovelPlugin.NLogW("POST " + url + " failed: " + e);
            }
            if (callback != null)
            {
                callback.OnResponse(status, text);
            }
        }, "evrovel-rest").start();
    }
}
