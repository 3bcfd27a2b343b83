// Replacement for the survey SDK (com.markelytics.surveysdk), under the names the app calls: the survey server's list is read from a JSON file.
package com.markelytics.surveysdk;

/** How a survey opens. */
public enum g {
    FULL_SCREEN,
    DIALOG
}
