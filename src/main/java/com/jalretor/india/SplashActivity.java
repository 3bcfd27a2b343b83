/*
 * Loads three Firebase nodes at startup and copies what it reads into the shared AppSettings
 * singleton. Each node gets its own value listener on the database root, so the three reads finish
 * in no fixed order, and only the radio listener starts MainActivity. The radio and video lists
 * are cached as JSON text in SharedPreferences and read back from there when a read is cancelled
 * or, for the radio list, cannot be parsed. The ad and update settings have no cache. Six seconds
 * after the activity is destroyed, the database is taken offline.
 */
package com.jalretor.india;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import coders.hub.tamil.fm.radio.R;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.jalretor.india.player.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SplashActivity extends AppCompatActivity {
    private final String tag = SplashActivity.class.getSimpleName();
    /**
     * Taken from FirebaseDatabase.getInstance() when the object is built, before onCreate, so the
     * listeners and the delayed goOffline in onDestroy all use the same default instance.
     */
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        DatabaseReference rootRef = this.database.getReference();
        // This is the same preference file VideoActivity opens. The "radio_data" and "video_data"
        // caches written here live in it.
        this.prefs = this.getSharedPreferences(AppSettings.INSTANCE.getFmRadioTag(), MODE_PRIVATE);
        // Clears the session ad-removal flag on every launch; the stored "remove_ads" preference
        // that VideoActivity also checks is left untouched here.
        AppSettings.INSTANCE.setAdsRemoved(false);
        // Only warns: the listeners below are registered whether or not a network is present, and
        // the cached fallbacks depend on Firebase calling onCancelled.
        if (!AppSettings.INSTANCE.isNetworkConnected(this)) {
            Toast.makeText(this, this.getString(R.string.no_network_bar_text),Toast.LENGTH_LONG).show();
        }

        // Being a value listener rather than a single read, this can fire again each time the node
        // changes, and it reapplies the playlist every time it does.
        rootRef.child("radio_data1").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();
                Gson gson=new Gson();
                // getValue yields Firebase's Maps, Lists and primitives, and Gson turns them back
                // into text for org.json. A missing node gives null, which Gson writes as "null";
                // JSONArray rejects that, so control goes to the catch.
                String jsonStringValue=gson.toJson(value);

                SharedPreferences pref=SplashActivity.getPrefs(SplashActivity.this);
                try {
                    // Cached only once it parses, so a value that fails to parse keeps the copy
                    // that onCancelled falls back to, and the catch falls back to it too.
                    JSONArray playlist = new JSONArray(jsonStringValue);
                    pref.edit().putString("radio_data",jsonStringValue).apply();
                    // With isMainActivityAlive set, the playlist is refreshed and the splash closes
                    // without starting MainActivity.
                    if(AppSettings.INSTANCE.isMainActivityAlive()){
                        AppSettings.INSTANCE.setPlaylist(playlist);
                        finish();
                    }else {
                        AppSettings.INSTANCE.setPlaylist(playlist);
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception  e) {
                    e.printStackTrace();
                    // Sends a parse failure down the same cache fallback as a cancelled read;
                    // DatabaseError.fromException wraps the exception so onCancelled can log it.
                    onCancelled(DatabaseError.fromException(e));
                }


            }

            @Override
            public void onCancelled(DatabaseError error) {
                android.util.Log.w(SplashActivity.getTag(SplashActivity.this), "Failed to read value.", error.toException());
                // Fall back to the last cached copy of the radio list
                SharedPreferences pref=SplashActivity.getPrefs(SplashActivity.this);
                String jsonStringData=pref.getString("radio_data","");
                // An empty string means nothing was ever cached, and then nothing happens, so a
                // first launch with no readable data leaves the splash on screen.
                if(!"".equals(jsonStringData))
                {
                    try {
                        AppSettings.INSTANCE.setPlaylist(new JSONArray(jsonStringData));
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        rootRef.child("video_data").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();
                Gson gson=new Gson();
                String jsonStringValue=gson.toJson(value);

                SharedPreferences pref=SplashActivity.getPrefs(SplashActivity.this);
                // Cached before any parsing, unlike the radio list, so whatever text arrives,
                // "null" included, replaces the copy that onCancelled falls back to.
                pref.edit().putString("video_data",jsonStringValue).apply();
                try {
                    // With isMainActivityAlive set, the fresh data is cached but not parsed into
                    // AppSettings.
                    if(AppSettings.INSTANCE.isMainActivityAlive()){
                        // Closes a splash opened while MainActivity already runs; the radio
                        // listener finishes in the same case, and whichever fires first does it.
                        finish();
                    }else {
                        // Only index 0 is read. An empty array or a missing key throws
                        // JSONException, and the video channels and category name keep their earlier values.
                        JSONObject jsonObj = new JSONArray(jsonStringValue).getJSONObject(0);
                        AppSettings.INSTANCE.setVideoChannels(jsonObj.getJSONArray("cat_list"));
                        AppSettings.INSTANCE.setVideoCategoryName(jsonObj.getString("cat_name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                android.util.Log.w(SplashActivity.getTag(SplashActivity.this), "Failed to read value.", error.toException());
                // Fall back to the last cached copy of the video categories
                SharedPreferences pref=SplashActivity.getPrefs(SplashActivity.this);
                String jsonStringData=pref.getString("video_data","");
                if(!"".equals(jsonStringData))
                {
                    try {
                        // Same layout as the live branch: the first element must carry "cat_list"
                        // and "cat_name", or the earlier values stay.
                        JSONObject jsonObj = new JSONArray(jsonStringData).getJSONObject(0);
                        AppSettings.INSTANCE.setVideoChannels(jsonObj.getJSONArray("cat_list"));
                        AppSettings.INSTANCE.setVideoCategoryName(jsonObj.getString("cat_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        rootRef.child("app_data1").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();
                Gson gson=new Gson();
                String jsonStringValue=gson.toJson(value);

                try {
                    // Expects an array whose first object holds every key below. The setters run
                    // in order, so a missing key throws at its line: with no "native_ad_id", the
                    // banner, reward, interstitial and store values are set, but the native id,
                    // version code and update text are not.
                    JSONObject jobj = new JSONArray(jsonStringValue).getJSONObject(0);
                    AppSettings.INSTANCE.setBannerAdId(jobj.getString("banner_ad_unit_id"));
                    AppSettings.INSTANCE.setRewardAppId(jobj.getString("reward_app_id"));
                    AppSettings.INSTANCE.setRewardAdId(jobj.getString("reward_id"));
                    AppSettings.INSTANCE.setInterstitialAppId(jobj.getString("interstitial_ad_app_id"));
                    AppSettings.INSTANCE.setInterstitialAdId(jobj.getString("interstitial_ad_unit_id"));
                    AppSettings.INSTANCE.setPlayStoreUrl(jobj.getString("app_link"));
                    AppSettings.INSTANCE.setNativeAdId(jobj.getString("native_ad_id"));
                    // org.json's getInt also accepts a numeric string and throws only when the
                    // value can't be read as a number.
                    AppSettings.INSTANCE.setLatestVersionCode(jobj.getInt("version_code"));
                    AppSettings.INSTANCE.setUpdateText(jobj.getString("update_text"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onCancelled(DatabaseError error) {
                // With no cache for this node, a failed read leaves every ad and update setting at
                // whatever AppSettings already holds.
                android.util.Log.w(SplashActivity.getTag(SplashActivity.this), "Failed to read value.", error.toException());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        (new android.os.Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // goOffline disconnects the shared default instance, and the listeners registered
                // above get no further server updates while it stays offline.
                SplashActivity.getDatabase(SplashActivity.this).goOffline();
            }
        }, 6000L);
    }


    /**
     * Static accessors let the anonymous listeners reach the activity's private fields through the
     * outer instance.
     */
    public static final SharedPreferences getPrefs(SplashActivity activity) {
        return activity.prefs;
    }

    public static final String getTag(SplashActivity activity) {
        return  activity.tag;
    }

    public static final FirebaseDatabase getDatabase(SplashActivity activity) {
        return  activity.database;
    }
}
