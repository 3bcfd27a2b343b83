// Replacement for Fast Android Networking (com.androidnetworking), under the names the app calls: a real HTTP GET with HttpURLConnection.
package com.androidnetworking.error;

/** A failed request: a non-2xx answer, an IO failure, or a body that is not a JSON object. */
public class ANError extends Exception {
    /**
     * No error code or body, unlike the library's ANError.
     */
    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
