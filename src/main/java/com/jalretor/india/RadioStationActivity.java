/*
 * Shows the station at the selected index of the channel list, with buttons to pause or resume,
 * skip to the next station, mark a favourite and open the equalizer. It binds to
 * MediaPlayerService in onCreate and unbinds in onDestroy, and the play and next buttons act only
 * once the binding has delivered the service. While resumed it holds the service's static
 * playerControl slot, keeps the listener that held it before, and passes each callback on to that
 * listener. It gives the slot back in onPause. Favourites are a JSON array string in
 * SharedPreferences, matched on ch_url.
 */
package com.jalretor.india;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import coders.hub.tamil.fm.radio.R;

import com.bumptech.glide.Glide;
import com.jalretor.india.listeners.PlaybackListener;
import com.jalretor.india.player.AppSettings;
import com.jalretor.india.service.MediaPlayerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player screen: the station at AppSettings.selectedIndex of the playing list
 * (AppSettings.channelList), with play/pause, next, favourite and equalizer buttons. It never starts
 * the stream itself. While in front it is the service's playerControl and hands each callback on
 * to the listener registered before it.
 */
public final class RadioStationActivity extends AppCompatActivity implements PlaybackListener {

    /**
     * Null until onServiceConnected delivers it and again after onServiceDisconnected, so every
     * use checks it first.
     */
    private MediaPlayerService mediaPlayerService;
    /**
     * The listener registered before this screen came to the front (MainActivity); it gets every
     * callback too and is registered again when this screen leaves the front.
     */
    private PlaybackListener previousControl;
    /**
     * Opened in onCreate under the name AppSettings gives. The favourite methods read and write
     * it.
     */
    private SharedPreferences preferences;
    /**
     * The station showStation last read. If that lookup throws, this keeps its earlier value, null
     * at first, and a null station turns off favourite matching and toggling.
     */
    private JSONObject station;
    private TextView stationName;
    private ImageView stationImage;
    private ImageView playPause;
    private ImageView favourite;

    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed but does not start a stream,
     * because only onStartCommand does that.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mediaPlayerService = ((MediaPlayerService.LocalBinder) service).getService();
            // onResume may have drawn the button before the service was known, so it is drawn
            // again now that isPlayerPlaying can be asked.
            showToggle();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mediaPlayerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_radio_station);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = getSharedPreferences(AppSettings.INSTANCE.getFmRadioTag(), MODE_PRIVATE);
        stationName = findViewById(R.id.tv_station_name);
        stationImage = findViewById(R.id.iv_station_image);
        playPause = findViewById(R.id.iv_play_pause);
        favourite = findViewById(R.id.iv_favourite);

        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the binding completes does nothing.
                if (mediaPlayerService == null) {
                    return;
                }
                if (mediaPlayerService.isPlayerPlaying()) {
                    mediaPlayerService.pausePlayback();
                } else {
                    // resumePlayback restarts a prepared stream, or plays the selected station
                    // again when nothing is prepared.
                    mediaPlayerService.resumePlayback();
                }
            }
        });
        findViewById(R.id.iv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayerService != null) {
                    // skipToNext moves AppSettings.selectedIndex on, wrapping to 0 after the last
                    // station, so showStation draws the new station before its stream is ready.
                    // onPlaybackPrepared draws it again once it is.
                    mediaPlayerService.skipToNext();
                    showStation();
                }
            }
        });
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavourite();
            }
        });
        findViewById(R.id.iv_equalizer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RadioStationActivity.this, EqualizerActivity.class));
                overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade);
            }
        });

        // The connection fills mediaPlayerService asynchronously, so the fields it sets are still
        // null when onCreate returns.
        bindService(new Intent(this, MediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When this screen already holds the slot, previousControl is left alone so it never
        // points at itself. Pointing at itself would make each forwarded callback call itself
        // without end.
        PlaybackListener current = MediaPlayerService.Companion.getPlayerControl();
        if (current != this) {
            previousControl = current;
        }
        MediaPlayerService.Companion.setPlayerControl(this);
        // The selection or playing state may have changed while another screen was in front, so
        // both are drawn again.
        showStation();
        showToggle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The slot is handed back only if no other screen took it meanwhile; a newer registration
        // is left in place.
        if (MediaPlayerService.Companion.getPlayerControl() == this) {
            MediaPlayerService.Companion.setPlayerControl(previousControl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A service that was also started keeps playing after this unbind. One that was only bound
        // is destroyed when its last client leaves.
        unbindService(serviceConnection);
    }

    private void showStation() {
        try {
            // Indexes AppSettings.channelList. An index out of range or a missing key throws
            // JSONException, which leaves the previous name and picture on screen.
            station = AppSettings.INSTANCE.getChannelList().getJSONObject(AppSettings.INSTANCE.getSelectedIndex());
            stationName.setText(station.getString("ch_name"));
            // The picture URL is ch_image put into AppSettings' format string. The fallback
            // drawable shows while loading and when the load fails.
            Glide.with(getApplicationContext())
                    .load(String.format(AppSettings.INSTANCE.getImageUrlFormat(), station.getString("ch_image")))
                    .placeholder(R.drawable.fallback)
                    .error(R.drawable.fallback)
                    .into(stationImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even when the lookup failed, so the heart matches whatever station is held.
        favourite.setImageResource(favouriteIndex(readFavourites()) >= 0 ? R.drawable.ic_fav : R.drawable.ic_fav_border);
    }

    private void showToggle() {
        // An unbound service counts as not playing, so the play icon is shown.
        boolean playing = mediaPlayerService != null && mediaPlayerService.isPlayerPlaying();
        playPause.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
    }

    /**
     * The list MainActivity's Favourites opens: the fm_radio preferences under
     * AppSettings.favouritesKey.
     */
    private JSONArray readFavourites() {
        try {
            // A missing key reads as an empty array.
            return new JSONArray(preferences.getString(AppSettings.INSTANCE.getFavouritesKey(), "[]"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * Where this station is in the favourites, matched on ch_url; -1 when it is not there.
     */
    private int favouriteIndex(JSONArray favourites) {
        if (station == null) {
            return -1;
        }
        for (int i = 0; i < favourites.length(); i++) {
            if (station.optString("ch_url").equals(favourites.optJSONObject(i).optString("ch_url"))) {
                return i;
            }
        }
        return -1;
    }

    private void toggleFavourite() {
        if (station == null) {
            return;
        }
        JSONArray favourites = readFavourites();
        int index = favouriteIndex(favourites);
        if (index >= 0) {
            // The array that AppSettings.removeAt returns takes the place of the one that was
            // read.
            favourites = AppSettings.INSTANCE.removeAt(favourites, index);
        } else {
            // Appends the whole station object, with every key it has.
            favourites.put(station);
        }
        // apply writes to disk later, but the next readFavourites already sees the new string.
        preferences.edit().putString(AppSettings.INSTANCE.getFavouritesKey(), favourites.toString()).apply();
        // The icon follows the state found before the change: an index of 0 or more means the
        // station was just removed, so the border icon is shown.
        favourite.setImageResource(index >= 0 ? R.drawable.ic_fav_border : R.drawable.ic_fav);
    }

    @Override
    public void showPlayIcon() {
        // Each callback updates this screen first, then repeats the same call on previousControl
        // so the screen underneath stays in step.
        playPause.setImageResource(R.drawable.ic_play);
        if (previousControl != null) {
            previousControl.showPlayIcon();
        }
    }

    @Override
    public void showPauseIcon() {
        playPause.setImageResource(R.drawable.ic_pause);
        if (previousControl != null) {
            previousControl.showPauseIcon();
        }
    }

    @Override
    public void onPlaybackPrepared() {
        // Redraws from the selected index, which matches the station the service has just
        // prepared.
        showStation();
        if (previousControl != null) {
            previousControl.onPlaybackPrepared();
        }
    }

    @Override
    public void onPlaybackStopped() {
        playPause.setImageResource(R.drawable.ic_play);
        if (previousControl != null) {
            previousControl.onPlaybackStopped();
        }
    }

    @Override
    public void showLoading() {
        // This screen shows no loading state, so only the earlier listener reacts.
        if (previousControl != null) {
            previousControl.showLoading();
        }
    }

    @Override
    public void onPlaybackReady() {
        // Asks the service for the state instead of assuming it, since the service calls this
        // right after start().
        showToggle();
        if (previousControl != null) {
            previousControl.onPlaybackReady();
        }
    }

    @Override
    public void showChannelError() {
        playPause.setImageResource(R.drawable.ic_play);
        if (previousControl != null) {
            previousControl.showChannelError();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animations run in the opposite direction to the ones used when the equalizer
        // opens.
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow goes through onBackPressed so it uses the same exit animation.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
