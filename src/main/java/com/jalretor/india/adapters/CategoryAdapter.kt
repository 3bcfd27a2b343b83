/*
 * Lists category names and, when a row is tapped, opens ShowAllActivity for that category. The
 * category's stations and title are not sent as intent extras. They are written to the shared
 * AppSettings fields first, the drawer is closed through CloseDrawerListener, and then the
 * activity starts with a slide animation. The click handler casts the context to Activity, so the
 * adapter must be built with an Activity.
 */
package com.jalretor.india.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coders.hub.tamil.fm.radio.R
import com.jalretor.india.ShowAllActivity
import com.jalretor.india.listeners.CloseDrawerListener
import com.jalretor.india.models.Category
import com.jalretor.india.player.AppSettings
import java.util.ArrayList

class CategoryAdapter(private val context: Context, private val categories: ArrayList<Category>?, private val closeDrawerCallback: CloseDrawerListener) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is never called and its !! on
        // categories is never reached.
        return if (categories != null) categories.size else 0
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.genres_list_items, null)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val name = categories!![position].name
        holder.titleView.text = name
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ShowAllActivity::class.java)
            // The index is read from adapterPosition when the tap happens, not from the bound
            // position, so the tap resolves against the row's current place in the list. A
            // category with null stations or a null name throws here.
            val stationArray = categories[holder.adapterPosition].stations
            AppSettings.channelList = stationArray!!
            AppSettings.listTitle = categories[holder.adapterPosition].name!!
            // The drawer is closed before the new activity is started.
            closeDrawerCallback.close()
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.slide_in_bottom_fade, R.anim.slide_out_top_fade)
        }
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView

        init {
            // The title view is looked up once when the holder is created and then reused on every
            // bind.
            titleView = itemView.findViewById<View>(R.id.textView) as TextView
        }
    }
}
