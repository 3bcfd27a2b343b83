// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), no network: every load is filled with a blank ad.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A blank view; it is declared in layouts. */
public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
