// Replacement for Fast Android Networking (com.androidnetworking), under the names the app calls: a real HTTP GET with HttpURLConnection.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A GET request; getAsJSONObject runs it on a background thread and answers on the main thread. */
public class ANRequest {
    private final String url;

    ANRequest(String url) {
        this.url = url;
    }

    public static class GetRequestBuilder {
        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /** Tags the request; the tag is not used here. */
        public GetRequestBuilder setTag(Object tag) {
            return this;
        }

        /** The priority is not used here: each request runs on its own thread. */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        /** Builds the request. */
        public ANRequest build() {
            return new ANRequest(url);
        }
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject response = new JSONObject(get());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (Exception e) {
                    final ANError error = e instanceof ANError ? (ANError) e : new ANError(e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        }, "ANRequest " + url);
        thread.setDaemon(true);
        thread.start();
    }

    private String get() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                // The HTTP status reaches the listener only as text in this message, whereas the
                // library reports it as the error's code together with the response body.
                throw new ANError("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
