/*
 * Drives the home screen: fills the station sections and the drawer genre list from AppSettings'
 * playlist, sends drawer and toolbar taps to other screens through shared AppSettings fields, and
 * mirrors a bound MediaPlayerService in a now-playing bar. onCreate must run first, since it
 * assigns prefs and billingProcessor, which later handlers read. Binding is asynchronous:
 * serviceConnection stores the service, sets serviceBound, chooses between bar and banner and then
 * calls setupPlayerControls. The service reports back through the playback overrides near the end,
 * which swap the spinner and play/pause icon and refresh the bar and the recents list kept in
 * prefs.
 */
package com.jalretor.india;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coders.hub.tamil.fm.radio.R;

import com.b.a.a.a.c_2;
import com.b.a.a.a.h;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.jalretor.india.adapters.CategoryAdapter;
import com.jalretor.india.adapters.SectionAdapter;
import com.jalretor.india.listeners.ChannelClickListener;
import com.jalretor.india.listeners.CloseDrawerListener;
import com.jalretor.india.listeners.PlaybackListener;
import com.jalretor.india.models.Category;
import com.jalretor.india.model.Station;
import com.jalretor.india.player.AppSettings;
import com.jalretor.india.service.MediaPlayerService;
import com.jalretor.india.service.NetworkChangeReceiver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate passes this activity to c_2.a, and the o_, p_ and two a overrides satisfy c_2.b_2;
 * close(), startPlaybackService() and the icon and loading callbacks further down satisfy the
 * three listener interfaces.
 */
public final class MainActivity extends AppCompatActivity implements c_2.b_2, CloseDrawerListener, PlaybackListener, ChannelClickListener {
    /**
     * Private preferences file named by getFmRadioTag(); it holds the remove_ads flag and the
     * recents, favourites and custom-radio lists as JSON strings. It is null until onCreate
     * assigns it partway through.
     */
    private SharedPreferences prefs;
    /**
     * Built in onCreate by c_2.a with the license_key string and this activity as listener;
     * onActivityResult offers each result to it before super.
     */
    private c_2 billingProcessor;
    /**
     * Filled once by loadCategories, then given to both CategoryAdapter and SectionAdapter, so the
     * drawer genres and the main sections are built from the same Category objects.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Reused by most click handlers: each replaces it with a fresh intent, adds extras through
     * getLaunchIntent() and then starts it, so extras must be added after the replacement and
     * before startActivity.
     */
    private Intent launchIntent = new Intent();
    /**
     * Starts false, so the first tap on rl_genres shows the genre list and the next one hides it
     * again.
     */
    private boolean genresExpanded;
    /**
     * Identifies the RECORD_AUDIO request, so onRequestPermissionsResult re-asks only when the
     * answer belongs to this request.
     */
    private final int permissionRequestCode = 101;
    /**
     * Created by setupAds and added to the adView container; onDestroy destroys it only when it
     * was created.
     */
    private AdView adView;
    /**
     * Set by the exit and power handlers when no binding exists yet; onServiceConnected then stops
     * the service instead of showing playback state.
     */
    private boolean exitRequested;
    /**
     * The station at getSelectedIndex() in getStations(), set by updateNowPlaying;
     * saveRecentChannel reads it, so it must be set before that runs.
     */
    private Station currentChannel;
    /**
     * True from onServiceConnected until a disconnect or an exit request; bindMediaService and
     * onRestart read it to decide whether to bind.
     */
    private boolean serviceBound;
    /**
     * Null until the first onServiceConnected. onServiceDisconnected does not clear it, so
     * non-null means a connection has happened at least once, not that one is live.
     */
    private MediaPlayerService mediaPlayerService;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private NetworkChangeReceiver networkChangeReceiver;

    /**
     * Lazily created id-to-View map behind findCachedView. A null lookup is stored too, but since
     * get returns null for it, that id is searched again on the next call.
     */
    private HashMap viewCache;

    /**
     * Shows the update dialog when getLatestVersionCode() is greater than this build's versionCode. For
     * example, 12 against 10 shows it, while 10 against 10 does not.
     */
    private final void checkForUpdate() {
        try {
            // getPackageInfo throws NameNotFoundException, a checked exception, which the catch
            // below passes on unchanged through sneakyThrow.
            int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            if (AppSettings.INSTANCE.getLatestVersionCode() > versionCode) {
                this.showUpdateDialog();
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws itself; the throw keyword only tells the compiler this
            // branch does not fall through.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. The message text comes from
     * getUpdateText().
     */
    private final void showUpdateDialog() {
        (new AlertDialog.Builder(this))
                .setTitle("Update App")
                .setCancelable(false)
                .setMessage(AppSettings.INSTANCE.getUpdateText())
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // The Update button opens getPlayStoreUrl() with a VIEW intent in
                        // whichever app handles that URI.
                        Intent launchIntent = new Intent("android.intent.action.VIEW", Uri.parse(AppSettings.INSTANCE.getPlayStoreUrl()));
                        MainActivity.this.startActivity(launchIntent);
                    }
                }).setNegativeButton("Not Now", NotNowListener.INSTANCE).show();
    }

    // Sends the user to the store page and finishes when the package name or signing certificate does not match.
    private final void checkSignature() {
        Context applicationContext = this.getApplicationContext();
        // The application context's package name must equal the fixed expected name; any other
        // name goes straight to openMarketAndFinish without looking at certificates.
        if (!"coders.hub.tamil.fm.radio".equals(applicationContext.getPackageName())) {
            this.openMarketAndFinish();
        } else {
            try {
                // Flag 64 is PackageManager.GET_SIGNATURES, which fills the signatures array; each
                // signing certificate is hashed on its own.
                for (Signature signature : this.getPackageManager().getPackageInfo(this.getPackageName(), 64).signatures) {
                    // The "SHA" algorithm name resolves to SHA-1, so each digest is 20 bytes,
                    // which Base64 turns into 28 characters.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    // Flag 0 is Base64.DEFAULT, which ends the output with a newline; that is why
                    // the string is trimmed before the comparison.
                    byte[] encoded = Base64.encode(md.digest(), 0);
                    // Each certificate whose encoded digest differs from the fixed value triggers
                    // openMarketAndFinish.
                    if (!new String(encoded, StandardCharsets.UTF_8).trim().equals("WkZplz2vwHqfLc3iHCs6Pxyw4Lw=")) {
                        this.openMarketAndFinish();
                    }
                }
            } catch (Exception e) {
                // Lookup and hashing failures are only logged under the Key tag, and onCreate
                // carries on to checkForUpdate.
                Log.e("Key", "checkKey()", e);
            }
        }
    }

    /**
     * Turns each playlist element into a Category with its cat_id, cat_name and the raw cat_list
     * array, appending to categories. A missing key or wrong type throws, which ends the loop at
     * that element but keeps the categories already added. onCreate calls it once, before either
     * adapter is built.
     */
    private final void loadCategories() {
        try {
            // The length is read once here, while the loop fetches getPlaylist() again for each
            // index.
            int length = AppSettings.INSTANCE.getPlaylist().length();

            for (int i = 0; i < length; ++i) {
                Category category = new Category();
                JSONObject jsonObject = AppSettings.INSTANCE.getPlaylist().getJSONObject(i);
                category.setId(Integer.valueOf(jsonObject.getInt("cat_id")));
                category.setName(jsonObject.getString("cat_name"));
                // Stations are handed over as the JSONArray itself; they are not parsed into
                // Station objects here.
                category.setStations(jsonObject.getJSONArray("cat_list"));
                this.categories.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands this activity to the service companion, refreshes the bar when a playing list exists
     * and wires the next and play/pause buttons. onServiceConnected and onRestart both call it;
     * setOnClickListener replaces the earlier listener, so repeated calls do not stack handlers.
     */
    private final void setupPlayerControls() {
        // The companion is static, so this call does not need a connected service and runs before
        // any button is wired.
        MediaPlayerService.Companion.setPlayerControl(this);
        if (AppSettings.INSTANCE.getPlayingList().length() > 0) {
            this.updateNowPlaying();
        }
        ((ImageView) this.findCachedView(R.id.iv_song_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The next button does nothing until a service has connected.
                if (MainActivity.this.mediaPlayerService != null) {
                    MainActivity.this.mediaPlayerService.skipToNext();
                    // updateNowPlaying reads getSelectedIndex(), so the bar shows whatever index
                    // skipToNext has left there.
                    MainActivity.this.updateNowPlaying();
                }
            }
        });
        // The starting icon is pause only while a connected service reports playing; with no
        // service yet it is play.
        if (this.mediaPlayerService != null) {
            if (this.mediaPlayerService.isPlayerPlaying()) {
                ((ImageView) this.findCachedView(R.id.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_pause);
            } else {
                ((ImageView) this.findCachedView(R.id.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_play);
            }
        } else {
            ((ImageView) this.findCachedView(R.id.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_play);
        }

        ((ImageView) this.findCachedView(R.id.iv_song_info_options_toggle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // While isWaitingForNetwork is set, a tap does not pause or resume. It broadcasts an
                // intent whose action is getPlayStationAction() and clears the flag.
                // showChannelError sets this flag when the network is down.
                if (AppSettings.INSTANCE.isWaitingForNetwork()) {
                    Intent intent = new Intent(AppSettings.INSTANCE.getPlayStationAction());
                    MainActivity.this.sendBroadcast(intent);
                    AppSettings.INSTANCE.setWaitingForNetwork(false);
                } else {
                    // With a connected, playing service a tap pauses, shows the play icon and
                    // returns before the resume lines below.
                    if (MainActivity.this.mediaPlayerService != null) {
                        if (MainActivity.this.mediaPlayerService.isPlayerPlaying()) {
                            MainActivity.this.mediaPlayerService.pausePlayback();
                            ((ImageView) MainActivity.this.findCachedView(R.id.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_play);
                            return;
                        }
                    }

                    MainActivity.this.mediaPlayerService.resumePlayback();
                    ((ImageView) MainActivity.this.findCachedView(R.id.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_pause);
                }
            }
        });
    }

    /**
     * Shows the selected station in the bar: takes getStations().get(getSelectedIndex()) as
     * currentChannel, loads its image through Glide, sets its name, swaps the spinner for the
     * toggle and records it in recents. An index out of range throws before any view changes, and
     * the catch only prints it.
     */
    private final void updateNowPlaying() {
        try {
            ArrayList<Station> stations = AppSettings.INSTANCE.getStations();
            this.currentChannel = stations.get(AppSettings.INSTANCE.getSelectedIndex());
            // Glide is tied to the application context, so the image load follows the
            // application's lifecycle rather than this activity's.
            RequestManager imageLoader = Glide.with(this.getApplicationContext());
            // The image URL is getImageUrlFormat() with the station image substituted.
            String imageUrl = String.format(AppSettings.INSTANCE.getImageUrlFormat(), this.currentChannel.getImage());
            // The same drawable is shown while the image loads and when the load fails.
            imageLoader.load(imageUrl).placeholder(R.drawable.rescueimg6).error(R.drawable.rescueimg6)
                    .into((ImageView) this.findCachedView(R.id.iv_song_image));

            TextView songName = (TextView) this.findCachedView(R.id.tv_song_name);
            songName.setText(this.currentChannel.getName());
            ProgressBar loading = (ProgressBar) this.findCachedView(R.id.iv_loading);
            loading.setVisibility(View.GONE);
            ImageView toggle = (ImageView) this.findCachedView(R.id.iv_song_info_options_toggle);
            toggle.setVisibility(View.VISIBLE);
            // Recents are saved last, so they use the currentChannel assigned above.
            this.saveRecentChannel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Puts the current channel first in the recently played list, followed by at most 35 older entries.
    private final void saveRecentChannel() {
        // emptyList only supplies the "[]" default for the read below; updatedRecents collects the
        // new order before it is written back.
        JSONArray emptyList = new JSONArray();
        JSONArray updatedRecents = new JSONArray();
        // When the key is absent the default "[]" is read; invalid stored JSON throws in the
        // constructor below, and the outer catch then leaves prefs unchanged.
        String stored = this.prefs.getString(AppSettings.INSTANCE.getRecentsKey(), emptyList.toString());

        try {
            JSONArray recents = new JSONArray(stored);
            int length = recents.length();

            for (int i = 0; i < length; ++i) {
                try {
                    // Entries whose ch_url equals the current channel's URL are removed through
                    // removeAt before the current channel is put in front.
                    String url = recents.getJSONObject(i).getString("ch_url");
                    if (url.equals(this.currentChannel.getUrl())) {
                        recents = AppSettings.INSTANCE.removeAt(recents, i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure on one entry, such as a missing ch_url, ends the scan; the entries
                    // from there on are kept as stored.
                    break;
                }
            }

            // The keys of the saved entry come from Gson's mapping of Station, and the scan above
            // looks for ch_url among them.
            String channelJson = (new Gson()).toJson(this.currentChannel);
            updatedRecents.put(new JSONObject(channelJson));
            int remaining = recents.length();

            for (int i = 0; i < remaining; ++i) {
                // i runs from 0 to 34, so at most 35 older entries follow the current one: with 40
                // stored entries, indices 35 to 39 are dropped and 36 items are saved.
                if (i > 34) {
                    break;
                }

                try {
                    updatedRecents.put(recents.getJSONObject(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the drawer's recents handler already reads the new list.
            this.prefs.edit().putString(AppSettings.INSTANCE.getRecentsKey(), updatedRecents.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only serviceBound is checked, and onServiceConnected is what sets it, so the flag stays
     * false while a bind is still pending.
     */
    private final void bindMediaService() {
        if (!this.serviceBound) {
            Intent intent = new Intent(this, MediaPlayerService.class);
            // BIND_AUTO_CREATE creates the service if it is not running.
            this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns true and hides the banner only when d("2") yields details for a current purchase. It
     * writes remove_ads and setAdsRemoved to match in both outcomes, except when the details are null,
     * where nothing is changed.
     */
    private final boolean checkAdRemovalPurchase() {
        this.billingProcessor.f();

        if (this.billingProcessor.b("2")) {
            h details = this.billingProcessor.d("2");
            if (details != null) {
                // When details.e.c.h is true, the age check is skipped and the purchase counts
                // straight away.
                if (!details.e.c.h) {
                    // Both sides of the test are in seconds: 2592000 is 30 × 24 × 3600, so a
                    // purchase at second 1,000,000 stops counting after second 3,592,000.
                    long nowSeconds = System.currentTimeMillis() / 1000;
                    Date purchaseTime = details.e.c.d;
                    // A subscription that does not renew only counts for 30 days after purchase.
                    if (nowSeconds > purchaseTime.getTime() / 1000 + 2592000) {
                        this.prefs.edit().putBoolean("remove_ads", false).apply();
                        AppSettings.INSTANCE.setAdsRemoved(false);
                        return false;
                    }
                }

                this.prefs.edit().putBoolean("remove_ads", true).apply();
                AppSettings.INSTANCE.setAdsRemoved(true);
                FrameLayout adContainer = (FrameLayout) this.findCachedView(R.id.adView);
                adContainer.setVisibility(View.GONE);
                return true;
            }

            return false;
        } else {
            // When b("2") is false nothing is written either, so a remove_ads true stored earlier
            // stays in prefs.
            return false;
        }
    }

    /**
     * Builds the banner with getBannerAdId() at the 50 dp height, puts it in the adView container
     * and starts loading. onAdLoaded reveals the container only while the now-playing bar is
     * hidden, so a banner that loads during playback stays hidden.
     */
    private final void setupAds() {
        this.adView = new AdView(this, AppSettings.INSTANCE.getBannerAdId(), AdSize.BANNER_HEIGHT_50);
        ((FrameLayout) this.findCachedView(R.id.adView)).addView(this.adView);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                View bottomBar = MainActivity.this.findCachedView(R.id.main_bottom_bar);
                if (bottomBar.getVisibility() == View.GONE) {
                    FrameLayout adContainer = (FrameLayout) MainActivity.this.findCachedView(R.id.adView);
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        this.adView.setAdListener(adListener);
        this.adView.loadAd();
    }

    public final void setExpanded(boolean expanded) {
        this.genresExpanded = expanded;
    }

    public final void setExitRequested(boolean exitRequested) {
        this.exitRequested = exitRequested;
    }

    /**
     * Looks each id up once and serves later calls from viewCache, creating the map on first use.
     * Nothing clears the cache, so a cached view stays returned even if the layout were replaced.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // The int id is autoboxed to an Integer key, matching the put below.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final void setLaunchIntent(Intent intent) {
        this.launchIntent = intent;
    }

    public final void setServiceBound(boolean serviceBound) {
        this.serviceBound = serviceBound;
    }

    /**
     * Closes the drawer on the start edge.
     */
    @Override
    public void close() {
        ((DrawerLayout) this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    public final Intent getLaunchIntent() {
        return launchIntent;
    }

    @Override
    public void startPlaybackService() {
        // A plain start request, so the service keeps running after unbinding until stopSelf is
        // called, as the exit and power handlers do.
        this.startService(new Intent(this, MediaPlayerService.class));
    }

    public final boolean isExpanded() {
        return genresExpanded;
    }

    public final boolean isExitRequested() {
        return exitRequested;
    }

    @Override
    public void o_() {
        // Runs checkAdRemovalPurchase and ignores its result.
        this.checkAdRemovalPurchase();
    }

    @Override
    public void p_() {
    }

    @Override
    public void a(int errorCode, Throwable error) {
    }

    @Override
    public void a(String productId, h details) {
        // Marks ads removed in both prefs and AppSettings, hides the banner and tells the user;
        // productId is not checked, so any product reported here removes ads.
        this.prefs.edit().putBoolean("remove_ads", true).apply();
        AppSettings.INSTANCE.setAdsRemoved(true);
        FrameLayout adContainer = (FrameLayout) this.findCachedView(R.id.adView);
        adContainer.setVisibility(View.GONE);
        Toast.makeText(this, this.getString(R.string.ads_removed), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // billingProcessor.a sees each result first; super gets it only when that call returns
        // false.
        if (!this.billingProcessor.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a press with the drawer closed reaches the
        // default handling.
        if (((DrawerLayout) this.findCachedView(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START)) {
            ((DrawerLayout) this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Steps run in order: views and toolbar, drawer links, prefs and billing, more links, the
     * service bind, adapters, the permission request, the network receiver, the banner and last
     * the signature and update checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        this.setSupportActionBar((Toolbar) this.findCachedView(R.id.toolbar));
        // This is the same drawer view as the cached one; NavigationClickListener keeps it to open
        // the drawer from the toolbar icon.
        DrawerLayout drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, (DrawerLayout) this.findCachedView(R.id.drawer_layout), (Toolbar) this.findCachedView(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // With the drawer indicator off, the toolbar shows ic_humburger_icon set below, and its
        // taps go to the navigation click listener rather than to the toggle.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new NavigationClickListener(drawerLayout));
        toggle.setHomeAsUpIndicator(R.drawable.ic_humburger_icon);
        ((DrawerLayout) this.findCachedView(R.id.drawer_layout)).addDrawerListener(toggle);
        // syncState matches the toggle to whether the drawer is currently open or closed.
        toggle.syncState();
        // Set back to false in onDestroy.
        AppSettings.INSTANCE.setMainActivityAlive(true);
        this.findCachedView(R.id.nav_view).findViewById(R.id.rl_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // Tries the market_app_link first and falls back to google_app_link when no
                    // app can handle it.
                    MainActivity.this.setLaunchIntent(new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getString(R.string.market_app_link))));
                    MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                } catch (ActivityNotFoundException e) {
                    MainActivity.this.setLaunchIntent(new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getString(R.string.google_app_link))));
                    MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                }

                ((DrawerLayout) MainActivity.this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            }
        });
        ((RelativeLayout) this.findCachedView(R.id.nav_view).findViewById(R.id.rl_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.setLaunchIntent(new Intent("android.intent.action.SEND"));
                MainActivity.this.getLaunchIntent().setType("text/plain");
                // The shared text is share_text, a space, then the store URL from
                // getPlayStoreUrl().
                MainActivity.this.getLaunchIntent().putExtra("android.intent.extra.TEXT", MainActivity.this.getString(R.string.share_text) + " " + AppSettings.INSTANCE.getPlayStoreUrl());
                MainActivity.this.startActivity(Intent.createChooser(MainActivity.this.getLaunchIntent(), MainActivity.this.getString(R.string.share_via)));
                ((DrawerLayout) MainActivity.this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            }
        });
        ((ImageView) this.findCachedView(R.id.video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.setLaunchIntent(new Intent(MainActivity.this, SearchActivity.class));
                // setListSearch(true) makes SearchActivity search the list handed on. The search
                // icon uses false, which searches every station.
                AppSettings.INSTANCE.setListSearch(true);
                // The video list and its title pass through AppSettings, which SearchActivity
                // reads after launch; the video icon and the main_videos link do exactly the same.
                AppSettings.INSTANCE.setChannelList(AppSettings.INSTANCE.getVideoChannels());
                AppSettings.INSTANCE.setListTitle(AppSettings.INSTANCE.getVideoCategoryName());
                MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                MainActivity.this.overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
            }
        });
        ((TextView) this.findCachedView(R.id.main_videos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.setLaunchIntent(new Intent(MainActivity.this, SearchActivity.class));
                AppSettings.INSTANCE.setListSearch(true);
                AppSettings.INSTANCE.setChannelList(AppSettings.INSTANCE.getVideoChannels());
                AppSettings.INSTANCE.setListTitle(AppSettings.INSTANCE.getVideoCategoryName());
                MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                MainActivity.this.overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
            }
        });
        ((TextView) this.findCachedView(R.id.main_fb)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.setLaunchIntent(new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getString(R.string.fb_page))));
                // The page opens only when some activity resolves the intent; otherwise the tap
                // does nothing.
                if (MainActivity.this.getLaunchIntent().resolveActivity(MainActivity.this.getPackageManager()) != null) {
                    MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                }
            }
        });
        ((TextView) this.findCachedView(R.id.earn_money)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // WebviewActivity gets the page through its url and name extras; the disclaimer
                // entry uses the same pair.
                MainActivity.this.setLaunchIntent(new Intent(MainActivity.this, WebviewActivity.class));
                MainActivity.this.getLaunchIntent().putExtra("url", MainActivity.this.getString(R.string.earn_money_url));
                MainActivity.this.getLaunchIntent().putExtra("name", MainActivity.this.getString(R.string.earn_money));
                MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                MainActivity.this.overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
            }
        });
        ((TextView) this.findCachedView(R.id.main_add_channels)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // Reads the list stored under getCustomRadiosKey(), or "[]" when absent. Invalid JSON
                    // propagates out of the click unwrapped.
                    String stored = MainActivity.this.prefs.getString(AppSettings.INSTANCE.getCustomRadiosKey(), (new JSONArray()).toString());
                    JSONArray channels = new JSONArray(stored);
                    // The custom list reaches AddCustomActivity through setChannelList, titled
                    // with the important_note string.
                    AppSettings.INSTANCE.setChannelList(channels);
                    AppSettings.INSTANCE.setListTitle(MainActivity.this.getString(R.string.important_note));
                    MainActivity.this.setLaunchIntent(new Intent(MainActivity.this, AddCustomActivity.class));
                    MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                    MainActivity.this.overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        });
        ((RelativeLayout) this.findCachedView(R.id.nav_view).findViewById(R.id.rl_submit_feedback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.setLaunchIntent(new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", MainActivity.this.getString(R.string.email_id), null)));
                MainActivity.this.getLaunchIntent().putExtra("android.intent.extra.SUBJECT", MainActivity.this.getString(R.string.email_subject));
                Intent chooser = Intent.createChooser(MainActivity.this.getLaunchIntent(), "Send Feedback via:");
                MainActivity.this.startActivity(chooser);
                ((DrawerLayout) MainActivity.this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            }
        });
        ((RelativeLayout) this.findCachedView(R.id.nav_view).findViewById(R.id.rl_home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((DrawerLayout) MainActivity.this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            }
        });
        // It must be assigned before the remove_ads read further down and before any click
        // handler runs.
        this.prefs = this.getSharedPreferences(AppSettings.INSTANCE.getFmRadioTag(), MODE_PRIVATE);
        Context context = this;
        // c_2.a receives the license_key string and this activity as its listener; the remove-ads
        // handler and onActivityResult rely on this field being set.
        this.billingProcessor = c_2.a(context, this.getString(R.string.license_key), this);
        this.billingProcessor.c();
        ((TextView) this.findCachedView(R.id.main_favs)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // The bottom link and the drawer entry open the same list under
                    // getFavouritesKey(). The drawer entry also closes the drawer.
                    String stored = MainActivity.this.prefs.getString(AppSettings.INSTANCE.getFavouritesKey(), (new JSONArray()).toString());
                    JSONArray favourites = new JSONArray(stored);
                    AppSettings.INSTANCE.setChannelList(favourites);
                    AppSettings.INSTANCE.setListTitle(MainActivity.this.getString(R.string.favourites));
                    MainActivity.this.setLaunchIntent(new Intent(MainActivity.this, ShowAllActivity.class));
                    MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        });
        ((RelativeLayout) this.findCachedView(R.id.nav_view).findViewById(R.id.rl_fav)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    String stored = MainActivity.this.prefs.getString(AppSettings.INSTANCE.getFavouritesKey(), (new JSONArray()).toString());
                    JSONArray favourites = new JSONArray(stored);
                    AppSettings.INSTANCE.setChannelList(favourites);
                    AppSettings.INSTANCE.setListTitle(MainActivity.this.getString(R.string.favourites));
                    MainActivity.this.setLaunchIntent(new Intent(MainActivity.this, ShowAllActivity.class));
                    MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                    ((DrawerLayout) MainActivity.this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        });
        ((RelativeLayout) this.findCachedView(R.id.nav_view).findViewById(R.id.rl_recent)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // This is the list saveRecentChannel writes, newest first, at most 36 entries.
                    String stored = MainActivity.this.prefs.getString(AppSettings.INSTANCE.getRecentsKey(), (new JSONArray()).toString());
                    JSONArray recents = new JSONArray(stored);
                    AppSettings.INSTANCE.setChannelList(recents);
                    AppSettings.INSTANCE.setListTitle(MainActivity.this.getString(R.string.recently_played));
                    MainActivity.this.setLaunchIntent(new Intent(MainActivity.this, ShowAllActivity.class));
                    MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                    ((DrawerLayout) MainActivity.this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }
        });
        ((RelativeLayout) this.findCachedView(R.id.nav_view).findViewById(R.id.rl_remove_ads)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The stored flag is read before checkAdRemovalPurchase, which can rewrite it.
                // Example: stored true and a purchase past its 30 days, the check writes false and
                // returns false, but adsRemoved is still true, so the else branch writes true
                // again.
                boolean adsRemoved = MainActivity.this.prefs.getBoolean("remove_ads", false);
                if (!MainActivity.this.checkAdRemovalPurchase() && !adsRemoved) {
                    // The premium dialog opens only when neither the purchase check nor the stored
                    // flag says ads are removed.
                    MainActivity.this.showPremiumDialog();
                } else {
                    MainActivity.this.prefs.edit().putBoolean("remove_ads", true).apply();
                    AppSettings.INSTANCE.setAdsRemoved(true);
                    FrameLayout adContainer = (FrameLayout) MainActivity.this.findCachedView(R.id.adView);
                    adContainer.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.ads_removed), Toast.LENGTH_LONG).show();
                }

                ((DrawerLayout) MainActivity.this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            }
        });
        ((RelativeLayout) this.findCachedView(R.id.nav_view).findViewById(R.id.rl_disclaimer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.setLaunchIntent(new Intent(MainActivity.this, WebviewActivity.class));
                MainActivity.this.getLaunchIntent().putExtra("url", MainActivity.this.getString(R.string.disclaimer_url));
                MainActivity.this.getLaunchIntent().putExtra("name", MainActivity.this.getString(R.string.disclaimer));
                MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                ((DrawerLayout) MainActivity.this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
            }
        });

        try {
            // At start the service is bound only when a playing list exists; otherwise onRestart
            // or the exit handlers bind it later.
            if (AppSettings.INSTANCE.getPlayingList().length() > 0) {
                this.bindMediaService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((RelativeLayout) this.findCachedView(R.id.nav_view).findViewById(R.id.rl_exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((DrawerLayout) MainActivity.this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                // Clears the flag that the play/pause handler and showChannelError share.
                AppSettings.INSTANCE.setWaitingForNetwork(false);

                try {
                    // Without a binding, exitRequested makes onServiceConnected stop the service
                    // once the bind lands; with one, the service is stopped directly. Either way
                    // the activity finishes right after.
                    if (!MainActivity.this.isServiceBound()) {
                        MainActivity.this.setExitRequested(true);
                        MainActivity.this.bindMediaService();
                    } else {
                        MainActivity.this.mediaPlayerService.stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MainActivity.this.finish();
            }
        });
        ((ImageView) this.findCachedView(R.id.power)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                AppSettings.INSTANCE.setWaitingForNetwork(false);

                try {
                    // The power icon repeats the exit handler's steps except closing the drawer.
                    if (!MainActivity.this.isServiceBound()) {
                        MainActivity.this.setExitRequested(true);
                        MainActivity.this.bindMediaService();
                    } else {
                        MainActivity.this.mediaPlayerService.stopSelf();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                MainActivity.this.finish();
            }
        });
        ((TextView) this.findCachedView(R.id.main_more_apps)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((DrawerLayout) MainActivity.this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                // main_more_apps and the rl_more drawer entry both open developer_link.
                MainActivity.this.setLaunchIntent(new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getString(R.string.developer_link))));
                MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
            }
        });
        ((RelativeLayout) this.findCachedView(R.id.nav_view).findViewById(R.id.rl_more)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ((DrawerLayout) MainActivity.this.findCachedView(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
                MainActivity.this.setLaunchIntent(new Intent("android.intent.action.VIEW", Uri.parse(MainActivity.this.getString(R.string.developer_link))));
                MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
            }
        });
        View bottomBar = this.findCachedView(R.id.main_bottom_bar);
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The now-playing bar opens RadioStationActivity, passing getPlayingList() through
                // setChannelList.
                AppSettings.INSTANCE.setChannelList(AppSettings.INSTANCE.getPlayingList());
                Intent intent = new Intent(MainActivity.this, RadioStationActivity.class);
                MainActivity.this.startActivity(intent);
                MainActivity.this.overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
            }
        });
        RecyclerView navRecyclerView = (RecyclerView) this.findCachedView(R.id.nav_recyclerView);
        navRecyclerView.setNestedScrollingEnabled(false);
        ((RelativeLayout) this.findCachedView(R.id.nav_view).findViewById(R.id.rl_genres)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ImageView indicator = (ImageView) ((NavigationView) MainActivity.this.findCachedView(R.id.nav_view)).findViewById(R.id.indicator);
                int indicatorIcon;
                // Each tap flips genresExpanded, shows or hides the genre list and swaps the arrow
                // icon to match.
                if (!MainActivity.this.isExpanded()) {
                    MainActivity.this.setExpanded(true);
                    RecyclerView genres = (RecyclerView) MainActivity.this.findCachedView(R.id.nav_recyclerView);
                    genres.setVisibility(View.VISIBLE);
                    indicatorIcon = R.drawable.ic_indicator_expanded;
                } else {
                    MainActivity.this.setExpanded(false);
                    RecyclerView genres = (RecyclerView) MainActivity.this.findCachedView(R.id.nav_recyclerView);
                    genres.setVisibility(View.GONE);
                    indicatorIcon = R.drawable.ic_indicator;
                }
                indicator.setImageResource(indicatorIcon);
            }
        });
        ((ImageView) this.findCachedView(R.id.search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.setLaunchIntent(new Intent(MainActivity.this, SearchActivity.class));
                AppSettings.INSTANCE.setListSearch(false);
                // Titled with the app name, unlike the video links, which use
                // getVideoCategoryName().
                AppSettings.INSTANCE.setListTitle(MainActivity.this.getString(R.string.app_name));
                MainActivity.this.startActivity(MainActivity.this.getLaunchIntent());
                MainActivity.this.overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
            }
        });
        // Categories must be loaded before both adapters are built, since each is given this list.
        this.loadCategories();
        ((RecyclerView) this.findCachedView(R.id.nav_recyclerView)).setHasFixedSize(true);
        CategoryAdapter categoryAdapter = new CategoryAdapter(context, this.categories, this);
        ((RecyclerView) this.findCachedView(R.id.nav_recyclerView)).setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        ((RecyclerView) this.findCachedView(R.id.nav_recyclerView)).setAdapter(categoryAdapter);
        ((RecyclerView) this.findCachedView(R.id.recyclerView)).setHasFixedSize(true);
        // Built on the same categories list as the drawer adapter.
        SectionAdapter sectionAdapter = new SectionAdapter(context, this.categories, this);
        ((RecyclerView) this.findCachedView(R.id.recyclerView)).setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        ((RecyclerView) this.findCachedView(R.id.recyclerView)).setAdapter(sectionAdapter);
        // The prompt appears only when the permission is missing.
        if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under the same request code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, this.permissionRequestCode);
        }

        this.networkChangeReceiver = new NetworkChangeReceiver();
        // The filter matches the system connectivity-change broadcast action.
        this.registerReceiver(this.networkChangeReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // The banner is built only when neither stored remove_ads nor isAdsRemoved() says ads are
        // removed. Otherwise adView stays null.
        if (!this.prefs.getBoolean("remove_ads", false) && !AppSettings.INSTANCE.isAdsRemoved()) {
            this.setupAds();
        }

        // checkSignature may call finish(), yet onCreate still goes on to checkForUpdate.
        this.checkSignature();
        this.checkForUpdate();
    }

    @Override
    protected void onDestroy() {
        // Tears down in turn the billing processor, the banner, the network receiver and then the
        // service binding.
        super.onDestroy();
        if (this.billingProcessor != null) {
            this.billingProcessor.d();
        }

        if (this.adView != null) {
            this.adView.destroy();
        }

        this.unregisterReceiver(this.networkChangeReceiver);
        // Unbound only once a connection has come, so an exit made before it still gets the
        // callback that stops the service.
        if (this.mediaPlayerService != null) {
            this.unbindService(this.serviceConnection);
        }

        // Undoes the true set in onCreate.
        AppSettings.INSTANCE.setMainActivityAlive(false);
        SharedPreferences preferences = this.getSharedPreferences(AppSettings.INSTANCE.getFmRadioTag(), MODE_PRIVATE);
        // Resets sleepTime to 0 in the same getFmRadioTag() preferences file that prefs points to.
        preferences.edit().putInt("sleepTime", 0).apply();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // A relaunch from a radio_noti intent opens RadioStationActivity only when a service is
        // connected and playing; otherwise it does nothing. getIntent() is not updated here, so
        // onServiceConnected still sees the extras of the intent that created the activity.
        if (extras != null && "radio_noti".equals(extras.getString("from")) && this.mediaPlayerService != null) {
            if (this.mediaPlayerService.isPlayerPlaying()) {
                AppSettings.INSTANCE.setChannelList(AppSettings.INSTANCE.getPlayingList());
                this.startActivity(new Intent(this, RadioStationActivity.class));
                this.overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers empty arrays, which return here without
        // asking again.
        if (permissions.length == 0) {
            return;
        }

        // Asks again when a result for this code comes back without the grant, unless the user
        // chose not to be asked again, which the system answers at once with a denial.
        if (requestCode == this.permissionRequestCode && ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.RECORD_AUDIO")) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, this.permissionRequestCode);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Not bound: bind, and onServiceConnected sets up the bar. Bound: refresh the views here,
        // showing the bar and controls while playing, otherwise hiding the bar and showing the
        // banner again unless ads are removed.
        if (!this.serviceBound) {
            this.bindMediaService();
        } else {
            try {
                if (this.mediaPlayerService != null) {
                    if (this.mediaPlayerService.isPlayerPlaying()) {
                        this.findCachedView(R.id.main_bottom_bar).setVisibility(View.VISIBLE);
                        ((FrameLayout) this.findCachedView(R.id.adView)).setVisibility(View.GONE);
                        this.setupPlayerControls();
                        return;
                    }
                }

                // Reached when no service has connected or it is not playing.
                View bottomBar = this.findCachedView(R.id.main_bottom_bar);
                bottomBar.setVisibility(View.GONE);
                if (!this.prefs.getBoolean("remove_ads", false) && !AppSettings.INSTANCE.isAdsRemoved()) {
                    FrameLayout adContainer = (FrameLayout) this.findCachedView(R.id.adView);
                    adContainer.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the store listing, falling back to the web link, shows update_app and finishes;
     * checkSignature calls it on a package or certificate mismatch.
     */
    public final void openMarketAndFinish() {
        try {
            this.launchIntent = new Intent("android.intent.action.VIEW", Uri.parse(this.getString(R.string.market_app_link)));
            this.startActivity(this.launchIntent);
        } catch (ActivityNotFoundException e) {
            this.launchIntent = new Intent("android.intent.action.VIEW", Uri.parse(this.getString(R.string.google_app_link)));
            this.startActivity(this.launchIntent);
        }

        Toast.makeText(this, this.getString(R.string.update_app), Toast.LENGTH_SHORT).show();
        this.finish();
    }

    /**
     * Receives the result of bindMediaService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects MediaPlayerService's LocalBinder, so it works only for that
            // in-process service.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            MainActivity.this.mediaPlayerService = binder.getService();
            MainActivity.this.setServiceBound(true);
            // An exit tapped before the bind finished lands here: serviceBound goes back to false,
            // the service is stopped and the views are left alone; exitRequested stays true.
            if (MainActivity.this.isExitRequested()) {
                MainActivity.this.setServiceBound(false);
                MainActivity.this.mediaPlayerService.stopSelf();
                return;
            }

            // Playing: the bar is shown, the banner hidden and, for a radio_noti launch,
            // RadioStationActivity opened.
            if (MainActivity.this.mediaPlayerService.isPlayerPlaying()) {
                View bottomBar = MainActivity.this.findCachedView(R.id.main_bottom_bar);
                bottomBar.setVisibility(View.VISIBLE);
                ((FrameLayout) MainActivity.this.findCachedView(R.id.adView)).setVisibility(View.GONE);
                // getIntent() is the intent that created the activity, so a notification launch
                // opens the player on the first bind.
                Bundle extras = MainActivity.this.getIntent().getExtras();
                if (extras != null && "radio_noti".equals(extras.getString("from"))) {
                    AppSettings.INSTANCE.setChannelList(AppSettings.INSTANCE.getPlayingList());
                    Intent intent = new Intent(MainActivity.this, RadioStationActivity.class);
                    MainActivity.this.startActivity(intent);
                    MainActivity.this.overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
                }
            } else {
                View bottomBar = MainActivity.this.findCachedView(R.id.main_bottom_bar);
                bottomBar.setVisibility(View.GONE);
                if (!MainActivity.this.prefs.getBoolean("remove_ads", false) && !AppSettings.INSTANCE.isAdsRemoved()) {
                    FrameLayout adContainer = (FrameLayout) MainActivity.this.findCachedView(R.id.adView);
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            // Controls are set up in both branches, and a failure there is only printed.
            try {
                MainActivity.this.setupPlayerControls();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset; mediaPlayerService keeps its old reference.
            MainActivity.this.setServiceBound(false);
        }
    };

    public final boolean isServiceBound() {
        return serviceBound;
    }

    @Override
    public void showPlayIcon() {
        ((ImageView) this.findCachedView(R.id.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_play);
    }

    @Override
    public void showPauseIcon() {
        ((ImageView) this.findCachedView(R.id.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_pause);
    }

    @Override
    public void onPlaybackPrepared() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                MainActivity.this.updateNowPlaying();
            }
        }, 100L);
    }

    @Override
    public void onPlaybackStopped() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                MainActivity.this.updateNowPlaying();
            }
        }, 100L);
    }

    @Override
    public void showLoading() {
        // Swaps the toggle for the spinner; updateNowPlaying, onPlaybackReady and showChannelError
        // swap them back.
        ProgressBar loading = (ProgressBar) this.findCachedView(R.id.iv_loading);
        loading.setVisibility(View.VISIBLE);
        ImageView toggle = (ImageView) this.findCachedView(R.id.iv_song_info_options_toggle);
        toggle.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackReady() {
        // A stream that became ready clears any pending network retry.
        AppSettings.INSTANCE.setWaitingForNetwork(false);
        ProgressBar loading = (ProgressBar) this.findCachedView(R.id.iv_loading);
        loading.setVisibility(View.GONE);
        ImageView toggle = (ImageView) this.findCachedView(R.id.iv_song_info_options_toggle);
        toggle.setVisibility(View.VISIBLE);
        // The icon follows isPlayerPlaying; with no connected service it shows play.
        if (this.mediaPlayerService != null) {
            if (this.mediaPlayerService.isPlayerPlaying()) {
                ((ImageView) this.findCachedView(R.id.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_pause);
                return;
            }
        }

        ((ImageView) this.findCachedView(R.id.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_play);
    }

    @Override
    public void showChannelError() {
        ProgressBar loading = (ProgressBar) this.findCachedView(R.id.iv_loading);
        loading.setVisibility(View.GONE);
        ImageView toggle = (ImageView) this.findCachedView(R.id.iv_song_info_options_toggle);
        toggle.setVisibility(View.VISIBLE);
        ((ImageView) this.findCachedView(R.id.iv_song_info_options_toggle)).setImageResource(R.drawable.ic_play);
        // The default message says the channel is unavailable; with no network it becomes
        // no_network_bar_text and the waiting flag is set, so the next play/pause tap broadcasts
        // getPlayStationAction() instead of resuming.
        String message = this.getString(R.string.current_channel_is_not_available);
        AppSettings.INSTANCE.setWaitingForNetwork(false);
        Context context = this;
        if (!AppSettings.INSTANCE.isNetworkConnected(context)) {
            message = this.getString(R.string.no_network_bar_text);
            AppSettings.INSTANCE.setWaitingForNetwork(true);
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog has no title and is not cancelable, so only its buttons
     * close it. "add" calls billingProcessor.a with product "1" and then dismisses.
     */
    public final void showPremiumDialog() {
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        // premium_alert is inflated on its own and attached with setView below; its add and cancel
        // buttons are looked up in that inflated view.
        View dialogView = this.getLayoutInflater().inflate(R.layout.premium_alert, null);
        // requestWindowFeature has to run before any content is set on the dialog, so it comes
        // right after create().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.add_custom_alert);
        Button addButton = (Button) dialogView.findViewById(R.id.add);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.billingProcessor.a(MainActivity.this, "1");
                dialog.dismiss();
            }
        });
        // Cancel gets a DialogDismissListener, which only dismisses the dialog.
        cancelButton.setOnClickListener(new DialogDismissListener(dialog));
        dialog.setView(dialogView);
        dialog.show();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable passes through unchanged and no
        // throws clause is needed at the call sites.
        throw (T) thrown;
    }
}
