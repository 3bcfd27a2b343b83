/*
 * Shows the web page given in the launching intent's "url" extra inside a CustomWebView, with the
 * "name" extra as the toolbar title. onCreate wires everything up. Swipe gestures toggle the
 * toolbar. A WebViewClient sends link clicks through handleUrl so app-specific schemes leave the
 * WebView. Downloads go to an external viewer, and a JavaScript bridge lets the page open a survey
 * or show a rewarded video ad. The ad is built only when the URL has a "fb_pub_id" query
 * parameter, and finishing it sets the shared AppSettings ads-removed flag; toolbarHidden, set on
 * orientation change, stops a swipe from showing the toolbar in landscape.
 */
package com.jalretor.india;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import coders.hub.tamil.fm.radio.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.jalretor.india.player.AppSettings;
import com.jalretor.india.view.CustomWebView;

import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * The activity is also the listener for its own rewarded video ad, so the callbacks below run for
 * the ad built in onCreate.
 */
public final class WebviewActivity extends AppCompatActivity implements RewardedVideoAdListener {

    private WebviewActivity.JavascriptBridge javascriptBridge;
    private CustomWebView webView;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * True while the device is in landscape, as set by onConfigurationChanged; a downward swipe
     * then leaves the toolbar hidden.
     */
    private boolean toolbarHidden;
    /**
     * Maps view ids to views already looked up; created on first use by findCachedView.
     */
    private HashMap viewCache;

    public final class JavascriptBridge {
        private final Context context;

        /**
         * Opens SurveyActivity on top of this one with a slide transition, leaving the web page
         * loaded underneath.
         */
        @JavascriptInterface
        public final void openSurvey() {
            Intent intent = new Intent(WebviewActivity.this, SurveyActivity.class);
            WebviewActivity.this.startActivity(intent);
            WebviewActivity.this.overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
        }


        /**
         * Bridge calls arrive on a WebView background thread, so showing the ad is posted to the
         * UI thread. The ad is shown only if onCreate created it and it has finished loading;
         * otherwise, for example with no "fb_pub_id" parameter or a slow network, the user gets a
         * toast instead.
         */
        @JavascriptInterface
        public final void startAd() {
            if (!AppSettings.INSTANCE.isAdsRemoved()) {
                WebviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if ((WebviewActivity.this.rewardedVideoAd != null) && (WebviewActivity.this.rewardedVideoAd.isAdLoaded())) {
                            WebviewActivity.this.rewardedVideoAd.show();
                        } else {
                            Toast.makeText(WebviewActivity.this, "Your internet connection might be slow or reload the page!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // Reached once a completed video has set the ads-removed flag, or when the flag
                // was already set before this activity opened.
                Toast.makeText(WebviewActivity.this, "Ads are already disabled!", Toast.LENGTH_SHORT).show();
            }
        }

        public JavascriptBridge(Context context) {
            this.context = context;
        }
    }

    /**
     * Receives flings from the GestureDetector set on the WebView in onCreate; every path returns
     * false, so the fling is reported as not consumed.
     */
    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A fling can be reported without its starting event, and without both events there is
            // no distance to measure.
            if (e1 == null || e2 == null) {
                return false;
            }
            // Flings made with more than one finger are ignored.
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            } else {
                // Swiping up hides the toolbar, swiping down shows it again
                try {
                    // Positive when the finger moved up the screen: starting at y=500 and lifting
                    // at y=450 gives 50, which exceeds 20 and hides the toolbar; the reverse gives
                    // -50 and shows it.
                    float diff = e1.getY() - e2.getY();
                    float SWIPE_MIN_DISTANCE = 20;

                    if (diff > SWIPE_MIN_DISTANCE) {
                        Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
                        toolbar.setVisibility(View.GONE);
                        WebviewActivity.this.webView.invalidate();
                        return false;
                    } else if (-diff > SWIPE_MIN_DISTANCE) {
                        // In landscape onConfigurationChanged keeps the toolbar hidden, so a
                        // downward swipe does not bring it back.
                        if (!WebviewActivity.this.toolbarHidden) {
                            Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
                            toolbar.setVisibility(View.VISIBLE);

                            WebviewActivity.this.webView.invalidate();

                        }
                        return false;
                    }
                } catch (Exception e) {
                    // Any failure, such as the toolbar id not being found in the layout, still
                    // ends with a redraw and an unconsumed fling.
                    WebviewActivity.this.webView.invalidate();
                }
            }
            return false;
        }
    }

    /**
     * Decides for shouldOverrideUrlLoading whether the WebView skips a URL. True means the link
     * was handed off or dropped and the page stays; false lets the WebView load it. For example,
     * "tel:123" opens the dialer and returns true, while an https URL or a null URL returns false.
     */
    public final boolean handleUrl(WebView view, String url) {
        Context context;
        Intent intent;
        if (url == null || (!url.startsWith("whatsapp://") &&
                !url.startsWith("market://") &&
                !url.startsWith("vnd:youtube") &&
                !url.startsWith("tel:") &&
                !url.startsWith("mailto:"))) {
            if (url != null && url.startsWith("intent://")) {
                try {
                    context = view.getContext();
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent == null) {
                        return false;
                    }
                    view.stopLoading();
                    // Adding BROWSABLE and clearing the component and selector limits the target
                    // to activities that accept browser links, instead of any explicit component
                    // the page named.
                    intent.addCategory("android.intent.category.BROWSABLE");
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    // When no installed app matches, the URI's browser_fallback_url extra, if
                    // present, is opened with a plain VIEW intent instead.
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                        final String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        // No app and no fallback: the link is dropped and the page stays.
                        if (fallbackUrl == null) {
                            return true;
                        }
                        intent = new Intent("android.intent.action.VIEW", Uri.parse(fallbackUrl));
                    }
                    context.startActivity(intent);
                    return true;
                } catch (URISyntaxException e2) {
                    e2.printStackTrace();
                }
            }

        } else {
            try {
                // Known app schemes always report true, even when no installed app can open them.
                view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No app handles the link: the page stays.
                e.printStackTrace();
            }
            return true;
        }

        return false;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The content view must be set first, since the toolbar and the other views are looked up
        // in it.
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        TextView textView = (TextView) findCachedView(R.id.custom_toolbar_title);
        textView.setText(getIntent().getStringExtra("name"));
        // Looked up directly rather than through the cache; later code uses the webView field.
        this.webView = (CustomWebView) findViewById(R.id.webView);

        webView.setGestureDetector(new GestureDetector(this, new SwipeGestureListener()));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Page scripts may not reach local files or content providers.
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowContentAccess(false);


        webView.setWebChromeClient(new WebChromeClient());
        this.javascriptBridge = new JavascriptBridge(this);
        // Scripts on any page loaded here can call window.dsem.openSurvey() and
        // window.dsem.startAd().
        webView.addJavascriptInterface(this.javascriptBridge, "dsem");
        ProgressBar progressBar = (ProgressBar) findCachedView(R.id.progress);
        // Shown before the first onPageStarted; the client below hides it again when each page
        // finishes.
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ProgressBar progressBar = (ProgressBar) findCachedView(R.id.progress);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ProgressBar progressBar = (ProgressBar) findCachedView(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Both overloads delegate to handleUrl; newer platform versions call the request-based
            // one and older ones call the string one.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view, url);
            }
        });

        // The WebView saves nothing itself; the download URL is handed to an external app as a
        // VIEW intent.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles the download's type: the page stays.
                    e.printStackTrace();
                }
            }
        });
        // With no network, no page is loaded and only a toast is shown; the ad setup below still
        // runs.
        if (AppSettings.INSTANCE.isNetworkConnected(this)) {
            webView.loadUrl(getIntent().getStringExtra("url"));
        } else {
            Toast.makeText(this, getString(R.string.no_network_bar_text), Toast.LENGTH_SHORT).show();
        }
        // The ad placement id comes from the fb_pub_id query parameter of the same URL; without it
        // no ad is created, and startAd falls back to its toast.
        final String fbPublisher = Uri.parse(getIntent().getStringExtra("url")).getQueryParameter("fb_pub_id");
        if (!AppSettings.INSTANCE.isAdsRemoved() && fbPublisher != null) {
            this.rewardedVideoAd = new RewardedVideoAd(this, fbPublisher);
            rewardedVideoAd.setAdListener(this);
            rewardedVideoAd.loadAd();
        }
    }

    /**
     * The remaining ad callbacks are empty; only completion has an effect.
     */
    @Override
    public void onRewardedVideoClosed() {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }


    @Override
    public void onRewardedVideoCompleted() {
        // Completing the video sets the shared flag, so later startAd calls answer with a toast
        // and newly opened instances skip loading an ad.
        AppSettings.INSTANCE.setAdsRemoved(true);
        Toast.makeText(this, WebviewActivity.this.getString(R.string.ads_removed_for_one_session), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The toolbar's up button closes the activity directly, skipping the page history that the
        // back key walks through.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history; only at its first page does the activity
        // close, with the reverse slide animation.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade);
    }

    @Override
    protected void onDestroy() {
        // Releases the ad and clears the field, so a later startAd call finds no ad and shows its
        // toast.
        if (this.rewardedVideoAd != null) {
            this.rewardedVideoAd.destroy();
            this.rewardedVideoAd = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape always hides the toolbar and records that in toolbarHidden; any other
        // orientation shows the toolbar again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
            toolbar.setVisibility(View.GONE);
            toolbarHidden = true;
        } else {
            Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);
            toolbar.setVisibility(View.VISIBLE);
            toolbarHidden = false;
        }
    }


    /**
     * Returns the view with id i, looking it up once and reusing the map entry afterwards. A
     * lookup that finds nothing is stored as null, and because get then returns null it is
     * searched for again next time.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }
}
