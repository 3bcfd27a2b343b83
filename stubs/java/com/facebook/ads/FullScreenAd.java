// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), no network: every load is filled with a blank ad.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What an interstitial and a rewarded video share: a blank load, show once, destroy. */
abstract class FullScreenAd<L extends AdListener> implements Ad {
    private L listener;
    private boolean loaded;
    private boolean destroyed;

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    /** Posts onAdLoaded to the main thread, unless destroy() comes first. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    loaded = true;
                    if (listener != null) {
                        listener.onAdLoaded(FullScreenAd.this);
                    }
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Reports what showing the ad does; false when no ad is loaded. */
    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            // The listener is told at once, on the caller's thread. The SDK instead opens a
            // full-screen activity and reports its events later.
            shown(listener);
        }
        return true;
    }

    abstract void shown(L listener);

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
