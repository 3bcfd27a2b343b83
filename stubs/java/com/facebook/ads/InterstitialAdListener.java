// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), no network: every load is filled with a blank ad.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
