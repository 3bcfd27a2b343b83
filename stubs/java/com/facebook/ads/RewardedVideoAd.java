// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), no network: every load is filled with a blank ad.
package com.facebook.ads;

import android.content.Context;

/** A rewarded video that, once shown, is at once completed and closed. */
public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    /**
     * Both arguments are ignored; the SDK requests ads for the placement.
     */
    public RewardedVideoAd(Context context, String placementId) {
    }

    @Override
    void shown(RewardedVideoAdListener listener) {
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
