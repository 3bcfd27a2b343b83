/*
 * Checks the app's start path from two sides. A normal launch reaches MainActivity and lists the
 * sample database. A launch that cannot read its database depends on the radio_data JSON cached in
 * the fm_radio preferences. The second test swaps the firebase.database.file system property only
 * for its own run.
 */
package com.jalretor.india;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import coders.hub.tamil.fm.radio.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Serves both the outer category list and a category row's nested station list.
     */
    private static String text(RecyclerView list, int i, int id) {
        return ((TextView) Host.row(list, i).findViewById(id)).getText().toString();
    }

    /** The launcher opens the main screen listing the sample database's categories and stations. */
    @Test
    public void startListsDatabase() throws Exception {
        RecyclerView list = Host.startMain().findViewById(R.id.recyclerView);
        assertEquals("News & Talk", text(list, 0, R.id.itemTitle));
        assertEquals("City News Radio", text((RecyclerView) Host.row(list, 0).findViewById(R.id.recycler_view_list), 0, R.id.tvTitle));
    }

    /** An unreadable database falls back to the cached radio_data, and opens nothing without one. */
    @Test
    public void unreadableDatabaseUsesCache() throws Exception {
        // setProperty returns the earlier value; the finally block uses it to restore that value,
        // or to clear the property when there was none.
        String file = System.setProperty("firebase.database.file", "stubs/missing.json");
        try {
            Host.newProcess();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Host.idle();
            // With no readable database and nothing cached yet, the splash screen starts no
            // activity at all.
            assertNull(shadowOf(splash).getNextStartedActivity());
            // commit() writes synchronously, so the cache exists before the second launch. The
            // JSON holds one category with one station, which gives the item count of 1 asserted
            // below.
            RuntimeEnvironment.getApplication().getSharedPreferences("fm_radio", 0).edit().putString("radio_data",
                    "[{\"cat_id\":\"9\",\"cat_name\":\"Cached\",\"cat_list\":[{\"ch_id\":\"1\",\"ch_name\":\"Old FM\",\"ch_url\":\"http://a\",\"ch_image\":\"\"}]}]").commit();
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Host.idle();
            RecyclerView list = ((MainActivity) Host.next(splash)).findViewById(R.id.recyclerView);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("Cached", text(list, 0, R.id.itemTitle));
        } finally {
            if (file == null) System.clearProperty("firebase.database.file");
            else System.setProperty("firebase.database.file", file);
        }
    }
}
