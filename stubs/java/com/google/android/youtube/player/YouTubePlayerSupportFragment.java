// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): no video plays; the player shows the id of the video it was given.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/** The player's fragment, declared in a layout; its view is a TextView that shows the video id. */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private TextView textView;
    private String videoId = "";

    public YouTubePlayerSupportFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        textView.setText(videoId);
        return textView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        textView = null;
    }

    /** Posts onInitializationSuccess to the main thread with this fragment's player. */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored and success is always reported, with wasRestored false; the
        // real fragment can call onInitializationFailure instead.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, new YouTubePlayer() {
                    @Override
                    public void cueVideo(String id) {
                        videoId = id;
                        if (textView != null) {
                            textView.setText(id);
                        }
                    }
                }, false);
            }
        });
    }
}
