/*
 * Lets the user add custom radio stations and lists them. onCreate reads preferences and binds a
 * SearchAdapter to the shared AppSettings.channelList. If that list is empty it opens the add
 * dialog at once; the toolbar add icon opens it too. The dialog checks the name, the stream URL
 * and an optional image URL. When an image URL is given, Glide fetches it first and
 * saveCustomRadio runs from Glide's callback. saveCustomRadio appends a JSON object to the array
 * stored in preferences, then hands the new array to AppSettings and the adapter; ads are set up
 * only when neither remove-ads flag is set.
 */
package com.jalretor.india

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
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

import org.json.JSONArray
import org.json.JSONObject

class AddCustomActivity : AppCompatActivity(), ChannelClickListener {
    /**
     * Stays null when setupAds is skipped, which is why onDestroy checks it before destroying.
     */
    private var interstitialAd: InterstitialAd? = null
    private var bannerAd: AdView? = null
    /**
     * Assigned in onCreate and read with !! in onCreate and saveCustomRadio, so neither may run
     * before onCreate has set it.
     */
    private var prefs: SharedPreferences? = null
    /**
     * Receives each new array through updateSongs, so the list refreshes without rebuilding the
     * adapter.
     */
    private var adapter: SearchAdapter? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(coders.hub.tamil.fm.radio.R.layout.activity_add_custom)
        val toolbar = findViewById<Toolbar>(coders.hub.tamil.fm.radio.R.id.toolbar)
        setSupportActionBar(toolbar)
        if (getSupportActionBar() != null) {
            getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
            getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        }
        prefs = getSharedPreferences(AppSettings.fmRadioTag, MODE_PRIVATE)
        val searchNotFound = findViewById<TextView>(coders.hub.tamil.fm.radio.R.id.no_custom_radio)
        // With no stations, the empty list is hidden behind the placeholder text and the dialog
        // opens at once. saveCustomRadio undoes both visibility changes after the first save.
        if (AppSettings.channelList.length() == 0) {
            findViewById<RecyclerView>(coders.hub.tamil.fm.radio.R.id.recyclerView).setVisibility(View.GONE)
            searchNotFound.setVisibility(View.VISIBLE)
            showAddRadioDialog()
        }
        findViewById<ImageView>(coders.hub.tamil.fm.radio.R.id.menu_add).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                showAddRadioDialog()
            }
        })
        val recyclerView = findViewById<RecyclerView>(coders.hub.tamil.fm.radio.R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        adapter = SearchAdapter(this,  AppSettings.channelList, this,  AppSettings.listTitle)
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.setLayoutManager(mLayoutManager)
        recyclerView.setAdapter(adapter)
        // Ads are skipped when "remove_ads" is set in prefs or when AppSettings.isAdsRemoved is true.
        if (!prefs!!.getBoolean("remove_ads", false) && !AppSettings.isAdsRemoved) {
            setupAds()
        }
    }

    /**
     * Errors from either ad are ignored, so a failed load simply shows nothing.
     */
    private fun setupAds() {
        interstitialAd = InterstitialAd(this, AppSettings.interstitialAdId)
        interstitialAd!!.setAdListener(object : InterstitialAdListener {
            public override fun onError(ad: Ad, error: AdError) {
            }

            public override fun onAdLoaded(ad: Ad) {
                // The interstitial is shown as soon as it loads, so it can appear over the screen
                // at any point after onCreate.
                interstitialAd!!.show()
            }

            public override fun onAdClicked(ad: Ad) {
            }

            public override fun onInterstitialDisplayed(ad: Ad) {
            }

            public override fun onInterstitialDismissed(ad: Ad) {
            }

            public override fun onLoggingImpression(ad: Ad) {
            }
        })
        interstitialAd!!.loadAd()

        // The banner is added to its frame before loading, but the frame is made visible only in
        // onAdLoaded.
        bannerAd = AdView(this, AppSettings.bannerAdId, AdSize.BANNER_HEIGHT_50)
        findViewById<FrameLayout>(coders.hub.tamil.fm.radio.R.id.adView).addView(bannerAd)
        bannerAd!!.setAdListener(object : AdListener {
            public override fun onError(ad: Ad, error: AdError) {
            }

            public override fun onAdLoaded(ad: Ad) {
                findViewById<FrameLayout>(coders.hub.tamil.fm.radio.R.id.adView).setVisibility(View.VISIBLE)
            }

            public override fun onAdClicked(ad: Ad) {
            }

            public override fun onLoggingImpression(ad: Ad) {
            }
        })
        bannerAd!!.loadAd()
    }

    /**
     * Builds the add-station dialog. The add button validates the fields in order and stops at the
     * first failure with a toast, leaving the dialog open for correction.
     */
    fun showAddRadioDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        var dialog: AlertDialog = builder.create()
        val inflater: LayoutInflater = layoutInflater
        val dialogLayout: View = inflater.inflate(coders.hub.tamil.fm.radio.R.layout.add_custom_alert, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With cancelling off, back presses and outside touches do not close the dialog, so only
        // the cancel and add buttons dismiss it.
        dialog.setCancelable(false)
        dialog.setContentView(coders.hub.tamil.fm.radio.R.layout.add_custom_alert)
        val cancel: Button = dialogLayout.findViewById<Button>(coders.hub.tamil.fm.radio.R.id.cancel)
        val add: Button = dialogLayout.findViewById<Button>(coders.hub.tamil.fm.radio.R.id.add)
        val name: EditText = dialogLayout.findViewById<EditText>(coders.hub.tamil.fm.radio.R.id.radio_name)
        val url: EditText = dialogLayout.findViewById<EditText>(coders.hub.tamil.fm.radio.R.id.radio_url)
        val imageUrl: EditText = dialogLayout.findViewById<EditText>(coders.hub.tamil.fm.radio.R.id.radio_image)
        cancel.setOnClickListener(DismissClickListener(dialog))
        add.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                val nameStr: String = name.getText().toString().trim()
                if (nameStr == "") {
                    Toast.makeText(this@AddCustomActivity, "Please enter radio name", Toast.LENGTH_SHORT)
                            .show()
                    return
                }
                val urlStr: String = url.getText().toString().trim()
                if (urlStr == "") {
                    Toast.makeText(this@AddCustomActivity, "Please enter radio url", Toast.LENGTH_SHORT)
                            .show()
                    return
                }
                // This prefix test accepts both http and https addresses. Something like
                // "radio.example/stream" fails it.
                if (!urlStr.startsWith("http")) {
                    Toast.makeText(this@AddCustomActivity, "Please enter correct radio url", Toast.LENGTH_SHORT)
                            .show()
                    return
                }
                val imageUrlStr: String = imageUrl.getText().toString().trim()
                if ((imageUrlStr != "") && (!imageUrlStr.startsWith("http") || (!imageUrlStr.endsWith(".png") && !imageUrlStr.endsWith(".jpg") && !imageUrlStr.endsWith(".jpeg")))) {
                    Toast.makeText(this@AddCustomActivity, "Please enter correct image url", Toast.LENGTH_SHORT)
                            .show()
                    return
                }
                if (imageUrlStr == "") {
                    // An empty image string makes saveCustomRadio store the bundled my_radio
                    // drawable instead.
                    saveCustomRadio(nameStr, urlStr, imageUrlStr)
                } else {
                    Toast.makeText(this@AddCustomActivity, "Please wait... checking image!", Toast.LENGTH_SHORT)
                            .show()
                    // Ensures the radio is saved only once, by whichever callback fires first
                    val saved: Array<Boolean> = arrayOf(false)
                    Glide.with(this@AddCustomActivity)
                            .load(imageUrlStr)
                            .listener(object : RequestListener<String, GlideDrawable> {
                                // If the image cannot be loaded, the station is still saved, but
                                // with an empty image so it falls back to the bundled drawable.
                                // Returning false leaves the rest of the failure handling to
                                // Glide.
                                public override fun onException(e: Exception?, model: String?, target: com.bumptech.glide.request.target.Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                                    if (!saved[0]) {
                                        saveCustomRadio(nameStr, urlStr, "")
                                        saved[0] = true
                                    }
                                    return false
                                }

                                // Returning false lets Glide put the fetched image into the target
                                // ImageView as usual.
                                public override fun onResourceReady(resource: GlideDrawable?, model: String?, target: com.bumptech.glide.request.target.Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                                    if (!saved[0]) {
                                        saveCustomRadio(nameStr, urlStr, imageUrlStr)
                                        saved[0] = true
                                    }
                                    return false
                                }
                            })
                            .into(findViewById<ImageView>(coders.hub.tamil.fm.radio.R.id.imageView))
                }
                // Runs right after the Glide request starts, so the dialog closes before the image
                // check finishes and the save happens later in a callback.
                dialog.dismiss()
            }
        })
        dialog.setView(dialogLayout)
        dialog.show()
    }


    /**
     * Reads the stored array, appends one station and writes the whole array back. If nothing is
     * stored yet, the default is an empty array's text, so the first save starts a fresh list.
     */
    private fun saveCustomRadio(name: String?, url: String?, image: String?) {
        val emptyArray: JSONArray = JSONArray()
        val stored: String? = prefs!!.getString(AppSettings.customRadiosKey, emptyArray.toString())
        // A stored value that is not valid JSON array text makes this constructor throw a
        // JSONException.
        val customRadios: JSONArray = JSONArray(stored)
        val newRadio: JSONObject = JSONObject()
        // Every custom station gets the same ch_id value of 1.
        newRadio.put("ch_id", 1)
        // Only an empty string selects the bundled drawable; any other value, null included, goes
        // to put as given.
        if (image == "") {
            newRadio.put("ch_image", getDrawableUri(coders.hub.tamil.fm.radio.R.drawable.my_radio))
        } else {
            newRadio.put("ch_image", image)
        }
        newRadio.put("ch_name", name)
        newRadio.put("ch_url", url)
        customRadios.put(newRadio)
        // apply() writes in the background; AppSettings.channelList is set directly so other
        // screens see the new list at once.
        prefs!!.edit().putString(AppSettings.customRadiosKey, customRadios.toString()).apply()
        AppSettings.channelList = customRadios
        // The adapter and AppSettings get the same array instance that was just written to
        // preferences.
        adapter!!.updateSongs(customRadios)
        // These two lines reverse the empty-state layout from onCreate, so they matter after the
        // first station is added.
        findViewById<RecyclerView>(coders.hub.tamil.fm.radio.R.id.recyclerView).setVisibility(View.VISIBLE)
        findViewById<TextView>(coders.hub.tamil.fm.radio.R.id.no_custom_radio).setVisibility(View.GONE)
        Toast.makeText(this, "Radio added successfully.", Toast.LENGTH_SHORT)
                .show()
    }

    private fun getDrawableUri(drawableId: Int): String {
        val imageUri: String = Uri.parse("android.resource://" + getPackageName() + "/" + drawableId).toString()
        return imageUri
    }

    /**
     * Required by ChannelClickListener. It starts MediaPlayerService with an Intent that carries
     * no extras.
     */
    override fun startPlaybackService() {
        startService(Intent(this, MediaPlayerService::class.java))
    }

    /**
     * The slide animation is set after the activity finishes so that it applies to the closing
     * transition.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(coders.hub.tamil.fm.radio.R.anim.slide_in_top_fade, coders.hub.tamil.fm.radio.R.anim.slide_out_bottom_fade)
    }

    /**
     * Releases both ad objects when they were created.
     */
    public override fun onDestroy() {
        super.onDestroy()
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
        if (bannerAd != null) {
            bannerAd!!.destroy()
        }
    }

    /**
     * Takes the dialog as a constructor parameter because the listener is created before the
     * dialog is shown.
     */
    private class DismissClickListener(private val dialog: AlertDialog) : View.OnClickListener {
        public override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow takes the same path as the back key, with the same exit
        // animation. The call then still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
