/*
 * Robolectric tests of the custom-radio screen opened from MainActivity. Each test stores a custom
 * list and a one-item recents list in the fm_radio preferences, opens the screen with the
 * main_add_channels button, and drives its dialog and rows with clicks. addAndDelete checks the
 * dialog's refusals and success message, the stored picture URI, that a delete empties the custom
 * list but leaves recents alone, and that the list is still empty when the screen is opened again.
 * shareAndPlay checks the shared text and that a row tap starts playback and opens the player
 * screen.
 */
package com.jalretor.india;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import coders.hub.tamil.fm.radio.R;
import com.jalretor.india.player.AppSettings;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomRadioTest {
    private MainActivity main;
    private SharedPreferences prefs;

    private AddCustomActivity open() throws Exception {
        main.findViewById(R.id.main_add_channels).performClick();
        return Host.next(main);
    }

    private void start(String custom) throws Exception {
        main = Host.startMain();
        prefs = main.getSharedPreferences("fm_radio", 0);
        // commit writes at once, so the screen opened next reads these values. The recents entry
        // is there to show that deleting a custom radio leaves it untouched.
        prefs.edit().putString(AppSettings.INSTANCE.getCustomRadiosKey(), custom).putString(AppSettings.INSTANCE.getRecentsKey(), "[{\"ch_name\":\"R\"}]").commit();
    }

    private String add(Dialog d, String name, String url) {
        ((EditText) d.findViewById(R.id.radio_name)).setText(name);
        ((EditText) d.findViewById(R.id.radio_url)).setText(url);
        // The latest toast is read straight after the click, so it gives that click's message.
        d.findViewById(R.id.add).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static android.view.View row(RecyclerView l) {
        return Host.laidOut(l).findViewHolderForAdapterPosition(0).itemView;
    }

    /** Checks refused entries, saves one with the my_radio picture, deletes it and keeps it deleted. */
    @Test
    public void addAndDelete() throws Exception {
        start("[]");
        AddCustomActivity a = open();
        Dialog d = ShadowDialog.getLatestDialog();
        // A blank name is refused first. With a valid name, a URL that is not http is refused on
        // the URL.
        assertEquals("Please enter radio name", add(d, " ", "http://x"));
        assertEquals("Please enter correct radio url", add(d, "My FM", "ftp://x"));
        assertEquals("Radio added successfully.", add(d, "My FM", "http://localhost/my.mp3"));
        JSONArray saved = new JSONArray(prefs.getString(AppSettings.INSTANCE.getCustomRadiosKey(), ""));
        // The default picture is stored as an android.resource URI ending in the drawable's id.
        assertEquals("android.resource://coders.hub.tamil.fm.radio/" + R.drawable.my_radio, saved.getJSONObject(0).getString("ch_image"));
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals("My FM", ((TextView) row(list).findViewById(R.id.tv_song_name)).getText());
        row(list).findViewById(R.id.delete).performClick();
        assertEquals("[]", prefs.getString(AppSettings.INSTANCE.getCustomRadiosKey(), ""));
        assertEquals("[{\"ch_name\":\"R\"}]", prefs.getString(AppSettings.INSTANCE.getRecentsKey(), ""));
        a.finish();
        // A fresh screen reads the stored list again, which stays empty after the delete.
        assertEquals(0, ((RecyclerView) open().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** A row's share button sends a text with the radio's name and URL; a tap on the row plays it. */
    @Test
    public void shareAndPlay() throws Exception {
        start("[{\"ch_id\":1,\"ch_name\":\"My FM\",\"ch_url\":\"http://localhost/my.mp3\",\"ch_image\":\"x\"}]");
        AddCustomActivity a = open();
        row(a.findViewById(R.id.recyclerView)).findViewById(R.id.share).performClick();
        // The share goes out as an intent wrapped in the started activity's EXTRA_INTENT, which is
        // unwrapped here.
        Intent sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Radio Name: My FM\nRadio Url: http://localhost/my.mp3"));
        // Registers this URL with Robolectric's MediaPlayer shadow so preparing it succeeds: a
        // 100000 ms duration and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/my.mp3"), new ShadowMediaPlayer.MediaInfo(100000, 0));
        row(a.findViewById(R.id.recyclerView)).performClick();
        // The row tap must have started MediaPlayerService, and its stream must now be playing.
        assertTrue(Host.startService().get().isPlayerPlaying());
        // The share intent was already taken, so the next started activity is the player screen.
        assertEquals(RadioStationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
