package com.jalretor.india.player

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import com.jalretor.india.model.Station
import org.json.JSONArray
import org.json.JSONException

object AppSettings {
    /**
     * 100 * 10 = 1000 ms. Short tops out at 32767, so larger delays would overflow.
     */
    val initialDelayMs: Short = (100 * 10).toShort()
    val retryDelayMs: Short = (100 * 10).toShort()
    val levelKey = "level"
    val presetKey = "preset"
    val bassBoostKey = "BassBoost"
    val virtualBoostKey = "VirtualBoost"
    private const val equalizersKey = "Equalizers"
    val presetReverbKey = "PresetReverb"
    private const val loudKey = "Loud"
    var isEqEnabled = false
    var presetIndex = 1
    private const val spinnerPositionKey = "spinner_position"
    var selectedIndex = 0
    var stations: ArrayList<Station>? = null
    var isLoaded = false

    var isAdsEnabled = false

    var isPremium  = false
    var darkTheme = false
    var playlist = JSONArray()
    var favourites = JSONArray()
    var recents = JSONArray()
    var history = JSONArray()
    private const val maxListSize = 100
    var searchQuery: String = ""
    var lastSearch = ""
    var pageToken = ""
    var facebookAdId = "FACEBOOK_AD_PLACEMENT_ID"
    var adMobAppId = "ADMOB_APP_ID"
    var adMobUnitId = "ADMOB_AD_UNIT_ID"
    var adMobAppIdBackup = "ADMOB_APP_ID"
    var facebookBannerId = "FACEBOOK_BANNER_PLACEMENT_ID"
    var playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.fm.radio"
    var facebookInterstitialId = "FACEBOOK_INTERSTITIAL_PLACEMENT_ID"

    /** Stored Base64-encoded, decoded once at startup. */
    val youtubeApiKey = String(Base64.decode("QUs0OBB9ZcJNOQmFIY2RT5TLqllyLi2eLo5GI265qzexdfhQjLi4", Base64.DEFAULT), Charsets.UTF_8)

    /** Format argument is the channel id; the page token is appended at the end. */
    var channelSearchUrl = "https://www.googleapis.com/youtube/v3/search?order=date&part=snippet&channelId=%s&maxResults=25&key=" + youtubeApiKey + "&pageToken="
    val thumbnailUrlFormat = "https://i.ytimg.com/vi/%s/mqdefault.jpg"
    val placeholderFormat = "%s"
    val playServiceClassName = "com.example.audioplayer.PlayNewAudio"
    val fmRadioTag = "fm_radio"
    val emptyListJson = "[]"
    val zeroJson = "[0]"
    val oneJson = "[1]"
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // Returns false when there is no active network, not only when it is disconnected.
        return activeNetwork != null && activeNetwork.isConnected
    }

    /**
     * Builds a new array without the element at index and leaves the input untouched. An index
     * outside 0 until length copies every element, and an empty input gives an empty result.
     */
    fun removeAt(jsonArray: JSONArray, index: Int): JSONArray {
        val result = JSONArray()
        try {
            val length = jsonArray.length()
            for (i in 0 until length) {
                if (i != index) {
                    try {
                        // A JSONException here becomes a RuntimeException, which the outer catch
                        // logs, so the caller gets only the elements copied before the failure.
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
