// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), no network: every load is filled with a blank ad.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
