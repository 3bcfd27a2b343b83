/*
 * Shows channels from a JSONArray, each with its name, the fixed categoryName as subtitle and a
 * remote image. A tap opens VideoActivity or RadioStationActivity. The full array and the tapped
 * index are passed only through AppSettings, since the intents carry no extras. When the context
 * is AddCustomActivity, each row also shows share and delete buttons. Deleting rebuilds the array
 * without that entry, points both the adapter and AppSettings.channelList at the new array, and
 * saves it to shared preferences. updateSongs swaps in a whole new array from outside.
 */
package com.jalretor.india.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coders.hub.tamil.fm.radio.R
import com.bumptech.glide.Glide
import com.jalretor.india.AddCustomActivity
import com.jalretor.india.RadioStationActivity
import com.jalretor.india.VideoActivity
import com.jalretor.india.listeners.ChannelClickListener
import com.jalretor.india.player.AppSettings
import org.json.JSONArray
import org.json.JSONException

class SearchAdapter(
    private val context: Context,
    private var songs: JSONArray?,
    private val serviceStarter: ChannelClickListener,
    private val categoryName: String
) : RecyclerView.Adapter<SearchAdapter.SearchViewHolder>() {

    override fun getItemCount(): Int {
        return if (songs != null) songs!!.length() else 0
    }

    /**
     * Replaces the array and redraws every row, with no per-item change notifications.
     */
    fun updateSongs(jsonArray: JSONArray) {
        songs = jsonArray
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.search_list_items, null)
        return SearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        try {
            // A missing "ch_name" or "ch_image" key throws JSONException. It is caught and logged,
            // so binding still goes on to attach the click listeners below.
            val jsonObject = songs!!.getJSONObject(position)
            holder.titleView.text = jsonObject.getString("ch_name")
            holder.subtitleView.text = categoryName
            // The image address is "ch_image" formatted into AppSettings.imageUrlFormat. Loading
            // with the application context ties the Glide request to the application rather than
            // the activity. The fallback drawable shows while loading and on error.
            Glide.with(context.applicationContext).load(String.format(AppSettings.imageUrlFormat, jsonObject.getString("ch_image")))
                .placeholder(R.drawable.fallback)
                .error(R.drawable.fallback)
                .into(holder.imageView)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        holder.itemView.setOnClickListener {
            // Entries of this category open in the video player instead of the radio player
            if (categoryName == AppSettings.videoCategoryName) {
                val intent = Intent(context, VideoActivity::class.java)
                // adapterPosition is read at tap time, so the index stored matches the row's
                // current place in the array.
                AppSettings.channelList = songs!!
                AppSettings.selectedIndex = holder.adapterPosition
                context.startActivity(intent)
            } else {
                val intent = Intent(context, RadioStationActivity::class.java)
                AppSettings.channelList = songs!!
                AppSettings.selectedIndex = holder.adapterPosition
                // Only the radio branch starts the playback service through the listener, and it
                // does so before opening the activity.
                serviceStarter.startPlaybackService()
                context.startActivity(intent)
            }
            (context as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
        }

        // Share and delete are shown only inside AddCustomActivity. In every other host the
        // layout's default visibility for that group stays unchanged.
        if (context is AddCustomActivity) {
            holder.shareDeleteLayout.visibility = View.VISIBLE
            holder.deleteButton.setOnClickListener {
                // The position is read when the button is pressed, so the current row is deleted
                // even after earlier deletions have shifted indexes.
                deleteSong(holder.adapterPosition)
            }
            holder.shareButton.setOnClickListener {
                shareSong(holder.adapterPosition)
            }
        }
    }

    private fun shareSong(position: Int) {
        val song = songs!!.getJSONObject(position)
        var share =
            "Radio Name: " + song.getString("ch_name") + "\nRadio Url: " + song.getString("ch_url")
        val image = song.getString("ch_image")
        if (image.contains("http"))
            share += "\nRadio Image: " + song.getString("ch_image")
        share += "\n\nShared via - " + AppSettings.playStoreUrl
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, share)
        // The send intent is wrapped in a chooser titled with the share_via string.
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)))
    }

    // Rebuilds the list without the given entry and stores it in the preferences
    private fun deleteSong(position: Int) {

        // Every entry except the one at position is copied into a new array. For example, length 3
        // and position 1 keep entries 0 and 2. A position of -1 matches no index, so all entries
        // are kept.
        val length = songs!!.length()
        val remaining = JSONArray()
        for (i in 0 until length) {
            if (i != position) {
                remaining.put(songs!!.getJSONObject(i))
            }
        }
        // The shared channel list is pointed at the shortened array as well, so it matches what
        // the adapter shows.
        AppSettings.channelList = remaining
        songs = remaining
        this.notifyDataSetChanged()
        val sharedPref = context.getSharedPreferences(AppSettings.fmRadioTag, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // Saved as a JSON string under AppSettings.customRadiosKey in the AppSettings.fmRadioTag
        // preferences; apply writes in the background.
        editor.putString(AppSettings.customRadiosKey, remaining.toString())
        editor.apply()
    }

    inner class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These views are looked up once per holder. The share and delete views are only wired up
         * when the host is AddCustomActivity.
         */
        val titleView: TextView
        val subtitleView: TextView
        val imageView: ImageView
        val shareDeleteLayout: LinearLayout
        val shareButton: ImageView
        val deleteButton: ImageView

        init {
            titleView = itemView.findViewById<View>(R.id.tv_song_name) as TextView
            subtitleView = itemView.findViewById<View>(R.id.tv_song_subtext) as TextView
            imageView = itemView.findViewById<View>(R.id.iv_song_image) as ImageView
            shareDeleteLayout = itemView.findViewById<View>(R.id.share_delete) as LinearLayout
            shareButton = itemView.findViewById<View>(R.id.share) as ImageView
            deleteButton = itemView.findViewById<View>(R.id.delete) as ImageView
        }
    }
}
