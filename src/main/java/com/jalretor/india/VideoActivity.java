/*
 * Fetches the selected channel's videos as pages of JSON over HTTP and feeds each page to a
 * VideoAdapter in a vertical RecyclerView. pageToken is the shared state behind the paging:
 * onCreate calls fetchVideos with it empty, each good response stores the server's nextPageToken
 * or resets it to empty, and the scroll listener calls fetchVideos again only while it is
 * non-empty. The same token picks which spinner, centre or bottom, is shown and hidden around a
 * request. Ads are set up once in onCreate and released in onDestroy.
 */
package com.jalretor.india;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coders.hub.tamil.fm.radio.R;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jalretor.india.adapters.VideoAdapter;
import com.jalretor.india.player.AppSettings;
import com.jalretor.india.player.EndlessScrollListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the videos of the channel at AppSettings' selected index, one page at a time. Banner and
 * interstitial ads are shown unless they were removed for good or for this session.
 */
public final class VideoActivity extends AppCompatActivity {
    /**
     * Empty means two things: no page loaded yet, and no page left after the last one. The scroll
     * listener loads only on a non-empty token, so the first page is never fetched again once
     * paging ends.
     */
    private  String pageToken = "";
    /**
     * Given to the adapter once while empty; after that, each response replaces this field with
     * only that page's items, so it holds just the latest page.
     */
    private  JSONArray videos = new JSONArray();
    private  String channelUrl = "";
    private  VideoAdapter adapter;
    private  SharedPreferences prefs;
    private  AdView adView;
    private  InterstitialAd interstitialAd;
    /**
     * Created lazily by findCachedView.
     */
    private HashMap viewCache;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video);
        // Views are looked up only after setContentView above; called earlier, every lookup would
        // find nothing.
        setSupportActionBar((Toolbar)this.findCachedView(R.id.toolbar));
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        try {
            // Reads the entry at the selected index of AppSettings' channel list. Any failure,
            // such as an index out of range or a missing "ch_url", is only logged, which leaves
            // channelUrl empty and the title unset, and the request below is still sent.
            JSONObject jsonObj = AppSettings.INSTANCE.getChannelList().getJSONObject(AppSettings.INSTANCE.getSelectedIndex());
            this.channelUrl = jsonObj.getString("ch_url");
            String name = jsonObj.getString("ch_name");
            TextView titleView = (TextView)this.findCachedView(R.id.custom_toolbar_title);
            titleView.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.prefs = this.getSharedPreferences(AppSettings.INSTANCE.getFmRadioTag(), MODE_PRIVATE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        RecyclerView recyclerView = (RecyclerView)this.findCachedView(R.id.recycleView);
        recyclerView.setLayoutManager(layoutManager);

        try {
            // Requests the next page while a page token is still available
            EndlessScrollListener onScrollEndlessScrollListener = new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page) {
                    // Calls made from here show the bottom spinner, because the token is non-empty
                    // when fetchVideos runs.
                    if (!"".equals(VideoActivity.this.pageToken)) {
                        VideoActivity.loadMoreVideos(VideoActivity.this);
                    }

                }
            };
            ((RecyclerView)this.findCachedView(R.id.recycleView)).addOnScrollListener(onScrollEndlessScrollListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.adapter = new VideoAdapter(this, this.videos);
        recyclerView.setAdapter(this.adapter);
        // Only the error text depends on connectivity: fetchVideos below runs either way, and a
        // later good response hides the text again.
        if (!AppSettings.INSTANCE.isNetworkConnected(this)) {
            TextView errorMsg = (TextView)this.findCachedView(R.id.error_msg);
            errorMsg.setVisibility(View.VISIBLE);
        } else {
            TextView errorMsg = (TextView)this.findCachedView(R.id.error_msg);
            errorMsg.setVisibility(View.GONE);
        }

        this.fetchVideos();
        // Ads are skipped when "remove_ads" is true or AppSettings reports them removed.
        // SplashActivity resets that flag on each launch.
        if (!this.prefs.getBoolean("remove_ads", false) && !AppSettings.INSTANCE.isAdsRemoved()) {
            this.loadAds();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs at most once, from onCreate; both ad objects are kept in fields so onDestroy can
     * release them.
     */
    private final void loadAds() {
        this.interstitialAd = new InterstitialAd(this, AppSettings.INSTANCE.getInterstitialAdId());

        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The interstitial is shown the moment it finishes loading, however long after the
                // screen opened, and load errors leave the screen without one.
                getInterstitialAd(VideoActivity.this).show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        this.interstitialAd.loadAd();

        this.adView = new AdView(this, AppSettings.INSTANCE.getBannerAdId(), AdSize.BANNER_HEIGHT_50);

        ((FrameLayout)this.findCachedView(R.id.adView)).addView(this.adView);
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The banner's frame is made visible only here, once a banner has actually loaded.
                findCachedView(R.id.adView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        this.adView.loadAd();
    }

    // Loads one page of the channel's videos; the first page shows the centre spinner
    private final void fetchVideos() {
        ProgressBar progressBar;
        // Picked from the token before the request: "" on the first call gives the centre spinner,
        // and a stored token gives the bottom one.
        if ("".equals(this.pageToken)) {
            progressBar = (ProgressBar)this.findCachedView(R.id.centerProgress);
        } else {
            progressBar = (ProgressBar)this.findCachedView(R.id.bottomProgress);
        }

        progressBar.setVisibility(View.VISIBLE);
        // The channel value fills the format placeholder and the token is appended as is, so the
        // first request adds nothing to the URL.
        String url = String.format(AppSettings.INSTANCE.getChannelSearchUrl(), this.channelUrl);
        url = url + this.pageToken;

        AndroidNetworking.get(url).setTag("data").setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                ProgressBar progressBar;
                // The token is still the one this request used, since it changes only further
                // down, so the spinner shown earlier is the one hidden.
                if("".equals(VideoActivity.this.pageToken)) {
                    progressBar = (ProgressBar) findCachedView(R.id.centerProgress);
                } else {
                    progressBar = (ProgressBar) findCachedView(R.id.bottomProgress);
                }

                progressBar.setVisibility(View.GONE);
                System.out.println(response);
                try {
                    JSONArray items = response.getJSONArray("items");
                    // Only this page's items reach the adapter; the field keeps no record of
                    // earlier pages.
                    VideoActivity.setVideos(VideoActivity.this, items);
                    VideoActivity.getAdapter(VideoActivity.this).addVideos(VideoActivity.getVideos(VideoActivity.this));
                    TextView errorMsg = (TextView) VideoActivity.this.findCachedView(R.id.error_msg);
                    errorMsg.setVisibility(View.GONE);
                    // A response without "nextPageToken" resets the token to empty, which stops
                    // the scroll listener from loading more.
                    if(response.has("nextPageToken")) {
                        String nextPageToken = response.getString("nextPageToken");
                        VideoActivity.setPageToken(VideoActivity.this, nextPageToken);
                    } else {
                        VideoActivity.setPageToken(VideoActivity.this, "");
                    }

                } catch (Exception e) {
                    // A missing "items" array ends up here before the token is updated, so the
                    // next fetchVideos call asks for the same page again.
                    e.printStackTrace();
                    ProgressBar errorProgressBar;
                    if("".equals(VideoActivity.this.pageToken)) {
                        errorProgressBar = (ProgressBar) findCachedView(R.id.centerProgress);
                    } else {
                        errorProgressBar = (ProgressBar) findCachedView(R.id.bottomProgress);
                    }

                    errorProgressBar.setVisibility(View.GONE);
                }

            }
            @Override
            public void onError(ANError anError) {
                // A failed request also leaves the token as it was, so the next fetchVideos call
                // repeats the same page.
                ProgressBar progressBar;
                if("".equals(VideoActivity.this.pageToken)) {
                    progressBar = (ProgressBar) findCachedView(R.id.centerProgress);

                } else {
                    progressBar = (ProgressBar) findCachedView(R.id.bottomProgress);
                }

                progressBar.setVisibility(View.GONE);
                System.out.println(anError);

            }
        });

    }

    /**
     * Caches findViewById per boxed id in a map created on first use. A null result is stored, but
     * get returns null for it too, so that id is looked up again each call. The map is never
     * cleared, which relies on the layout set in onCreate never being replaced.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        Object view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return (View)view;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the closing transition uses these animations instead of the default.
        this.overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both ad objects stay null when loadAds was skipped because ads were removed.
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }

        if (this.adView != null) {
            this.adView.destroy();
        }

    }

    public static final String getPageToken(VideoActivity activity) {
        return  activity.pageToken;
    }

    /**
     * Static accessors let the anonymous listeners read and write private state through the
     * activity instance.
     */
    public static final void setPageToken(VideoActivity activity, String pageToken) {
        activity.pageToken = pageToken;
    }

    public static final JSONArray getVideos(VideoActivity activity) {
        return  activity.videos;
    }

    public static final void setVideos(VideoActivity activity, JSONArray videos) {
        activity.videos = videos;
    }

    public static final VideoAdapter getAdapter(VideoActivity activity) {
        return  activity.adapter;
    }

    /**
     * Exposes the private fetchVideos to the scroll listener created in onCreate.
     */
    public static final void loadMoreVideos(VideoActivity activity) {
        activity.fetchVideos();
    }

    public static final InterstitialAd getInterstitialAd(VideoActivity activity) {
        return  activity.interstitialAd;
    }
}
