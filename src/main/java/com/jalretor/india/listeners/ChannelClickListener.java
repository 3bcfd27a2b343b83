package com.jalretor.india.listeners;

/**
 * Implemented by the screens whose lists start playback when a station is tapped.
 */
public interface ChannelClickListener {
    void startPlaybackService();
}
