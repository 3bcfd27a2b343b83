// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), no network: every load is filled with a blank ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A blank view. */
public class AdOptionsView extends View {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout layout) {
        super(context);
    }
}
