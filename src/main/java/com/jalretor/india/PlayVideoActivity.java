/*
 * Plays a list of YouTube search results one at a time, with previous and next buttons that wrap
 * around the list. The launching intent supplies the whole list as JSON in "yt_json", the starting
 * position in "yt_index", and the first video's id and title in "yt_id" and "yt_title". onCreate
 * starts the player fragment's initialisation. The fields videoId, currentIndex and youTubePlayer
 * carry state between onCreate, the button handlers and the player callbacks. A recoverable
 * initialisation error shows the library's dialog, and its result re-runs initialisation through
 * onActivityResult. An interstitial ad loads unless ads are removed.
 */
package com.jalretor.india;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import coders.hub.tamil.fm.radio.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.jalretor.india.player.AppSettings;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayVideoActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {

    private SharedPreferences preferences;
    private InterstitialAd interstitialAd;
    /**
     * Maps boxed view ids to the views found for them; findCachedView fills it lazily.
     */
    private HashMap viewCache;
    private YouTubePlayerSupportFragment playerFragment;
    /**
     * Null until onInitializationSuccess assigns it; playCurrentVideo checks it before cueing.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Index into videos of the video now shown. It starts from "yt_index", and afterwards only the
     * two buttons move it.
     */
    private int currentIndex;

    /**
     * Passed to the error dialog so that onActivityResult can recognise that dialog's result and
     * retry initialisation.
     */
    private final int requestCode = 1;
    /**
     * Video cued when the player first initialises; it comes from the "yt_id" extra, and is null if
     * that extra is absent, until playCurrentVideo sets it.
     */
    private String videoId = "";

    /**
     * Each element is read as an object holding "id.videoId" and "snippet.title", the shape
     * playCurrentVideo expects.
     */
    private JSONArray videos = new JSONArray();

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
                interstitialAd.show();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAd.loadAd();
    }

    private final void showNextVideo() {
        // Wraps forward. With 5 videos and currentIndex 4, the increment gives 5, which is not
        // below 5, so it resets to 0.
        currentIndex++;
        if (currentIndex >= videos.length()) {
            currentIndex = 0;
        }

        playCurrentVideo();
    }

    private final void showPreviousVideo() {
        // Wraps backward. At index 0 the decrement gives -1, which resets to length minus 1, so 4
        // for five videos.
        currentIndex--;
        if (currentIndex <= -1) {
            currentIndex = videos.length() - 1;
        }

        playCurrentVideo();
    }

    private final void playCurrentVideo() {
        try {
            // Any JSONException from these reads, whether from a missing key or an index outside
            // the array, is rethrown unchecked by sneakyThrow.
            JSONObject videoObj = videos.getJSONObject(currentIndex);

            // Stored before the null check, so a tap made before the player is ready still decides
            // which video gets cued on initialisation.
            videoId = videoObj.getJSONObject("id").getString("videoId");

            // Until onInitializationSuccess has run, youTubePlayer is null and the player cues
            // videoId once it is ready.
            if (youTubePlayer != null) {
                youTubePlayer.cueVideo(videoId);
            }

            JSONObject snippet = videoObj.getJSONObject("snippet");
            TextView textView = (TextView) findCachedView(R.id.video_title);
            // The title changes even while the player is not ready, so the text and the cued video
            // come from the same element.
            textView.setText(snippet.getString("title"));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the fragment as a YouTubePlayer.Provider, which is all onActivityResult needs to
     * call initialize again.
     */
    private final YouTubePlayer.Provider getPlayerFragment() {
        return this.playerFragment;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // A recoverable error shows the library's dialog with requestCode. When the dialog
        // returns, onActivityResult retries initialisation.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, requestCode).show();
        } else {
            Toast.makeText(this, getString(R.string.error_init_yt), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // The first video comes from "yt_id", or from the last previous/next tap made before
        // initialisation, rather than videos[currentIndex], so the caller has to send matching
        // "yt_id" and "yt_index" extras.
        player.cueVideo(videoId);
        // Assigned after cueing. From here on, playCurrentVideo cues directly through this player.
        youTubePlayer = player;
    }

    /**
     * Calls findViewById once per id and returns the stored view after that. A view found as null
     * is stored as null and looked up again next time, because the null check cannot tell it apart
     * from a missing entry.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == this.requestCode) {
            // Any result for the dialog's request, a cancelled one included, restarts
            // initialisation with the same API key and listener.
            getPlayerFragment().initialize(AppSettings.INSTANCE.getYoutubeApiKey(), this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(
                R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            setContentView(R.layout.activity_play_video);
            // findCachedView works only after setContentView, since findViewById searches the
            // inflated layout.
            Toolbar toolbar = (Toolbar) findCachedView(R.id.toolbar);

            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            try {
                // A missing channel or "ch_name" is only logged; the toolbar title keeps its
                // layout value.
                JSONObject channelObj = AppSettings.INSTANCE.getChannelList().getJSONObject(AppSettings.INSTANCE.getSelectedIndex());
                TextView textView = (TextView) findCachedView(R.id.custom_toolbar_title);
                textView.setText(channelObj.getString("ch_name"));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The player fragment is declared in the layout, so it is looked up by id instead of
            // being added by a transaction.
            playerFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.main_video);

            // Only starts initialisation; the outcome arrives through this activity's
            // onInitializationSuccess or onInitializationFailure.
            playerFragment.initialize(AppSettings.INSTANCE.getYoutubeApiKey(), this);

            videoId = getIntent().getStringExtra("yt_id");

            currentIndex = getIntent().getIntExtra("yt_index", 0);

            TextView textView2 = (TextView) findCachedView(R.id.video_title);
            textView2.setText(getIntent().getStringExtra("yt_title"));

            // Malformed JSON text throws JSONException, which the outer catch rethrows unchecked.
            videos = new JSONArray(getIntent().getStringExtra("yt_json"));

            ((ImageView) findCachedView(R.id.next))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Each tap moves one position, cues that video if the player exists,
                            // and updates the title.
                            showNextVideo();
                        }
                    });

            ((ImageView) findCachedView(R.id.prev))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            showPreviousVideo();
                        }
                    });


            preferences = getSharedPreferences(AppSettings.INSTANCE.getFmRadioTag(), MODE_PRIVATE);

            // Same check as the other screens: the stored "remove_ads" preference, which defaults
            // to false, and the session flag in AppSettings.
            if (!preferences.getBoolean("remove_ads", false) && !AppSettings.INSTANCE.isAdsRemoved()) {
                loadInterstitialAd();
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.interstitialAd != null) {
            // interstitialAd is null when ads were suppressed or when onCreate threw before it
            // reached loadInterstitialAd.
            this.interstitialAd.destroy();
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
        // The cast to T is erased at run time, so the original checked exception propagates
        // unchanged. The declared RuntimeException return type lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }

}
