// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), no network: every load is filled with a blank ad.
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad that, once shown, is displayed and at once dismissed. */
public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {
    /**
     * Both arguments are ignored; the SDK requests ads for the placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    @Override
    void shown(InterstitialAdListener listener) {
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }
}
