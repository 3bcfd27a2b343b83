/*
 * Covers WebviewActivity as opened from the main screen's earn money button and from the drawer's
 * Disclaimer entry. It checks the URL loaded and the toolbar title, and the JavaScript object
 * registered as dsem, which the page calls to start a rewarded video or open the survey list. It
 * also checks how the WebViewClient and the download listener route links, and how the toolbar
 * hides on vertical swipes. Nothing is rendered: the tests call the bridge, the client and the
 * listener directly, then read the started intents and the latest toast through Robolectric
 * shadows.
 */
package com.jalretor.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import coders.hub.tamil.fm.radio.R;

import com.jalretor.india.player.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebSurveyTest {
    private static WebView page(WebviewActivity web) {
        return web.findViewById(R.id.webView);
    }

    /**
     * Returns the object the activity registered under the name dsem, cast to its bridge type, so
     * a test can call what the page's script would call.
     */
    private static WebviewActivity.JavascriptBridge dsem(WebviewActivity web) {
        return (WebviewActivity.JavascriptBridge) shadowOf(page(web)).getJavascriptInterface("dsem");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the main screen's earn money button and returns the WebviewActivity it starts.
     */
    private static WebviewActivity earnMoney() throws Exception {
        MainActivity main = Host.startMain();
        main.findViewById(R.id.earn_money).performClick();
        return Host.next(main);
    }

    /** Earn money loads its page; the rewarded video of its fb_pub_id, started by the page, removes ads. */
    @Test
    public void earnMoneyPageRewardedVideoRemovesAds() throws Exception {
        WebviewActivity web = earnMoney();
        // getLastLoadedUrl reports what loadUrl was given; nothing is fetched.
        assertEquals(web.getString(R.string.earn_money_url), shadowOf(page(web)).getLastLoadedUrl());
        assertEquals("Earn money", text(web.getWindow().getDecorView(), R.id.custom_toolbar_title));
        // The flag and the toast are checked right after the call, so the whole rewarded-video
        // flow runs inside startAd here.
        dsem(web).startAd();
        assertTrue(AppSettings.INSTANCE.isAdsRemoved());
        assertEquals(web.getString(R.string.ads_removed_for_one_session), ShadowToast.getTextOfLatestToast());
        // With ads already removed, a second startAd only shows a toast.
        dsem(web).startAd();
        assertEquals("Ads are already disabled!", ShadowToast.getTextOfLatestToast());
    }

    /** The drawer's Disclaimer loads its page, which has no fb_pub_id and so no rewarded video. */
    @Test
    public void disclaimerPageHasNoRewardedVideo() throws Exception {
        MainActivity main = Host.startMain();
        main.findViewById(R.id.nav_view).findViewById(R.id.rl_disclaimer).performClick();
        WebviewActivity web = Host.next(main);
        assertEquals(web.getString(R.string.disclaimer_url), shadowOf(page(web)).getLastLoadedUrl());
        assertEquals("Disclaimer", text(web.getWindow().getDecorView(), R.id.custom_toolbar_title));
        // Without an fb_pub_id, startAd leaves the flag off and shows the slow-connection toast
        // instead.
        dsem(web).startAd();
        assertFalse(AppSettings.INSTANCE.isAdsRemoved());
        assertEquals("Your internet connection might be slow or reload the page!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Calls openSurvey on the bridge, checks the SurveyActivity title, and then polls up to 250
     * times at 20 ms until the progress view stops showing. The caller inspects the list.
     */
    private static RecyclerView surveys(WebviewActivity web) throws Exception {
        dsem(web).openSurvey();
        SurveyActivity surveys = Host.next(web);
        assertEquals(surveys.getString(R.string.survey_list), surveys.getSupportActionBar().getTitle());
        for (int i = 0; i < 250 && surveys.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            Host.idle();
        }
        // A finished load leaves the progress view GONE, not INVISIBLE.
        assertEquals(View.GONE, surveys.findViewById(R.id.progress).getVisibility());
        return surveys.findViewById(R.id.recycle_view);
    }

    /** The page's openSurvey lists the file's surveys, and a tap opens one; with no file, the empty view. */
    @Test
    public void openSurveyListsSurveysOrEmptyView() throws Exception {
        WebviewActivity web = earnMoney();
        RecyclerView list = surveys(web);
        // The survey file lists 3 surveys.
        assertEquals(3, list.getAdapter().getItemCount());
        // Idles again before asking for row 1's holder, which exists only once the rows are laid
        // out.
        Host.idle();
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Favourite music genres", text(row, R.id.survey_title));
        assertEquals("80 points", text(row, R.id.survey_reward));
        assertEquals("8 min", text(row, R.id.survey_length));
        // The tap sends an ACTION_VIEW intent for the survey's own link.
        row.performClick();
        Intent survey = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        assertEquals("https://example.com/surveys/music-genres", survey.getDataString());
        // Pointing surveysdk.file at a missing file makes the second openSurvey find no surveys.
        // The finally block clears the property even if the wait fails.
        System.setProperty("surveysdk.file", "stubs/missing.json");
        try {
            list = surveys(web);
        } finally {
            System.clearProperty("surveysdk.file");
        }
        // When nothing loads, no adapter is set, and the empty image two levels up the list's
        // parent chain is shown instead.
        assertNull(list.getAdapter());
        assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.imageView_empty).getVisibility());
    }

    /**
     * Store, phone, mail, unhandled intent:// links and downloads go to other apps; web links stay,
     * and so does an intent:// link with no app and no fallback.
     */
    @Test
    public void appLinksGoToOtherApps() throws Exception {
        WebviewActivity web = earnMoney();
        WebViewClient client = shadowOf(page(web)).getWebViewClient();
        // Drops intents started earlier, such as the launch of this activity, so each
        // getNextStartedActivity below sees only what the client starts.
        shadowOf(web).clearNextStartedActivities();
        String[][] links = {{"market://details?id=x", "market://details?id=x"}, {"tel:123", "tel:123"},
                {"mailto:a@example.com", "mailto:a@example.com"},
                {"intent://scan/#Intent;scheme=zxing;package=com.example.none;"
                        + "S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fapp;end", "https://example.com/app"}};
        for (String[] link : links) {
            // true means the WebView does not load the URL itself.
            assertTrue(client.shouldOverrideUrlLoading(page(web), link[0]));
            Intent sent = shadowOf(web).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(link[1], sent.getDataString());
        }
        // The same package with no fallback: the link is still overridden, but nothing is started,
        // so the page stays where it is.
        assertTrue(client.shouldOverrideUrlLoading(page(web), "intent://scan/#Intent;scheme=zxing;package=com.example.none;end"));
        assertNull(shadowOf(web).getNextStartedActivity());
        // A download is handed to another app as a view intent whose data is the download URL.
        shadowOf(page(web)).getDownloadListener().onDownloadStart("https://example.com/a.mp3", "", "", "audio/mpeg", 1);
        assertEquals("https://example.com/a.mp3", shadowOf(web).getNextStartedActivity().getDataString());
        // An https link returns false, so the WebView loads it and no intent is started.
        assertFalse(client.shouldOverrideUrlLoading(page(web), "https://example.com/next"));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    /**
     * Sends down, move and up events at x 100 over 20 ms, passing through the midpoint. fromY
     * greater than toY is an upward swipe; for example, 300 to 100 moves through y 200.
     */
    private static void swipe(WebviewActivity web, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        page(web).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        page(web).dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        page(web).dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** A swipe up hides the toolbar and a swipe down shows it, but not in landscape. */
    @Test
    public void swipesHideAndShowToolbar() throws Exception {
        MainActivity main = Host.startMain();
        main.findViewById(R.id.earn_money).performClick();
        // The controller is kept, rather than using Host.next, so that a configuration change can
        // be applied to this activity later.
        ActivityController<WebviewActivity> controller =
                Robolectric.buildActivity(WebviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        WebviewActivity web = controller.get();
        View toolbar = web.findViewById(R.id.toolbar);
        // An upward swipe hides the toolbar with GONE; the downward swipe that follows shows it
        // again.
        swipe(web, 300, 100);
        assertEquals(View.GONE, toolbar.getVisibility());
        swipe(web, 100, 300);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        Configuration land = new Configuration(web.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After switching to landscape, even a downward swipe leaves the toolbar GONE.
        controller.configurationChange(land);
        swipe(web, 100, 300);
        assertEquals(View.GONE, toolbar.getVisibility());
    }
}
