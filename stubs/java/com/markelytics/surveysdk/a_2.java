// Replacement for the survey SDK (com.markelytics.surveysdk), under the names the app calls: the survey server's list is read from a JSON file.
package com.markelytics.surveysdk;

/** A result callback, called on the main thread. */
public abstract class a_2<T> {
    public a_2() {
    }

    public abstract void a(T result);
}
