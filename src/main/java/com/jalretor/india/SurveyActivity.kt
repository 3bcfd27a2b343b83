/*
 * Lists surveys in a RecyclerView, loading them when the screen opens and again on each
 * swipe-to-refresh. onCreate builds surveyManager once from the survey_key string with
 * g.FULL_SCREEN, looks up the views, then calls loadSurveys. loadSurveys passes surveyManager a
 * callback that either fills the list through a SurveyAdapter or shows the empty view and a toast.
 */
package com.jalretor.india

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.markelytics.surveysdk.a_2
import com.markelytics.surveysdk.d_2
import com.markelytics.surveysdk.e_2
import com.markelytics.surveysdk.g
import com.jalretor.india.adapters.SurveyAdapter
import coders.hub.tamil.fm.radio.R

class SurveyActivity : AppCompatActivity() {

    /**
     * All fields are nullable but set in onCreate and then used with !!, so loadSurveys must not
     * run before onCreate assigns them.
     */
    private var progressBar: ProgressBar? = null
    private var emptyView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SurveyAdapter? = null
    private var swipeLayout: SwipeRefreshLayout? = null
    private var surveyManager: e_2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setTitle(getString(R.string.survey_list))
        }
        // Must be built before the first loadSurveys call, which dereferences surveyManager.
        surveyManager = e_2.a_2(this, getString(R.string.survey_key))
            .a(g.FULL_SCREEN).a()
        progressBar = findViewById<View>(R.id.progress) as ProgressBar
        emptyView = findViewById<View>(R.id.imageView_empty) as TextView
        recyclerView = findViewById<View>(R.id.recycle_view) as RecyclerView

        swipeLayout = findViewById<View>(R.id.swipeLayout) as SwipeRefreshLayout
        swipeLayout!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadSurveys()
                // Stops the swipe spinner immediately, before results arrive; the progress bar
                // marks loading instead.
                swipeLayout!!.setRefreshing(false)
            }
        })
        loadSurveys()
    }

    // Fetches the available surveys and lists them, or shows the empty state
    private fun loadSurveys() {
        progressBar!!.visibility = View.VISIBLE
        // The result list arrives through this callback, which hides the progress bar. An empty
        // list shows the empty view and a toast instead of the list; a filled one hides it again.
        surveyManager!!.a(object : a_2<List<d_2>>() {

            override fun a(result: List<d_2>) {
                progressBar!!.visibility = View.GONE
                // Prints the whole result list to standard output on each load.
                println(result.toString())
                if (!result.isEmpty()) {
                    emptyView!!.visibility = View.GONE
                    val layoutManager = LinearLayoutManager(this@SurveyActivity)

                    recyclerView!!.setHasFixedSize(true)
                    recyclerView!!.layoutManager = layoutManager

                    // A new adapter replaces any earlier one each time a non-empty list arrives.
                    adapter = SurveyAdapter(result, this@SurveyActivity)
                    recyclerView!!.adapter = adapter
                } else {
                    // This branch leaves the RecyclerView's adapter untouched, so a list from an
                    // earlier load stays attached.
                    emptyView!!.visibility = View.VISIBLE
                    Toast.makeText(this@SurveyActivity, "No survey available right now. Try Later!", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Returns true for the home button after going back, and the superclass result for any other
     * item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_top_fade, R.anim.slide_out_bottom_fade)
    }
}
