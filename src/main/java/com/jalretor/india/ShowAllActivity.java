/*
 * Lists the channels in AppSettings.channelList as a grid of three columns, or four on tablets,
 * titled with AppSettings.listTitle. onCreate copies each channel object into a local list for
 * StationAdapter2 and passes itself as the ChannelClickListener, whose startPlaybackService starts
 * MediaPlayerService. An empty channel list switches the screen to a no_fav message and skips
 * everything else. The search button sets AppSettings' list-search flag before opening
 * SearchActivity. Interstitial and banner ads load only when neither the "remove_ads" preference
 * nor the session flag suppresses them, and onDestroy releases whichever were created.
 */
package com.jalretor.india;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coders.hub.tamil.fm.radio.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jalretor.india.adapters.StationAdapter2;
import com.jalretor.india.listeners.ChannelClickListener;
import com.jalretor.india.player.AppSettings;
import com.jalretor.india.service.MediaPlayerService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Shows AppSettings.channelList in a grid, with banner and interstitial ads unless ads are removed for good
 * or for this session.
 */
public final class ShowAllActivity extends AppCompatActivity implements ChannelClickListener {

    private SharedPreferences preferences;
    /**
     * Created only in loadAds, where it is added to the adView container before its listener is
     * set and it is loaded.
     */
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    /**
     * Filled once in onCreate; channels added to AppSettings.channelList later do not reach the adapter.
     */
    private final ArrayList<Object> channels = new ArrayList<>();
    private GridLayoutManager layoutManager;
    private StationAdapter2 adapter;
    /**
     * Keys are boxed Integer view ids, as findCachedView stores them.
     */
    private HashMap viewCache;

    /**
     * Only reached when channelList is non-empty, because onCreate returns early on an empty list.
     */
    private final void loadAds() {
        // Shown from onAdLoaded as soon as it loads, independently of the banner built below.
        interstitialAd = new InterstitialAd(this, AppSettings.INSTANCE.getInterstitialAdId());

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();

        // The banner is built in code and added to the layout's adView FrameLayout, so
        // activity_show_all must contain that container.
        bannerAdView = new AdView(this, AppSettings.INSTANCE.getBannerAdId(), AdSize.BANNER_HEIGHT_50);

        ((FrameLayout) findCachedView(R.id.adView)).addView(bannerAdView);

        bannerAdView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Goes through findCachedView, which returns the same FrameLayout the banner was
                // added to.
                FrameLayout frameLayout = (FrameLayout) findCachedView(R.id.adView);
                // Until a banner loads, the container keeps the visibility set in the layout.
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        bannerAdView.loadAd();

    }

    /**
     * The first lookup of an id calls findViewById and stores the result under the boxed id, and
     * later lookups reuse it. A null result is looked up again each time.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void startPlaybackService() {
        // The intent carries no extras. It starts MediaPlayerService, or delivers a fresh start
        // request if the service is already running.
        Intent intent = new Intent(this, MediaPlayerService.class);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);

            setContentView(R.layout.activity_show_all);
            Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);

            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // Read before the empty-list check, but used only at the end for the ad decision.
            preferences = getSharedPreferences(AppSettings.INSTANCE.getFmRadioTag(), Context.MODE_PRIVATE);

            TextView textView = (TextView) findCachedView(R.id.custom_toolbar_title);
            textView.setText(AppSettings.INSTANCE.getListTitle());

            // With no channels, the list and search button are hidden and the no_fav text is
            // shown. The early return skips the adapter, the click handlers and all ads.
            if (AppSettings.INSTANCE.getChannelList().length() == 0) {
                RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);

                recyclerView.setVisibility(View.GONE);

                ImageView search = (ImageView) findCachedView(R.id.search);
                search.setVisibility(View.GONE);

                TextView noFav = (TextView) findCachedView(R.id.no_fav);
                noFav.setVisibility(View.VISIBLE);

                return;
            }


            ((ImageView) findCachedView(R.id.search)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(ShowAllActivity.this, SearchActivity.class);
                    // Set before startActivity, so the flag is already in place when
                    // SearchActivity is created.
                    AppSettings.INSTANCE.setListSearch(true);
                    startActivity(intent);
                    overridePendingTransition(
                            R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
                }
            });

            ((RecyclerView) findCachedView(R.id.recyclerView)).setHasFixedSize(true);

            // lastIndex is at least 0 here because the empty case returned above, so the guard
            // below always passes.
            int lastIndex = AppSettings.INSTANCE.getChannelList().length() - 1;

            if (lastIndex >= 0) {
                int index = 0;
                // Copies every element in order. With 3 channels lastIndex is 2, and the loop adds
                // indices 0, 1 and 2, breaking right after adding index 2.
                while (true) {
                    channels.add(AppSettings.INSTANCE.getChannelList().getJSONObject(index));

                    if (index == lastIndex)
                        break;
                    index++;
                }
            }

            // The activity is passed both as the context and as the ChannelClickListener.
            adapter = new StationAdapter2(this, channels, this);

            // isTablet is a boolean resource, so the column count follows whichever resource
            // qualifiers match the device configuration.
            if (getResources().getBoolean(R.bool.isTablet))
                layoutManager = new GridLayoutManager(this, 4);
            else
                layoutManager = new GridLayoutManager(this, 3);

            RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            // Same check as elsewhere: the "remove_ads" preference, which defaults to false, and
            // the AppSettings session flag.
            if (!preferences.getBoolean("remove_ads", false) && !AppSettings.INSTANCE.isAdsRemoved()) {
                loadAds();
            }
        } catch (JSONException e) {
            // The getJSONObject calls in the copy loop throw JSONException, which is rethrown here
            // unchecked.
            throw sneakyThrow(e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }

        // Each ad is checked on its own because both stay null when ads are suppressed or the
        // channel list was empty.
        if (this.bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes this cast unchecked, so the checked exception escapes without a throws
        // clause.
        throw (T) thrown;
    }

}
