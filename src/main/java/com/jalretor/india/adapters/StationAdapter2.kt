/*
 * Shows a RecyclerView list whose elements are either NativeAd objects, drawn with the ad layout,
 * or anything else, drawn as a station card. getItemViewType picks the layout from each element's
 * runtime type, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it:
 * JSONObject entries supply a name and an image, and NativeAd entries go through populateNativeAd.
 * Tapping a card stores its position in AppSettings.selectedIndex, asks the ChannelClickListener
 * to start playback and then opens RadioStationActivity.
 */
package com.jalretor.india.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import coders.hub.tamil.fm.radio.R

import com.bumptech.glide.Glide
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.jalretor.india.RadioStationActivity
import com.jalretor.india.listeners.ChannelClickListener
import com.jalretor.india.player.AppSettings

import org.json.JSONException
import org.json.JSONObject

// RecyclerView adapter showing station cards mixed with native ads
class StationAdapter2(
    mContext: Context,
    mRecyclerViewItems: ArrayList<Any>,
    private val startServiceInterface: ChannelClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The caller's list itself, not a copy. Card rows expect JSONObject elements; any other non-ad
     * element still gets a clickable card, but with no text or image.
     */
    private var items: ArrayList<Any>
    private val context: Context
    /**
     * View type codes returned by getItemViewType. Any type other than cardViewType gets the ad
     * holder.
     */
    private val cardViewType = 0
    private val adViewType = 1


    init {
        items = mRecyclerViewItems
        context = mContext
    }

    // Get the size of dataSet
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * For example, [JSONObject, NativeAd, JSONObject] gives the types 0, 1, 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is NativeAd -> adViewType
            else -> cardViewType
        }
    }

    // Create new view for list element
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == cardViewType) {

            // Inflated with a null parent, so the layout params declared on the XML root are not
            // applied.
            val view: View = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.main_list_single_card,
                null
            )
            StationViewHolder(view)
        } else {
            val context = viewGroup.context
            val layoutView = LayoutInflater.from(context)
                .inflate(R.layout.item_facebook_ads, null)
            AdViewHolder(layoutView)
        }
    }

    // Create ViewHolder to hold the card layout elements
    inner class StationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView
        val imageView: ImageView

        init {
            titleView = view.findViewById(R.id.tvTitle)
            imageView = view.findViewById(R.id.itemImage)
        }
    }


    // Bind data to ViewHolder elements
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is checked before the cast, so each holder is cast only to the class created
        // for that type.
        if (getItemViewType(position) == cardViewType) {
            val item = items[position]
            val vh = holder as StationViewHolder
            if (item is JSONObject) {
                try {
                    // getString throws JSONException when "ch_name" or "ch_image" is missing,
                    // which also skips the image load. The click listener below is still set.
                    holder.titleView.setText(item.getString("ch_name"))
                    // The "ch_image" value is substituted into AppSettings.imageUrlFormat. The
                    // fallback drawable shows while the image loads and when it fails.
                    Glide.with(context.getApplicationContext())
                        .load(java.lang.String.format(AppSettings.imageUrlFormat, item.getString("ch_image")))
                        .placeholder(R.drawable.fallback)
                        .error(R.drawable.fallback)
                        .into(holder.imageView)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            holder.itemView.setOnClickListener(View.OnClickListener {
                val i = Intent(context, RadioStationActivity::class.java)
                // adapterPosition is read at click time rather than captured at bind time. It
                // counts ad rows too, so it is an index into the mixed list, not into stations
                // only.
                AppSettings.selectedIndex = (holder as StationViewHolder).adapterPosition
                startServiceInterface.startPlaybackService()
                // Playback is requested before the activity starts. The cast on the next line
                // needs the adapter to have been built with an Activity context.
                context.startActivity(i)
                (context as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
            })
        } else {
            val item = items[position]
            if (item is NativeAd) {
                val vh = holder as AdViewHolder
                val ad = item
                val layout: View = holder.itemView
                // The same NativeAd is bound again each time its row scrolls back into view, so
                // populateNativeAd must handle repeated calls on one layout.
                populateNativeAd(ad, layout)
            }
        }
    }
    inner class AdViewHolder(view: View): RecyclerView.ViewHolder(view)

    private fun populateNativeAd(nativeAd: NativeAd, view: View) {
        /**
         * Drops any earlier registration of this ad before it is registered again by
         * registerViewForInteraction at the end.
         */
        nativeAd.unregisterView()

        // Add the Ad view into the ad container.
        val nativeAdLayout = view.findViewById<NativeAdLayout>(R.id.native_ad_container)
        val inflater = LayoutInflater.from(context)
        // Inflate the Ad view.
        val adLayout = inflater.inflate(
            R.layout.item_ad_unified_full,
            nativeAdLayout,
            false
        ) as CardView
        /**
         * Inflated with attachToRoot false and added here. The card of a previous bind is removed
         * first, so the container holds one card.
         */
        nativeAdLayout.removeAllViews()
        nativeAdLayout.addView(adLayout)

        // Add the AdOptionsView
        val adChoicesContainer = view.findViewById<LinearLayout>(R.id.ad_choices_container)
        /**
         * The options view is built against the ad container. Its holder is cleared first, so a
         * repeated bind leaves a single options view.
         */
        val adOptionsView = AdOptionsView(context, nativeAd, nativeAdLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)


        // Create native UI using the ad metadata.
        val nativeAdIcon = adLayout.findViewById<AdIconView>(R.id.native_ad_icon)
        val nativeAdTitle = adLayout.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdMedia = adLayout.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdSocialContext = adLayout.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adLayout.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adLayout.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adLayout.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext
        /**
         * INVISIBLE rather than GONE keeps the button's space, so the card layout does not shift
         * between ads.
         */
        nativeAdCallToAction.visibility =
            if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        // Only the title and the call to action are clickable.
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        /**
         * Ties the media view, icon view and the two clickable views to this ad inside the freshly
         * added card.
         */
        nativeAd.registerViewForInteraction(
            adLayout,
            nativeAdMedia,
            nativeAdIcon,
            clickableViews
        )
    }
}
