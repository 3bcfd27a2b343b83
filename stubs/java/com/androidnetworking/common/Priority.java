// Replacement for Fast Android Networking (com.androidnetworking), under the names the app calls: a real HTTP GET with HttpURLConnection.
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
