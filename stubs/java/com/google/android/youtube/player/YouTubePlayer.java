// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): no video plays; the player shows the id of the video it was given.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    /** Cues the video: it shows, ready to play. */
    void cueVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
