// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): no video plays; the player shows the id of the video it was given.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** Why initialisation failed; the stand-in's player always initialises. */
public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    /** Whether the user can resolve it; never here. */
    public boolean isUserRecoverableError() {
        // The real API reports SERVICE_MISSING as user recoverable.
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
