// Replacement for the survey SDK (com.markelytics.surveysdk), under the names the app calls: the survey server's list is read from a JSON file.
// The file is named by the system property "surveysdk.file" (default "stubs/surveys.json", relative to the
// working directory) and holds an array of {"title", "reward_points", "length_minutes", "link"}.
package com.markelytics.surveysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The survey manager. */
public class e_2 {
    private e_2() {
    }

    /** Builds a survey manager; the key and the display mode are not used here. */
    public static class a_2 {
        public a_2(Context context, String key) {
        }

        /** Sets the display mode. */
        public a_2 a(g mode) {
            return this;
        }

        /** Builds the manager. */
        public e_2 a() {
            return new e_2();
        }
    }

    /**
     * Reads the available surveys on a background thread and delivers them to callback.a on the
     * main thread; a missing or unreadable file delivers an empty list.
     */
    public void a(final com.markelytics.surveysdk.a_2<List<d_2>> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<d_2> surveys = read();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(surveys);
                    }
                });
            }
        }, "surveys");
        thread.setDaemon(true);
        thread.start();
    }

    private static List<d_2> read() {
        List<d_2> surveys = new ArrayList<d_2>();
        try {
            String file = System.getProperty("surveysdk.file", "stubs/surveys.json");
            JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject survey = array.getJSONObject(i);
                surveys.add(new d_2(survey.getString("title"), survey.getInt("reward_points"),
                        survey.getInt("length_minutes"), survey.getString("link")));
            }
        } catch (Exception e) {
            surveys.clear();
        }
        return surveys;
    }
}
