/*
 * Shows a searchable list of channels and, unless ads are turned off, loads a banner and an
 * interstitial ad. Each keystroke in the search field re-runs one of two filters, chosen by
 * AppSettings.isListSearch: one over every category in AppSettings.playlist, one over
 * AppSettings.channelList alone. Both filters collect matches into the shared results array and
 * hand it to the SearchAdapter, so the adapter must exist before any filter runs. Clicking a
 * channel comes back through ChannelClickListener and starts MediaPlayerService.
 */
package com.jalretor.india

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.jalretor.india.adapters.SearchAdapter
import com.jalretor.india.listeners.ChannelClickListener
import com.jalretor.india.player.AppSettings
import com.jalretor.india.service.MediaPlayerService
import coders.hub.tamil.fm.radio.R
import org.json.JSONArray

class SearchActivity : AppCompatActivity(), ChannelClickListener {

    /**
     * Both ad objects are kept in fields so that onDestroy can release them; they stay null when
     * ads are not loaded.
     */
    private var interstitialAd: InterstitialAd? = null
    private var bannerAdView: AdView? = null
    private lateinit var adapter: SearchAdapter
    private lateinit var prefs: SharedPreferences
    /**
     * Replaced by a new array on every filter call rather than cleared, then passed to the
     * adapter.
     */
    private var results: JSONArray = JSONArray()
    /**
     * Lazy lookups resolve on first access, so none of these may be touched before setContentView
     * in onCreate.
     */
    private val search by lazy { findViewById<android.widget.EditText>(R.id.search) }
    private val cross by lazy { findViewById<android.widget.ImageView>(R.id.cross) }
    private val recyclerView by lazy { findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView) }
    private val adView by lazy { findViewById<android.widget.FrameLayout>(R.id.adView) }

    /**
     * Walks every category and each channel in its cat_list, keeping channels whose ch_name
     * contains the query, ignoring case. An empty query matches every channel, which is how the
     * full list is shown.
     */
    private fun filterCategories(query: String) {
        val length = AppSettings.playlist.length()
        results = JSONArray()
        for (i in 0 until length) {
            val jsonObject = AppSettings.playlist.getJSONObject(i)
            val categoryName = jsonObject.getString("cat_name")
            val channelList = jsonObject.getJSONArray("cat_list")
            val size = channelList.length()
            for (j in 0 until size) {
                val channel = channelList.getJSONObject(j)
                val string = channel.getString("ch_name")
                // For example, a query of "FM" lowercases to "fm" and matches a ch_name of "Radio
                // fm".
                if (string.toLowerCase().contains(query.toLowerCase())) {
                    // Tag each match with its category so the adapter can show it
                    channel.put("cat_name", categoryName)
                    results.put(channel)
                }
            }
        }
        // Requires adapter to be assigned; a call before onCreate sets it throws
        // UninitializedPropertyAccessException.
        adapter.updateSongs(results)
    }

    /**
     * Searches only AppSettings.channelList. Each match is labelled with AppSettings.listTitle
     * rather than its own category, and matching is case-insensitive as in filterCategories.
     */
    private fun filterChannels(text: String) {
        results = JSONArray()
        val channels = AppSettings.channelList
        val length = channels.length()
        for (i in 0 until length) {
            val jsonObject = channels.getJSONObject(i)
            val name = jsonObject.getString("ch_name")
            if (name.toLowerCase().contains(text.toLowerCase())) {
                // As above, this writes the label into the object stored in
                // AppSettings.channelList.
                jsonObject.put("cat_name", AppSettings.listTitle)
                results.put(jsonObject)
            }
        }
        adapter.updateSongs(results)
    }

    private fun loadAds() {
        // The interstitial uses AppSettings.interstitialAdId; all its callbacks except onAdLoaded
        // do nothing.
        interstitialAd = InterstitialAd(this, AppSettings.interstitialAdId)
        interstitialAd!!.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad?) {}
            override fun onAdClicked(ad: Ad?) {}
            override fun onLoggingImpression(ad: Ad?) {}
            override fun onInterstitialDismissed(ad: Ad?) {}

            // A failed load is ignored, so no interstitial appears.
            override fun onError(ad: Ad?, adError: AdError?) {}

            override fun onAdLoaded(ad: Ad?) {
                // Shown as soon as loading finishes, so it can appear at any point after the
                // screen opens.
                interstitialAd!!.show()
            }
        })
        interstitialAd!!.loadAd()
        // The banner is added to the adView container before loading; a failed load leaves
        // visibility unchanged.
        bannerAdView = AdView(this, AppSettings.bannerAdId, AdSize.BANNER_HEIGHT_50)
        adView.addView(bannerAdView)
        bannerAdView!!.setAdListener(object : AdListener {
            override fun onAdClicked(ad: Ad?) {}

            override fun onError(ad: Ad?, adError: AdError?) {}

            override fun onLoggingImpression(ad: Ad?) {}

            override fun onAdLoaded(ad: Ad?) {
                // The banner container stays hidden until an ad is available
                adView.visibility = View.VISIBLE
            }
        })
        bannerAdView!!.loadAd()

    }

    /**
     * Plays the slide-out animation when leaving; the toolbar home button also comes here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        prefs = getSharedPreferences(AppSettings.fmRadioTag, MODE_PRIVATE)

        // The listener is registered before the adapter exists, which is safe only because text
        // does not change until onCreate finishes.
        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                // An empty field hides the clear button and restores the unfiltered list. A list
                // search looks in channelList, any other in the whole playlist.
                if (text.isNotEmpty()) {
                    if (AppSettings.isListSearch)  filterChannels(text.toString())
                    else  filterCategories(text.toString())
                    cross.visibility = View.VISIBLE
                } else {
                    cross.visibility = View.GONE
                    if (AppSettings.isListSearch)  filterChannels("")
                    else  filterCategories("")
                }
            }
        })

        // setText("") itself fires onTextChanged with empty text, which already hides the button
        // and refilters, so this work runs twice per click.
        cross.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                search.setText("")
                cross.visibility = View.GONE
                if (AppSettings.isListSearch)  filterChannels("")
                else filterCategories("")

            }

        })

        this.recyclerView.setHasFixedSize(true)
        // The adapter starts with the empty results array and is refreshed through updateSongs
        // afterwards.
        adapter = SearchAdapter(this, results, this, AppSettings.listTitle)
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        // An empty query fills the list with every channel of the chosen source before the user
        // types.
        if(AppSettings.isListSearch)  filterChannels("")
        else filterCategories("")
        // Ads load only when "remove_ads" is not set and AppSettings.isAdsRemoved is false.
        if (!prefs.getBoolean("remove_ads", false)) {
            if (!AppSettings.isAdsRemoved) {
                loadAds()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each ad that was created is destroyed with the activity.
        if (interstitialAd != null) interstitialAd!!.destroy()
        if (bannerAdView != null) bannerAdView!!.destroy()
    }

    /**
     * Invoked by the adapter through ChannelClickListener when a channel is chosen.
     */
    override fun startPlaybackService() {
        startService(Intent(this, MediaPlayerService::class.java))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home button goes back, then the item is still passed to the superclass.
        if (id == android.R.id.home) this.onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
