/*
 * Lists videos from a JSONArray of YouTube search-style entries, reading id.videoId, id.kind,
 * snippet.title and snippet.publishedAt. addVideos appends later pages to that same array, keeping
 * only entries whose id.kind is "youtube#video", then redraws the list. Each bind fills one row
 * with the decoded title, a thumbnail and a formatted publish date. A tap opens PlayVideoActivity
 * with the chosen id, title and index, plus a trimmed copy of the whole list.
 */
package com.jalretor.india.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coders.hub.tamil.fm.radio.R

import com.bumptech.glide.Glide
import com.jalretor.india.PlayVideoActivity
import com.jalretor.india.player.AppSettings

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

class VideoAdapter(
    private val context: Context,
    private var videos: JSONArray
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return videos.length()
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.video_items, parent, false)
        return VideoViewHolder(itemView)
    }

    override fun onBindViewHolder(item: RecyclerView.ViewHolder, index: Int) {
        // A missing key or a parse failure is caught and logged. Fields set before the failure
        // keep their new values, and later ones keep what the recycled view last showed. For
        // example, a bad date still leaves the title, thumbnail and click listener set.
        try {
            val video = videos.getJSONObject(index)

            val videoID = video.getJSONObject("id").getString("videoId")

            val snippet = video.getJSONObject("snippet")

            var title = snippet.getString("title")

            // Decodes HTML entities in titles, e.g. "&amp;" becomes "&". The flag form needs API
            // 24 (N) or later.
            title = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString()
            } else {
                Html.fromHtml(title).toString()
            }

            val titleView = item.itemView.findViewById<TextView>(R.id.video_title)
            titleView.text = title

            // The video id is substituted into AppSettings.thumbnailUrlFormat.
            Glide.with(context)
                .load(java.lang.String.format(AppSettings.thumbnailUrlFormat, videoID))
                .into(item.itemView.findViewById<ImageView>(R.id.video_image))

            item.itemView.setOnClickListener(View.OnClickListener {
                val i = Intent(context, PlayVideoActivity::class.java)
                i.putExtra("yt_id", videoID)
                i.putExtra("yt_title", title)
                // index is the bound position captured by this listener, not one read at click
                // time.
                i.putExtra("yt_index", index)
                // Sends the list plus the index, with only what PlayVideoActivity reads of each
                // video (its id and title), so the intent stays small as pages are appended.
                val list = JSONArray()
                for (n in 0 until videos.length()) {
                    val v = videos.getJSONObject(n)
                    list.put(JSONObject().put("id", v.opt("id")).put("snippet", JSONObject().put("title", v.optJSONObject("snippet")?.opt("title"))))
                }
                i.putExtra("yt_json", list.toString())
                context.startActivity(i)
            })

            val publishedAt = snippet.getString("publishedAt")

            // Turns the "T"-separated form with a ".000Z" suffix into "yyyy-MM-dd HH:mm:ss". Both
            // formats use the device time zone, so the clock time shown is the UTC value as
            // written, not converted.
            val p = publishedAt.replace("T", " ").replace(".000Z", "")
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

            // Gives the full English month name, a two-digit day, the year and a 12-hour time with
            // AM/PM, fixed to English by Locale.US.
            val outputFormat = SimpleDateFormat("MMMM dd, yyyy : hh:mm a", Locale.US)

            val date = inputFormat.parse(p)
            val output = outputFormat.format(date)

            val videoDateView = item.itemView.findViewById<TextView>(R.id.video_date)
            videoDateView.text = "Published at $output"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every row is redrawn although entries are only appended. The annotation silences the lint
     * warning about this call.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addVideos(videos: JSONArray) {
        try {
            val length = videos.length()
            var video: JSONObject
            for (i in 0 until length) {
                video = videos.getJSONObject(i)
                // An entry without id.kind throws and ends the loop. Entries already appended
                // stay, and notifyDataSetChanged still runs.
                val kind = video.getJSONObject("id").getString("kind")
                if (kind == "youtube#video") {
                    this.videos.put(video)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        notifyDataSetChanged()
    }
}
