package com.jalretor.india.listeners;

/**
 * What MediaPlayerService reports to the screen registered with setPlayerControl.
 */
public interface PlaybackListener {
    void showPlayIcon();

    void showPauseIcon();

    void onPlaybackPrepared();

    void onPlaybackStopped();

    void showLoading();

    void onPlaybackReady();

    void showChannelError();
}
