/*
 * Holds app-wide settings and shared mutable state in one singleton: audio-effect limits,
 * preference key names, flags, JSON lists and URL formats. Its two helpers are independent: one
 * checks connectivity through ConnectivityManager, the other copies a JSONArray without one index.
 * Every value is kept only in memory.
 */
package com.jalretor.india.player

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import com.jalretor.india.model.Station
import org.json.JSONArray
import org.json.JSONException

object AppSettings {
    /**
     * The top strength of the bass boost and of the virtualizer, 1000, as they take it.
     */
    val bassBoostMaxStrength: Short = (100 * 10).toShort()
    val virtualizerMaxStrength: Short = (100 * 10).toShort()
    val levelKey = "level"
    val presetKey = "preset"
    val bassBoostKey = "BassBoost"
    val virtualBoostKey = "VirtualBoost"
    private const val equalizersKey = "Equalizers"
    val presetReverbKey = "PresetReverb"
    private const val loudKey = "Loud"
    var isMainActivityAlive = false
    var latestVersionCode = 1
    private const val spinnerPositionKey = "spinner_position"
    var selectedIndex = 0
    var stations: ArrayList<Station>? = null
    var isAdsRemoved = false

    var isWaitingForNetwork = false

    var isListSearch  = false
    var darkTheme = false
    var playlist = JSONArray()
    var channelList = JSONArray()
    var playingList = JSONArray()
    var videoChannels = JSONArray()
    private const val maxListSize = 100
    var videoCategoryName: String = ""
    var listTitle = ""
    var updateText = ""
    var bannerAdId = "FACEBOOK_AD_PLACEMENT_ID"
    var rewardAppId = "ADMOB_APP_ID"
    var rewardAdId = "ADMOB_AD_UNIT_ID"
    var interstitialAppId = "ADMOB_APP_ID"
    var interstitialAdId = "FACEBOOK_BANNER_PLACEMENT_ID"
    var playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.fm.radio"
    var nativeAdId = "FACEBOOK_INTERSTITIAL_PLACEMENT_ID"

    /** Stored Base64-encoded, decoded once at startup. */
    val youtubeApiKey = String(Base64.decode("QUe9OWA5PiKCWRwSUN6KM5GNwizsUh1eXp7GS238ifcvwttKtRp1", Base64.DEFAULT), Charsets.UTF_8)

    /** Format argument is the channel id; the page token is appended at the end. */
    var channelSearchUrl = "https://www.googleapis.com/youtube/v3/search?order=date&part=snippet&channelId=%s&maxResults=25&key=" + youtubeApiKey + "&pageToken="
    /**
     * The %s receives one argument through string formatting; imageUrlFormat returns its argument
     * unchanged.
     */
    val thumbnailUrlFormat = "https://i.ytimg.com/vi/%s/mqdefault.jpg"
    val imageUrlFormat = "%s"
    val playStationAction = "com.example.audioplayer.PlayNewAudio"
    val fmRadioTag = "fm_radio"
    /**
     * These three distinct strings act as keys for the favourites, recents and custom-radio lists,
     * so they must stay different.
     */
    val favouritesKey = "[]"
    val recentsKey = "[0]"
    val customRadiosKey = "[1]"
    /**
     * Returns false when there is no active network, and true only if that network reports itself
     * connected.
     */
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Builds a new array and leaves the input unchanged. For example, index 1 on [a,b,c] yields
     * [a,c], and an index outside 0 until length yields a full copy.
     */
    fun removeAt(jsonArray: JSONArray, index: Int): JSONArray {
        val result = JSONArray()
        try {
            val length = jsonArray.length()
            for (i in 0 until length) {
                if (i != index) {
                    try {
                        // A JSONException is rethrown here and caught by the outer handler, which
                        // ends the loop early, so a partial copy is returned.
                        result.put(jsonArray[i] as Any)
                    } catch (e: JSONException) {
                        throw RuntimeException(e)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }
}
