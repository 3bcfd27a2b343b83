// Replacement for Fast Android Networking (com.androidnetworking), under the names the app calls: a real HTTP GET with HttpURLConnection.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError error);
}
