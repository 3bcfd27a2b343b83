/*
 * Shows station cards from a JSONArray, each with a name and a remote image. Tapping a card stores
 * the whole array and the tapped index in AppSettings. It then starts the playback service through
 * ChannelClickListener and opens RadioStationActivity with a slide animation, passing nothing as
 * intent extras. SectionAdapter uses these cards for its horizontal rows. The context must be an
 * Activity because the click handler casts it.
 */
package com.jalretor.india.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coders.hub.tamil.fm.radio.R
import com.bumptech.glide.Glide
import com.jalretor.india.RadioStationActivity
import com.jalretor.india.listeners.ChannelClickListener
import com.jalretor.india.player.AppSettings
import org.json.JSONArray
import org.json.JSONException

class StationAdapter(
    private val context: Context,
    private val stations: JSONArray?,
    private val serviceStarter: ChannelClickListener
) : RecyclerView.Adapter<StationAdapter.StationViewHolder>() {

    override fun getItemCount(): Int {
        // A null array gives zero cards, so the !! uses below are never reached in that case.
        return stations?.length() ?: 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): StationViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.main_list_single_card, null)
        return StationViewHolder(view)
    }

    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {

        try {
            // If the entry lacks "ch_name" or "ch_image", JSONException is caught and logged, and
            // the click listener is still attached.
            val jsonObject = stations!!.getJSONObject(position)
            holder.nameView.text = jsonObject.getString("ch_name")
            // The image address is "ch_image" formatted into AppSettings.imageUrlFormat.
            Glide.with(context.applicationContext).load(String.format(AppSettings.imageUrlFormat, jsonObject.getString("ch_image"))).placeholder(
                R.drawable.fallback).error(R.drawable.fallback).into(holder.imageView)
        } catch (e: JSONException) {
            e.printStackTrace()
        }


        holder.itemView.setOnClickListener {
            val intent = Intent(context, RadioStationActivity::class.java)
            AppSettings.channelList = stations!!
            // The tapped index comes from adapterPosition when the click happens, so it matches
            // the card's current place in the array.
            AppSettings.selectedIndex = holder.adapterPosition
            // Playback is started before the activity opens.
            serviceStarter.startPlaybackService()
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
        }
    }

    inner class StationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView
        val imageView: ImageView

        init {
            // The name and image views are found once when the holder is created.
            nameView = itemView.findViewById<View>(R.id.tvTitle) as TextView
            imageView = itemView.findViewById<View>(R.id.itemImage) as ImageView
        }
    }
}
