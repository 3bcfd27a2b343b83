// Replacement for Fast Android Networking (com.androidnetworking), under the names the app calls: a real HTTP GET with HttpURLConnection.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {
    private AndroidNetworking() {
    }

    /** A GET request to the URL. */
    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }
}
