/*
 * Shows the equalizer screen by adding an EqualizerFragment to the eqContainer view, and otherwise
 * handles only ads and navigation. When neither the stored "remove_ads" preference nor the
 * AppSettings flag is set, onCreate builds an interstitial whose listener shows it the moment it
 * finishes loading, and onDestroy releases it. Back presses, from either the system button or the
 * toolbar's home item, close the screen with a slide-and-fade transition.
 */
package com.jalretor.india;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import coders.hub.tamil.fm.radio.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jalretor.india.eq.EqualizerFragment;
import com.jalretor.india.player.AppSettings;

/**
 * Hosts the equalizer fragment and, unless ads are removed for good or for this session, requests
 * one interstitial that shows as soon as it loads.
 */
public final class EqualizerActivity extends AppCompatActivity {

    /**
     * Opened in onCreate from the file named by AppSettings' FM radio tag, the same file the other
     * screens read "remove_ads" from.
     */
    private SharedPreferences preferences;
    /**
     * Stays null when ads are suppressed, which is why onDestroy checks it before calling destroy.
     */
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing the activity, so these two
        // animations replace the default exit transition.
        overridePendingTransition(
                R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_equalizer);
        preferences = getSharedPreferences(AppSettings.INSTANCE.getFmRadioTag(), MODE_PRIVATE);

        EqualizerFragment equalizerFragment = new EqualizerFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.eqContainer, equalizerFragment)
                .commit();

        // A missing "remove_ads" key counts as false, so ads load by default; the isAdsRemoved flag
        // also suppresses them.
        if (!preferences.getBoolean("remove_ads", false) && !AppSettings.INSTANCE.isAdsRemoved()) {
            loadInterstitialAd();
        }
    }

    private final void loadInterstitialAd() {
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
                // Showing from onAdLoaded means the ad appears whenever loading completes, even
                // seconds after the screen opened. Load errors are ignored, and then nothing is
                // shown.
                interstitialAd.show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home id is the action bar's up arrow; routing it through onBackPressed gives it the
        // same exit animation.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
