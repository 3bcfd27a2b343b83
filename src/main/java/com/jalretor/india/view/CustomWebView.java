/*
 * WebView that lets a caller watch its touches with a GestureDetector given through
 * setGestureDetector. The WebView's own touch handling still runs and supplies the return value.
 */
package com.jalretor.india.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that also hands each touch event to the gesture detector it was given.
 */
public class CustomWebView extends WebView {
    private GestureDetector gestureDetector;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector's result is ignored and every event still goes on to WebView, so
            // scrolling and links keep working.
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
