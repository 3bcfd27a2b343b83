/*
 * Prints the main screen as a two-level tree: each category row's title, then, indented by two
 * spaces, each station in the RecyclerView nested inside that category row.
 */
package com.jalretor.india;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import coders.hub.tamil.fm.radio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from its launcher, SplashActivity, with the database in
 * stubs/, and prints what the main screen lists. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity main = Host.startMain();
        RecyclerView categories = main.findViewById(R.id.recyclerView);
        // The loop bounds come from adapter item counts, not from the views currently attached, so
        // every category and station is walked through Host.row.
        for (int i = 0; i < categories.getAdapter().getItemCount(); i++) {
            android.view.View category = Host.row(categories, i);
            System.out.println(((TextView) category.findViewById(R.id.itemTitle)).getText());
            // Each category row carries its own station list, so station counts are per category.
            RecyclerView stations = category.findViewById(R.id.recycler_view_list);
            for (int j = 0; j < stations.getAdapter().getItemCount(); j++) {
                System.out.println("  " + ((TextView) Host.row(stations, j).findViewById(R.id.tvTitle)).getText());
            }
        }
    }
}
