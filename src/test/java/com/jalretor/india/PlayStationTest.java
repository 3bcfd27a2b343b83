/*
 * Plays stations through the whole stack of main screen, player screen, now-playing bar and
 * MediaPlayerService, on shadow media players fed from three registered streams. play() registers
 * the streams and starts from the launcher. tapStation taps the first station and keeps main, svc
 * and radio for the test; it creates the service once and delivers later starts to the same
 * instance. back() replays the lifecycle calls of leaving the player. Effects that depend on time,
 * such as scheduled stream errors and the playback position, are reached by advancing the looper
 * clock with later().
 */
package com.jalretor.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import coders.hub.tamil.fm.radio.R;

import com.jalretor.india.player.AppSettings;
import com.jalretor.india.service.MediaPlayerService;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayStationTest {
    /**
     * Streams are registered under this base as 1.mp3 to 3.mp3.
     */
    static final String URL = "http://localhost:8000/stream/";
    MainActivity main;
    /**
     * Created by the first tapStation and reused, so each later tap delivers its start to the same
     * service.
     */
    ServiceController<MediaPlayerService> svc;
    RadioStationActivity radio;

    static void stream(int i, boolean fails) {
        // 100000 ms of stream with no preparation delay, so playback never runs out during a test.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(100000, 0);
        if (fails) {
            // Fails 1 ms into playback with MEDIA_ERROR_UNKNOWN and this extra code; later()
            // advances past that point.
            info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        }
        // Registering the same source again replaces its earlier info; streamErrorAndNetworkReturn
        // relies on this to make stream 2 fail and then recover.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL + i + ".mp3"), info);
    }

    void play() throws Exception {
        stream(1, false);
        stream(2, false);
        stream(3, false);
        main = Host.startMain();
        tapStation();
    }

    /** Taps the first station of the main screen's first category strip. */
    void tapStation() throws Exception {
        Host.tapFirstStation(main);
        svc = svc == null ? Host.startService() : Host.deliverStart(svc);
        radio = Host.next(main);
    }

    /** The player screen leaves by back and the system brings the main screen to the front. */
    void back() {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        // onBackPressed only finishes the player screen, and Robolectric does not move the other
        // activity, so the calls below play the system's part in order.
        radio.onBackPressed();
        in.callActivityOnPause(radio);
        in.callActivityOnRestart(main);
        in.callActivityOnDestroy(radio);
        Host.idle();
    }

    static void later(int ms) {
        // Advances the main looper clock by ms and runs everything due in that span, unlike
        // Host.idle, which runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap plays the station; the bar shows it, pauses, resumes and moves on; recents keep newest first, once each, 36 at most; next wraps. */
    @Test
    public void tapPlaysAndBarFollows() throws Exception {
        JSONArray old = new JSONArray();
        for (int i = 0; i < 40; i++) {
            // Forty old recents, with entry 5 pointing at stream 2, so playing that stream must
            // remove the old copy.
            old.put(new JSONObject().put("ch_url", i == 5 ? URL + "2.mp3" : "old" + i));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("fm_radio", 0).edit().putString("[0]", old.toString()).commit();
        play();
        assertTrue(svc.get().isPlayerPlaying());
        assertEquals("City News Radio", text(radio, R.id.tv_station_name));
        back();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_bar).getVisibility());
        assertEquals("City News Radio", text(main, R.id.tv_song_name));
        Host.click(main, R.id.iv_song_info_options_toggle);
        assertFalse(svc.get().isPlayerPlaying());
        Host.click(main, R.id.iv_song_info_options_toggle);
        assertTrue(svc.get().isPlayerPlaying());
        Host.click(main, R.id.iv_song_next);
        assertTrue(svc.get().isPlayerPlaying());
        assertEquals("Talk Today FM", text(main, R.id.tv_song_name));
        String recents = main.getSharedPreferences("fm_radio", 0).getString("[0]", "");
        JSONArray list = new JSONArray(recents);
        // The 40 old entries lose the duplicate, leaving 39; the two played stations make 41, cut
        // to the newest 36.
        assertEquals(36, list.length());
        assertEquals(URL + "2.mp3", list.getJSONObject(0).getString("ch_url"));
        assertEquals(URL + "1.mp3", list.getJSONObject(1).getString("ch_url"));
        // Splitting on 2.mp3 gives exactly two parts only when it occurs once, which shows the old
        // copy was dropped.
        assertEquals(2, recents.split("2.mp3").length);
        Host.click(main, R.id.iv_song_next);
        Host.click(main, R.id.iv_song_next);
        // From stream 2, next goes to stream 3 and then wraps to the first station.
        assertEquals("City News Radio", text(main, R.id.tv_song_name));
    }

    /** A stream error reaches showChannelError; one for want of network is played again when the network returns. */
    @Test
    public void streamErrorAndNetworkReturn() throws Exception {
        play();
        back();
        stream(2, true);
        Host.click(main, R.id.iv_song_next);
        // 5 ms passes the error scheduled at 1 ms.
        later(5);
        assertFalse(svc.get().isPlayerPlaying());
        assertEquals(main.getString(R.string.current_channel_is_not_available), ShadowToast.getTextOfLatestToast());
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network makes the app see no connection, so the toggle below ends in the
        // no-network toast.
        network.setActiveNetworkInfo(null);
        Host.click(main, R.id.iv_song_info_options_toggle);
        later(5);
        assertEquals(main.getString(R.string.no_network_bar_text), ShadowToast.getTextOfLatestToast());
        stream(2, false);
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The app learns of the returned network through this broadcast; idle runs its handling,
        // which plays the waiting station again.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        assertTrue(svc.get().isPlayerPlaying());
        assertFalse(AppSettings.INSTANCE.isWaitingForNetwork());
    }

    /** The favourite toggle adds and removes the station in Favourites; reopening the playing station does not restart it. */
    @Test
    public void favouriteToggle() throws Exception {
        play();
        Host.click(radio, R.id.iv_favourite);
        back();
        Host.click(main, R.id.main_favs);
        ShowAllActivity all = Host.next(main);
        assertEquals("City News Radio", ((TextView) Host.row(all.findViewById(R.id.recyclerView), 0).findViewById(R.id.tvTitle)).getText().toString());
        // Lets 500 ms of playback pass, so a restart on the next tap would show as a position
        // below 500.
        later(500);
        tapStation();
        // mediaPlayer is a field of the service, read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(svc.get(), "mediaPlayer");
        assertTrue(player.getCurrentPosition() >= 500);
        Host.click(radio, R.id.iv_favourite);
        back();
        Host.click(main, R.id.main_favs);
        all = Host.next(main);
        assertEquals(View.VISIBLE, all.findViewById(R.id.no_fav).getVisibility());
    }

    /** The notification leads back to the player; Exit stops the service, its stream and its notification. */
    @Test
    public void notificationAndExit() throws Exception {
        play();
        back();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's contentIntent is a PendingIntent; getSavedIntent gives the intent it
        // wraps, which targets the main screen.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Delivered to the running main screen as the system would deliver it; the main screen
        // then starts the player screen that next takes.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
        radio = Host.next(main);
        assertEquals("City News Radio", text(radio, R.id.tv_station_name));
        back();
        MediaPlayer player = ReflectionHelpers.getField(svc.get(), "mediaPlayer");
        Host.click(main, R.id.power);
        // Exit only asks the service to stop itself, and Robolectric does not destroy it, so
        // destroy() runs onDestroy before the checks.
        assertTrue(shadowOf(svc.get()).isStoppedBySelf());
        svc.destroy();
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(0, shadowOf(notifications).size());
    }
}
