/*
 * Stands in for the system around the app under Robolectric. It runs the main looper, resets the
 * app's static settings, starts the launcher and every activity or service the app queued, and
 * lays out lists so their rows can be tapped. Each started intent is taken off Robolectric's queue
 * once, so calls must follow the order in which the app queues them: startMain first, then a tap,
 * then startService or deliverStart, then next for the screen the tap opened.
 */
package com.jalretor.india;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalretor.india.player.AppSettings;
import com.jalretor.india.service.MediaPlayerService;

import org.json.JSONArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Does the host's part under Robolectric: runs what was posted and starts what the app asked for. */
final class Host {
    private Host() {
    }

    static void idle() {
        // Runs the tasks due now on the paused main looper; delayed tasks wait until the clock is
        // advanced, as PlayStationTest.later does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clears what a new process of the app would not hold: the app's static state. */
    static void newProcess() {
        // AppSettings and the service's companion are statics, so without this reset an earlier
        // test or screen would leave its stations, flags and player control behind. Shared
        // preferences are left alone, and tests seed them on purpose.
        AppSettings settings = AppSettings.INSTANCE;
        settings.setMainActivityAlive(false);
        settings.setAdsRemoved(false);
        settings.setWaitingForNetwork(false);
        settings.setListSearch(false);
        settings.setSelectedIndex(0);
        settings.setStations(null);
        settings.setPlaylist(new JSONArray());
        settings.setChannelList(new JSONArray());
        settings.setPlayingList(new JSONArray());
        settings.setVideoChannels(new JSONArray());
        MediaPlayerService.Companion.setPlayerControl(null);
    }

    /** Starts the app from its launcher, with the database in stubs/, and returns the main screen. */
    static MainActivity startMain() throws ClassNotFoundException {
        newProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs what the splash posted, including the start of the main screen that next takes; if
        // the splash started nothing, next fails with a NullPointerException.
        idle();
        return next(splash);
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Takes the intent off the queue, so a second call returns the activity started after this
        // one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The unchecked cast trusts the caller's T; a mismatch shows up as a ClassCastException
        // where the result is assigned.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Building with the intent lets the activity read the extras it was started with.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Creates the service the app asked to start, delivers that start, and lets the app's
     * bindService calls reach it. Later starts go through {@link #deliverStart}.
     */
    static ServiceController<MediaPlayerService> startService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        // create() runs only onCreate; the start itself is delivered by deliverStart below.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class, intent).create();
        // Registering the binder from onBind makes the app's bindService calls for this component
        // reach this same service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(intent));
        return deliverStart(service);
    }

    /** Delivers the app's next start of an already created service. */
    static ServiceController<MediaPlayerService> deliverStart(ServiceController<MediaPlayerService> service) {
        // Takes the next queued start off the application and delivers it with flags 0 and start
        // id 1, whichever start this is; idle then runs what the service posted.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
        idle();
        return service;
    }

    /** Clicks a view of an activity and runs what the click posted. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Measures and lays out a list, so its rows stand at their adapter positions. */
    static RecyclerView laidOut(RecyclerView list) {
        // RecyclerView creates view holders only during layout, so without this
        // findViewHolderForAdapterPosition returns null. An area of 1000 by 3000 pixels leaves
        // room for the first rows; a position beyond what fits still gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Taps the first station of the main screen's first category strip. */
    static void tapFirstStation(MainActivity main) {
        // Row 0 of the outer list holds a nested list, which needs its own layout before its first
        // row exists.
        RecyclerView strip = laidOut(main.findViewById(coders.hub.tamil.fm.radio.R.id.recyclerView))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(coders.hub.tamil.fm.radio.R.id.recycler_view_list);
        laidOut(strip).findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** The row a list shows at a position, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Binds a fresh holder outside the list, so any position works without layout, including
        // rows that would not fit on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
