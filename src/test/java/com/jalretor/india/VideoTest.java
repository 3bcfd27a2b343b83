/*
 * Drives the videos flow from the main screen to a channel list, a channel's video page and the
 * player. Before each test, a local HTTP server is started that answers YouTube search requests
 * from stubs/videos.json, and AppSettings' channel search URL is pointed at it, so paging goes
 * over real HTTP. Glide gets a loader whose fetcher is always null, so thumbnails are never
 * requested. The sample channel has 12 videos served 8 per page, so the first page holds bulletins
 * 12 down to 5 and the second page holds 4 down to 1.
 */
package com.jalretor.india;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import coders.hub.tamil.fm.radio.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.google.youtube.replacement.YouTubeSearchServer;
import com.jalretor.india.player.AppSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Created in serve() before each test and stopped in stop() after it.
     */
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Thumbnails come from i.ytimg.com: keep Glide off the network.
        Glide.get(RuntimeEnvironment.getApplication()).register(GlideUrl.class, InputStream.class,
                new ModelLoaderFactory<GlideUrl, InputStream>() {
                    public ModelLoader<GlideUrl, InputStream> build(Context c, GenericLoaderFactory f) {
                        // A null fetcher for every GlideUrl, whatever its size.
                        return (url, w, h) -> null;
                    }

                    public void teardown() {
                    }
                });
        // 0 is passed instead of a fixed port, so the real port is read back from the server's
        // address on the next line.
        server = YouTubeSearchServer.start(0, "stubs/videos.json");
        // Keeps the search API's query shape: %s is left for the channel id, and pageToken= comes
        // last with an empty value.
        AppSettings.INSTANCE.setChannelSearchUrl("http://localhost:" + server.getAddress().getPort()
                + "/youtube/v3/search?order=date&part=snippet&channelId=%s&maxResults=8&key=x&pageToken=");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Goes from the main screen's videos button to the first channel in SearchActivity, then waits
     * for that channel's first page of 8 rows; the tests below assume this is the 12-video news
     * channel.
     */
    private VideoActivity openNewsChannel() throws Exception {
        MainActivity main = Host.startMain();
        main.findViewById(R.id.main_videos).performClick();
        SearchActivity channels = Host.next(main);
        RecyclerView list = channels.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoActivity videos = Host.next(channels);
        await(videos, 8);
        return videos;
    }

    /** Runs the main looper until the list holds count rows and no spinner shows. */
    private static RecyclerView await(VideoActivity videos, int count) throws InterruptedException {
        RecyclerView list = videos.findViewById(R.id.recycleView);
        // At most 250 rounds of 20 ms, about 5 s. Each sleep gives background requests time to
        // answer before Host.idle is called.
        for (int i = 0; i < 250 && (list.getAdapter().getItemCount() != count || spinning(videos)); i++) {
            Thread.sleep(20);
            Host.idle();
        }
        // If the loop runs out of rounds it simply ends, so a timeout shows up as a failure of
        // these assertions.
        assertEquals(count, list.getAdapter().getItemCount());
        assertEquals(false, spinning(videos));
        return list;
    }

    /**
     * True while either progress view is visible; await requires both of them to be hidden.
     */
    private static boolean spinning(VideoActivity videos) {
        return videos.findViewById(R.id.centerProgress).getVisibility() == View.VISIBLE
                || videos.findViewById(R.id.bottomProgress).getVisibility() == View.VISIBLE;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Videos link -> channel: first page; scrolling to the end loads the next; no token, no more. */
    @Test
    public void channelPagesInAsTheListScrolls() throws Exception {
        VideoActivity videos = openNewsChannel();
        RecyclerView list = videos.findViewById(R.id.recycleView);
        assertEquals("Sample News Channel", text(videos.findViewById(R.id.custom_toolbar_title)));
        // Newest first, matching order=date: row 0 is bulletin 12.
        assertEquals("News bulletin 12", text(Host.row(list, 0).findViewById(R.id.video_title)));
        // One large scroll reaches the end of the list, which asks for the next page; 8 + 4 rows
        // gives 12.
        list.scrollBy(0, 100000);
        await(videos, 12);
        // Row 11, the last row, is the oldest video.
        assertEquals("News bulletin 1", text(Host.row(list, 11).findViewById(R.id.video_title)));
        // The second page carries no token, so scrolling to the end again must leave the list at
        // 12 rows.
        list.scrollBy(0, 100000);
        await(videos, 12);
    }

    /** A failed request, for a later page or the first, hides its spinner and keeps the list. */
    @Test
    public void failedRequestHidesSpinnerAndKeepsList() throws Exception {
        VideoActivity videos = openNewsChannel();
        // With the server down, the next page request fails.
        server.stop(0);
        ((RecyclerView) videos.findViewById(R.id.recycleView)).scrollBy(0, 100000);
        // Checked right after the scroll, before any idling: the spinner for the later page
        // already shows.
        assertEquals(View.VISIBLE, videos.findViewById(R.id.bottomProgress).getVisibility());
        // After the failure arrives, the spinner is gone and the 8 loaded rows remain.
        await(videos, 8);
        // A new VideoActivity built from the same intent fails on its first page and ends with 0
        // rows and no spinner.
        await(Robolectric.buildActivity(VideoActivity.class, videos.getIntent()).setup().get(), 0);
    }

    /**
     * A video tap plays it, sending only each video's id and title; next before the player is
     * ready plays once it is; previous and next wrap around the page and show each title.
     */
    @Test
    public void videoPlaysWithWrappingPreviousAndNext() throws Exception {
        VideoActivity videos = openNewsChannel();
        ((RecyclerView) videos.findViewById(R.id.recycleView)).findViewHolderForAdapterPosition(0)
                .itemView.performClick();
        // The tap starts PlayVideoActivity. Its intent carries yt_json, a JSON array of the page's
        // videos, and the controller below is built from it.
        Intent intent = shadowOf(videos).getNextStartedActivity();
        // Entry 0 corresponds to the tapped row 0.
        JSONObject sent = new JSONArray(intent.getStringExtra("yt_json")).getJSONObject(0);
        assertEquals("News bulletin 12", sent.getJSONObject("snippet").getString("title"));
        // length() counts keys, so 1 means the title is the snippet's only field.
        assertEquals(1, sent.getJSONObject("snippet").length());
        // Only create() runs here, so the next click below lands before the player is ready.
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).create();
        PlayVideoActivity play = controller.get();
        assertEquals("News bulletin 12", text(play.findViewById(R.id.video_title)));
        play.findViewById(R.id.next).performClick();
        // Starting, resuming and idling makes the player ready, and the pending next then plays
        // bulletin 11.
        controller.start().resume().visible();
        Host.idle();
        assertPlaying(play, "nwsVideo011", "News bulletin 11");
        play.findViewById(R.id.prev).performClick();
        assertPlaying(play, "nwsVideo012", "News bulletin 12");
        // Bulletin 12 is the first entry of the 8-video page, so previous wraps to the last entry,
        // bulletin 5.
        play.findViewById(R.id.prev).performClick();
        assertPlaying(play, "nwsVideo005", "News bulletin 5");
        // From bulletin 5, the last entry, next wraps forward to bulletin 12.
        play.findViewById(R.id.next).performClick();
        assertPlaying(play, "nwsVideo012", "News bulletin 12");
    }

    private static void assertPlaying(PlayVideoActivity play, String id, String title) {
        // The player fragment's view is read as a TextView holding the id of the video being
        // played.
        assertEquals(id, text(play.getSupportFragmentManager().findFragmentById(R.id.main_video).getView()));
        assertEquals(title, text(play.findViewById(R.id.video_title)));
    }
}
