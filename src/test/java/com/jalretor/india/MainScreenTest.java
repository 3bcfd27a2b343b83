/*
 * Exercises the main screen against the stub database loaded at launch: ad rows, the microphone
 * request, category and genre lists, search, stored favourites and recents, removing ads, the
 * banner while playing, the update prompt and outside links. Each test starts from Host.startMain
 * and reads stations from AppSettings' playlist through station(). Results are checked in the
 * screens the helpers open with Host.next, or in the intents a click sent. Favourites and recents
 * are seeded by writing shared preferences before the screen that reads them is opened.
 */
package com.jalretor.india;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import coders.hub.tamil.fm.radio.R;

import com.b.a.a.a.c_2;
import com.b.a.a.a.h;
import com.facebook.ads.NativeAd;
import com.jalretor.india.adapters.StationAdapter2;
import com.jalretor.india.player.AppSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The store page address the app is expected to send for sharing, for the update prompt and as
     * the rate-us fallback.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=coders.hub.tamil.fm.radio";

    private static Intent sent(Activity a, int id) {
        // Clearing first means any returned intent came from this click; null means the click
        // started no activity.
        shadowOf(a).clearNextStartedActivities();
        Host.click(a, id);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void tapRow(RecyclerView list, int i, int id) {
        View row = Host.laidOut(list).findViewHolderForAdapterPosition(i).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        Host.idle();
    }

    private static List<String> names(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Host.row binds each position itself, so items that are not laid out are named too.
            out.add(((TextView) Host.row(list, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void assertList(Activity a, String title, String... stations) {
        assertEquals(title, ((TextView) a.findViewById(R.id.custom_toolbar_title)).getText().toString());
        assertEquals(asList(stations), names(a.findViewById(R.id.recyclerView), R.id.tvTitle));
    }

    private static JSONObject station(int cat, int i) throws Exception {
        // Reads cat_list entry i of playlist category cat, as loaded from the stub database; a
        // missing index throws JSONException.
        return AppSettings.INSTANCE.getPlaylist().getJSONObject(cat).getJSONArray("cat_list").getJSONObject(i);
    }

    private static int icon(Activity a) {
        // The resource id the indicator's drawable was created from tells which of the two
        // indicator icons is shown.
        return shadowOf(((ImageView) a.findViewById(R.id.indicator)).getDrawable()).getCreatedFromResId();
    }

    /** A native ad row bound again, as a recycled row is, holds one ad card. */
    @Test
    public void reboundAdRowHoldsOneCard() throws Exception {
        MainActivity main = Host.startMain();
        ArrayList<Object> items = new ArrayList<>();
        items.add(new NativeAd());
        StationAdapter2 adapter = new StationAdapter2(main, items, main);
        RecyclerView.ViewHolder holder = adapter.createViewHolder(main.findViewById(R.id.recyclerView), adapter.getItemViewType(0));
        // Binding the same holder twice imitates a recycled row; a single child shows that the
        // second bind replaced the card rather than adding another.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(1, ((ViewGroup) holder.itemView).getChildCount());
    }

    /** A denied microphone is asked for again, but not once the user chose not to be asked again. */
    @Test
    public void deniedMicrophoneAskedAgainUntilNotToAsk() throws Exception {
        MainActivity main = Host.startMain();
        String[] mic = {Manifest.permission.RECORD_AUDIO};
        // The main screen asks for the microphone when it starts, so a request is already
        // recorded.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(mic, asked.requestedPermissions);
        // A true rationale flag means the user denied without choosing not to be asked again, so
        // the screen should ask again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(mic[0], true);
        main.onRequestPermissionsResult(asked.requestCode, mic, new int[]{PackageManager.PERMISSION_DENIED});
        // Java evaluates the first argument before the assignment, so the old request is compared
        // with the new one, and asked then holds the new one.
        assertNotSame(asked, asked = shadowOf(main).getLastRequestedPermission());
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(mic[0], false);
        // With the rationale flag false, the denial counts as "don't ask again", so no new request
        // is recorded and the last one is still the same object.
        main.onRequestPermissionsResult(asked.requestCode, mic, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    /** A category's more button and a drawer genre open its stations; Genres expands and collapses. */
    @Test
    public void moreAndGenreOpenCategory() throws Exception {
        MainActivity main = Host.startMain();
        // Row 1 of the main list is the Music category; its more button opens that category's full
        // list.
        tapRow(main.findViewById(R.id.recyclerView), 1, R.id.btnMore);
        assertList(Host.next(main), "Music", "Classic Hits 24", "Melody Lane", "Evening Jazz", "Folk Roots Radio");
        RecyclerView genres = main.findViewById(R.id.nav_recyclerView);
        Host.click(main, R.id.rl_genres);
        assertEquals(View.VISIBLE, genres.getVisibility());
        assertEquals(R.drawable.ic_indicator_expanded, icon(main));
        // Genre row 2 opens Devotional; tapRow lays the list out first because it has only just
        // become visible.
        tapRow(genres, 2, 0);
        assertList(Host.next(main), "Devotional", "Temple Bells FM", "Peace Radio", "Chants Channel");
        Host.click(main, R.id.rl_genres);
        assertEquals(View.GONE, genres.getVisibility());
        assertEquals(R.drawable.ic_indicator, icon(main));
    }

    /** The toolbar search lists every station and filters ignoring case; a list's search filters only it. */
    @Test
    public void searchFiltersAllOrTheOpenList() throws Exception {
        MainActivity main = Host.startMain();
        SearchActivity search = (SearchActivity) open(main, R.id.search);
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // The toolbar search starts with all ten stations of the stub database.
        assertEquals(10, list.getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.search)).setText("fM");
        assertEquals(asList("Talk Today FM", "Temple Bells FM"), names(list, R.id.tv_song_name));
        // commit writes synchronously, so the favourites screen opened next reads both stations.
        prefs(main).putString(AppSettings.INSTANCE.getFavouritesKey(),
                new JSONArray().put(station(0, 0)).put(station(2, 0)).toString()).commit();
        // Search opened from favourites covers only those two entries, and only one of their
        // titles contains fm.
        search = (SearchActivity) open(open(main, R.id.main_favs), R.id.search);
        list = search.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.search)).setText("fm");
        assertEquals(asList("Temple Bells FM"), names(list, R.id.tv_song_name));
    }

    private static Activity open(Activity from, int id) throws Exception {
        Host.click(from, id);
        return Host.next(from);
    }

    private static SharedPreferences.Editor prefs(Activity a) {
        return a.getSharedPreferences(AppSettings.INSTANCE.getFmRadioTag(), 0).edit();
    }

    /** Favourites and Recently played open their stored lists, or the empty text. */
    @Test
    public void favouritesAndRecentsOpenStoredLists() throws Exception {
        MainActivity main = Host.startMain();
        Activity empty = open(main, R.id.main_favs);
        // With no favourites stored, the empty text shows and the list is hidden.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_fav).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());
        prefs(main).putString(AppSettings.INSTANCE.getFavouritesKey(), new JSONArray().put(station(0, 0)).toString())
                .putString(AppSettings.INSTANCE.getRecentsKey(), new JSONArray().put(station(1, 1)).put(station(0, 2)).toString())
                .commit();
        // Recents come back in stored order: station 1 of category 1, then station 2 of category
        // 0.
        assertList(open(main, R.id.rl_fav), "Favourites", "City News Radio");
        assertList(open(main, R.id.rl_recent), "Recently played", "Melody Lane", "Morning Briefing");
    }

    /** Unpaid, Remove ads offers the purchase, which fails; a recorded purchase removes the banner. */
    @Test
    public void removeAds() throws Exception {
        MainActivity main = Host.startMain();
        View banner = main.findViewById(R.id.adView);
        // Host.newProcess cleared the ads-removed flag, so the banner starts out visible.
        assertEquals(View.VISIBLE, banner.getVisibility());
        Host.click(main, R.id.rl_remove_ads);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing to buy closes the dialog but completes nothing here: no toast appears and the
        // banner stays.
        dialog.findViewById(R.id.add).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // billingProcessor is private, so reflection is used to reach it and record a purchase as
        // if one had been made.
        Field billing = MainActivity.class.getDeclaredField("billingProcessor");
        billing.setAccessible(true);
        ((c_2) billing.get(main)).recordPurchaseForTest("1", new h(true, new Date()));
        // The purchase takes effect through posted work, so the hidden banner and the toast appear
        // only after idle.
        Host.idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(main.getString(R.string.ads_removed), ShadowToast.getTextOfLatestToast());
    }

    /** The banner does not show while the now-playing bar does, back on the main screen or reopened. */
    @Test
    public void bannerHiddenWhilePlaying() throws Exception {
        MainActivity main = Host.startMain();
        // Registers the first station's own stream so the shadow player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(station(0, 0).getString("ch_url")),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Host.tapFirstStation(main);
        Host.startService();
        // Closing the player screen and restarting the main screen returns to the main screen
        // while playback continues.
        Host.next(main).finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        Host.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        // Destroying the main screen and launching again from the splash, without Host.newProcess,
        // keeps the app's statics and the running service, as a relaunch during playback would.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idle();
        main = Host.next(splash);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    /** The update dialog shows only for a higher version_code, and its Update opens the store. */
    @Test
    public void updatePrompt() throws Exception {
        Host.startMain();
        // The stub database carries version_code 1, which triggers no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        File db = File.createTempFile("database", ".json");
        Files.write(db.toPath(), new String(Files.readAllBytes(Paths.get("stubs/database.json")), "UTF-8")
                .replaceFirst("\"version_code\"\\s*:\\s*1", "\"version_code\": 2").getBytes("UTF-8"));
        // setProperty returns the previous value. The finally block uses it to restore the
        // property, or clears the property when there was none, and deletes the copy so later
        // tests read the unchanged stub.
        String old = System.setProperty("firebase.database.file", db.getPath());
        MainActivity main;
        try {
            main = Host.startMain();
        } finally {
            if (old == null) System.clearProperty("firebase.database.file");
            else System.setProperty("firebase.database.file", old);
            db.delete();
        }
        // The latest alert dialog now comes from the second start.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    /** Share, feedback, more apps, Facebook and rate us send their intents; rate us falls back to the web. */
    @Test
    public void links() throws Exception {
        MainActivity main = Host.startMain();
        // Share sends a chooser; its EXTRA_INTENT holds the actual send intent, whose text ends
        // with the store address.
        Intent share = sent(main, R.id.rl_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + STORE));
        Intent mail = sent(main, R.id.rl_submit_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        // For a mailto URI, the scheme-specific part is the address itself.
        assertEquals("feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.developer_link), sent(main, R.id.main_more_apps).getDataString());
        assertEquals(main.getString(R.string.developer_link), sent(main, R.id.rl_more).getDataString());
        // With no app able to view the page, the button starts nothing.
        assertNull(sent(main, R.id.main_fb));
        ComponentName web = new ComponentName("org.web", "org.web.Browser");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(web);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        // Registers a browser activity that answers https views, so the page can now be opened.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(web, https);
        assertEquals(main.getString(R.string.fb_page), sent(main, R.id.main_fb).getDataString());
        // Rate us first tries the market scheme, which starts here without any handler because
        // activity checks are still off.
        assertEquals("market://details?id=coders.hub.tamil.fm.radio", sent(main, R.id.rl_rate_us).getDataString());
        // With activity checks on, starting an intent that no activity resolves throws, so rate us
        // falls back to the web address that the browser added above handles.
        shadowOf(main.getApplication()).checkActivities(true);
        assertEquals(STORE, sent(main, R.id.rl_rate_us).getDataString());
    }
}
