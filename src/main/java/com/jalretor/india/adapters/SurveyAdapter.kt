/*
 * Adapter that shows each survey item in a row with its title, its reward as "N points" and its
 * length as "N min". A tap on a row fires an ACTION_VIEW intent for the item's link, so whatever
 * app handles that URI opens it.
 */
package com.jalretor.india.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coders.hub.tamil.fm.radio.R
import com.markelytics.surveysdk.d_2

/**
 * Lists the available surveys; a tap opens the survey's link in another app.
 */
class SurveyAdapter(private val surveys: List<d_2>, private val context: Context) : RecyclerView.Adapter<SurveyAdapter.SurveyViewHolder>() {

    override fun getItemCount(): Int {
        return surveys.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SurveyViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.survey_list_item, viewGroup, false)
        return SurveyViewHolder(view)
    }

    override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
        val survey = surveys[position]
        holder.titleView.text = survey.title
        // For example, a reward of 50 shows as "50 points".
        holder.rewardView.text = "${survey.rewardPoints} points"
        holder.lengthView.text = "${survey.lengthMinutes} min"
        holder.itemView.setOnClickListener {
            // Reads the item at the holder's position when the tap happens, not the position bound
            // earlier, so a row that has moved opens its own link.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(surveys[holder.adapterPosition].link)))
        }
    }

    /**
     * Looks up the three text views once per inflated row, so binding only sets text.
     */
    inner class SurveyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView
        val rewardView: TextView
        val lengthView: TextView

        init {
            titleView = itemView.findViewById<View>(R.id.survey_title) as TextView
            rewardView = itemView.findViewById<View>(R.id.survey_reward) as TextView
            lengthView = itemView.findViewById<View>(R.id.survey_length) as TextView
        }
    }
}
