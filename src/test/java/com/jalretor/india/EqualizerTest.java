/*
 * Checks that the equalizer screen drives an Android Equalizer bound to the playing audio session,
 * through a shadow that keeps band levels in memory and fills them from presets by a fixed rule.
 * open() plays a station, opens the player screen and then the equalizer screen, and returns the
 * fragment's view. band() and presets() find the screen's controls, and equalizer() reads the
 * instance the fragment keeps. The tests move the spinner and sliders and compare what the shadow
 * received, and a second open checks that the levels come back after a fresh start of the screens.
 */
package com.jalretor.india;

import static org.junit.Assert.assertEquals;

import android.media.audiofx.Equalizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;


import coders.hub.tamil.fm.radio.R;

import com.jalretor.india.eq.EqualizerFragment;
import com.jalretor.india.service.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Registering Eq here makes every Equalizer built during these tests run on it, which is what lets
 * Shadow.extract cast the fragment's instance to Eq.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.Eq.class)
public class EqualizerTest {
    /** An equalizer on a session with five bands, a level range and three presets, each setting band b to 100 * preset + b. */
    @Implements(Equalizer.class)
    public static class Eq extends ShadowEqualizer {
        /**
         * The audio session passed to the constructor, compared with the service's session id.
         */
        int session;
        /**
         * Current level per band, indexes 0 to 4; all zero until a preset or setBandLevel writes
         * them, and any other band index throws.
         */
        short[] levels = new short[5];

        @Implementation
        protected void __constructor__(int priority, int session) {
            this.session = session;
        }

        @Implementation
        protected short[] getBandLevelRange() {
            // With a lower bound of -1500, the tests expect slider progress p to mean level p -
            // 1500: progress 1702 for level 202, progress 1800 for level 300.
            return new short[] {-1500, 1500};
        }

        @Implementation
        protected short getBandLevel(short band) {
            return levels[band];
        }

        @Implementation
        protected void setBandLevel(short band, short level) {
            levels[band] = level;
        }

        @Implementation
        protected short getNumberOfPresets() {
            return 3;
        }

        @Implementation
        protected void usePreset(short preset) {
            for (short band = 0; band < 5; band++) {
                // Preset 2 gives bands 0 to 4 the levels 200 to 204, so a level shows both which
                // preset was applied and which band it belongs to.
                levels[band] = (short) (100 * preset + band);
            }
        }
    }

    /** Plays the first station and opens the equalizer from the player screen's button. */
    static View open() throws Exception {
        // The shadow player plays only data sources registered beforehand; this one lasts 1000 ms
        // and prepares without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8000/stream/1.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = Host.startMain();
        // The tap must come first: it queues the service start and the player screen that the next
        // two calls take off their queues.
        Host.tapFirstStation(main);
        Host.startService();
        RadioStationActivity radio = Host.next(main);
        radio.findViewById(R.id.iv_equalizer).performClick();
        EqualizerActivity activity = Host.next(radio);
        return activity.getSupportFragmentManager().findFragmentById(R.id.eqContainer).getView();
    }

    static SeekBar band(View view, int band) {
        // Sliders sit at odd child indexes of eq_bands, so band 2 is child 5; any change to that
        // group's layout breaks this cast.
        return (SeekBar) ((ViewGroup) view.findViewById(R.id.eq_bands)).getChildAt(2 * band + 1);
    }

    static Spinner presets(View view) {
        return view.findViewById(R.id.eq_preset_spinner);
    }

    static Equalizer equalizer() {
        return EqualizerFragment.Companion.getEqualizer();
    }

    /** The equalizer works on the playing session; a preset sets the bands and a moved slider reaches it. */
    @Test
    public void presetAndBandReachTheEqualizer() throws Exception {
        View view = open();
        assertEquals(MediaPlayerService.Companion.getAudioSessionId(), ((Eq) Shadow.extract(equalizer())).session);
        presets(view).setSelection(2);
        // Runs the work the selection queued on the main looper, so the preset reaches the
        // equalizer before the levels are read.
        Host.idle();
        assertEquals(202, equalizer().getBandLevel((short) 2));
        assertEquals(1702, band(view, 2).getProgress());
        // setProgress calls the change listener at once with fromUser false, so no idle is needed
        // and the fragment must act on such changes too: 1800 - 1500 gives 300.
        band(view, 1).setProgress(1800);
        assertEquals(300, equalizer().getBandLevel((short) 1));
    }

    /** The preset and band levels come back on a new session when the screen opens again. */
    @Test
    public void levelsRestoredWhenReopened() throws Exception {
        View view = open();
        presets(view).setSelection(2);
        Host.idle();
        band(view, 1).setProgress(1800);
        // The second open goes through Host.newProcess, which resets AppSettings but keeps shared
        // preferences, so the values checked below have to survive that reset and a fresh main,
        // player and equalizer screen.
        view = open();
        assertEquals(2, presets(view).getSelectedItemPosition());
        assertEquals(1800, band(view, 1).getProgress());
        assertEquals(300, equalizer().getBandLevel((short) 1));
        // Band 3 was never moved, so it keeps preset 2's value 200 + 3, while band 1 keeps the
        // slider's 300 instead of the preset's 201.
        assertEquals(203, equalizer().getBandLevel((short) 3));
    }
}
