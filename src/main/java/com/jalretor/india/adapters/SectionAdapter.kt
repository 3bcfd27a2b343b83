/*
 * Builds one row per category, each with a title, a horizontal inner list of the category's
 * stations, and a More button. Each bind creates a fresh StationAdapter and a horizontal
 * LinearLayoutManager for the inner RecyclerView. Station taps are handled there and use the
 * shared ChannelClickListener. More writes the category's stations and name into AppSettings and
 * opens ShowAllActivity with a slide animation. The context is cast to Activity, so the adapter
 * must be created with an Activity.
 */
package com.jalretor.india.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coders.hub.tamil.fm.radio.R
import com.jalretor.india.ShowAllActivity
import com.jalretor.india.listeners.ChannelClickListener
import com.jalretor.india.models.Category
import com.jalretor.india.player.AppSettings
import java.util.ArrayList

class SectionAdapter(private val context: Context, private val categories: ArrayList<Category>?, private val serviceStarter: ChannelClickListener) : RecyclerView.Adapter<SectionAdapter.SectionViewHolder>() {

    override fun getItemCount(): Int {
        // A null list gives zero rows, so the !! in onBindViewHolder is never reached.
        return if (categories != null) categories.size else 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SectionViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.main_list_item, null)
        return SectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {


        val categoryName = categories!![position].name
        val stations = categories!![position].stations
        holder.titleView.text = categoryName
        // A new inner adapter is built on every bind, so a recycled row always shows the stations
        // of the category it now holds. Null stations are passed through, and StationAdapter
        // counts them as zero cards.
        val stationAdapter = StationAdapter(context, stations, serviceStarter)
        holder.rowRecyclerView.setHasFixedSize(true)
        // The inner list scrolls horizontally, while the outer list holds one such row per
        // category.
        holder.rowRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        holder.rowRecyclerView.adapter = stationAdapter
        // Turning off nested scrolling keeps the inner horizontal list from joining its parent's
        // nested scrolling.
        holder.rowRecyclerView.isNestedScrollingEnabled = false

        holder.moreButton.setOnClickListener {
            val intent = Intent(context, ShowAllActivity::class.java)
            // The category is taken from adapterPosition at tap time. Unlike the inner list, More
            // needs non-null stations and a non-null name, or !! throws.
            val stationArray = categories!![holder.adapterPosition].stations
            AppSettings.channelList = stationArray!!
            AppSettings.listTitle = categories!![holder.adapterPosition].name!!
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
        }
    }

    inner class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val titleView: TextView
        val rowRecyclerView: RecyclerView
        val moreButton: TextView

        init {
            // The title, inner list and More button are looked up once per holder and reused
            // across binds.
            titleView = itemView.findViewById<View>(R.id.itemTitle) as TextView
            rowRecyclerView = itemView.findViewById<View>(R.id.recycler_view_list) as RecyclerView
            moreButton = itemView.findViewById<View>(R.id.btnMore) as TextView
        }
    }
}
