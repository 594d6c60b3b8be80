/*
 * Shows a list of individual journey trips, each row holding a date, start and end times, driver
 * details and a minimap image. When a trip has no imageURL yet, its row starts a form POST to the
 * mini-journeys endpoint: loadJourneys builds the fields, CallNetwork sends them asynchronously,
 * and PassResponse turns the reply into a processed journey and an image URL stored back on that
 * trip. PassResponse then posts notifyDataSetChanged to the UI thread, so the next bind of that
 * row takes the image branch and loads the URL with Picasso. The params map is shared and rebuilt
 * for each request.
 */
package com.ixlavio.kinesis.views.adapters

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.MapHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.java.gsontypes.IntTypeAdapter
import com.ixlavio.kinesis.java.gsontypes.LongTypeAdapter
import com.ixlavio.kinesis.java.gsontypes.StringTypeAdapter
import com.ixlavio.kinesis.models.journeyhistorys.IndividualJourneyTrip
import com.squareup.picasso.Picasso
import com.willowrod.kotlinplayground.Communications.OKHTTPInstance

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.TimeZone

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class SelectJourneyMapAdapter(private val mActivity: Activity, values: MutableList<IndividualJourneyTrip>)
    : ArrayAdapter<IndividualJourneyTrip>(mActivity, R.layout.list_select_individual_journey_map, values) {

    /**
     * thisPosition records which list position the row was last bound to.
     */
    class ViewHolder {
        var thisPosition: Int = 0
        var eventDate: TextView? = null
        var eventSTime: TextView? = null
        var eventFTime: TextView? = null
        var eventDetail: TextView? = null
        var cannotDisplay: TextView? = null
        var eventMinimap: ImageView? = null
    }

    val gson = GsonBuilder()
            .registerTypeAdapter(Int::class.javaObjectType, IntTypeAdapter())
            .registerTypeAdapter(String::class.java, StringTypeAdapter())
            .registerTypeAdapter(Long::class.java, LongTypeAdapter())
            .setPrettyPrinting().create()
    /**
     * Shared by every loadJourneys call; each call clears it and encodes it into a body before the
     * asynchronous send, so the next rebuild does not touch a request already queued.
     */
    protected val params = HashMap<String, String>()
    /**
     * Read once when the adapter is built and sent as the Authorization header on every request.
     */
    val token = URLConstructor.constructor.validToken()
    val maphelper = MapHelper.instance
    val client = OKHTTPInstance
    val settings = SettingHelper.getInstance()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cView = convertView
        if (cView == null) {
            val mInflator = mActivity.layoutInflater
            cView = mInflator.inflate(R.layout.list_select_individual_journey_map, null)
            val holder = ViewHolder()
            holder.eventDetail = cView.findViewById<View>(R.id.journey_map_vehicle_details) as TextView
            holder.eventDate = cView.findViewById<View>(R.id.journey_map_journeydate) as TextView
            holder.eventSTime = cView.findViewById<View>(R.id.journey_map_journeystarttime) as TextView
            holder.eventFTime = cView.findViewById<View>(R.id.journey_map_journeyendtime) as TextView
            holder.cannotDisplay = cView.findViewById<View>(R.id.journey_map_unavailable) as TextView
            holder.eventMinimap = cView.findViewById<View>(R.id.journey_map_minimap) as ImageView
            holder.eventDate?.fsShow()
            holder.eventSTime?.fsShow()
            holder.eventFTime?.fsShow()
            // The minimap is three quarters of the screen width with a 2:1 ratio; for example, a
            // 1080 px wide screen gives 810 x 405.
            val minimapWidth = (DisplayHelper.getInstance().screenWidth * 0.75f).toInt()
            val minimapHeight = minimapWidth / 2
            val params = LinearLayout.LayoutParams(minimapWidth,
                    minimapHeight)
            holder.eventMinimap?.layoutParams = params
            cView.tag = holder
        }
        val theTripToShow = getItem(position)!!
        val holder = cView!!.tag as ViewHolder
        // date_start_utc is read as UTC and shown in the device's zone; if parsing fails, the date
        // text is cleared.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        try {
            val newDate = sdf.parse(theTripToShow.date_start_utc)
            // The display pattern is the app's dateformat string resource with "/yy" appended.
            val sdf2 = SimpleDateFormat(mActivity.resources.getString(R.string.dateformat) + "/yy")
            sdf2.timeZone = TimeZone.getDefault()
            holder.eventDate?.text = sdf2.format(newDate)
        } catch (e: Exception) {
            holder.eventDate?.text = ""
        }
        holder.thisPosition = position
        holder.eventDetail?.text = (JourneyHistoryHelper.getInstance().getDriverDetails())
        holder.eventSTime?.text = theTripToShow.display_start_time
        holder.eventFTime?.text = theTripToShow.display_end_time
        // Both views are hidden first, so a recycled row starts from a known state. A non-blank
        // URL of 15 characters or fewer that is not "Unknown" leaves both hidden.
        holder.cannotDisplay?.visibility = View.GONE
        holder.eventMinimap?.visibility = View.GONE

        // Image available
        if (theTripToShow.imageURL != null && !theTripToShow.imageURL.isNullOrBlank()) {
            // Real image loaded.
            if (theTripToShow.imageURL!!.length > 15) {
                holder.cannotDisplay?.visibility = View.GONE
                holder.eventMinimap?.visibility = View.VISIBLE
                Picasso.with(mActivity.baseContext)
                        .load(theTripToShow.imageURL)
                        .into(holder.eventMinimap)
                // Unknown image
            } else if (theTripToShow.imageURL.equals("Unknown", ignoreCase = true)) {
                // Show the "unavailable" notice instead of the map
                holder.cannotDisplay?.visibility = View.VISIBLE
                holder.eventMinimap?.visibility = View.GONE
            }
        } else {
            // Show an image blank
            holder.cannotDisplay?.visibility = View.GONE
            holder.eventMinimap?.visibility = View.VISIBLE
            // A recycled row drops the previous trip's map and any load still on its way.
            Picasso.with(mActivity.baseContext).cancelRequest(holder.eventMinimap!!)
            holder.eventMinimap?.setImageDrawable(null)
            // Start a loader for this trip
            loadJourneys(theTripToShow, position)
        }
        return cView!!
    }

    /**
     * Fills the shared params with the customer, the helper's current search key and ID, this
     * trip's UTC window, the distance unit and the device time zone, then hands the encoded body
     * to CallNetwork.
     */
    private fun loadJourneys(theTripToShow: IndividualJourneyTrip, position: Int) {
        this.params.clear()
        val jmHelper = JourneyHistoryHelper.getInstance()
        params["customer"] = settings.readString(SettingsConstants.SettingsKeys.Customer_ID)
        // The field name comes from the helper's search type, so the key changes with the current
        // search.
        params[jmHelper.GetSearchType()] = jmHelper.GetSelectedID()
        params["search_by_type"] = jmHelper.GetSearchByType()
        params["date_start_utc"] = theTripToShow.date_start_utc
        params["date_end_utc"] = theTripToShow.date_end_utc
        params["distance_unit"] = settings.readString(SettingsConstants.SettingsKeys.Distance_Unit)
        params["journey_playback"] = "true"
        params["user_timezone"] = TimeZone.getDefault().id
        try {
            val body = getPostDataString(this.params)
            CallNetwork(URLConstructor.constructor.miniJourneys, body, position)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    /**
     * Logs the URL and body, then queues the POST on the OkHttp client; the callback runs off the
     * UI thread.
     */
    private fun CallNetwork(url: String, body: String, position: Int) {
        LoggingService.getSharedService().LogNetwork("(Adapter) POST: $url")
        LoggingService.getSharedService().LogNetwork("(Adapter) POST: $body")
        val request = Request.Builder()
                .url(url)
                .addHeader("Authorization", this@SelectJourneyMapAdapter.token)
                .post(RequestBody.create(MEDIA_TYPE_FORM, body))
                .build()
        client.newCall(request).enqueue(object : Callback {
            // On failure nothing happens, so the trip keeps no imageURL and a later bind of the
            // row sends the request again.
            override fun onFailure(call: Call, e: IOException) {
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // A successful reply is passed on with the position captured when the request was
                // made; any other reply is closed at once.
                if (response.isSuccessful) {
                    PassResponse(response, position)
                } else {
                    response.close()
                }
            }
        })

    }

    /**
     * Runs on the network callback thread and writes to the trip found at the captured position.
     */
    private fun PassResponse(response: Response, position: Int) {
        try {
            // string() reads the whole body; a null body skips the update.
            val responseBody = response.body()?.string()
            responseBody?.let {
                val theTrip = getItem(position)!!
                val journey = maphelper.createJourneyObject(responseBody)
                val processedJourney = maphelper.processJourney(journey)
                theTrip.journeyResponse = processedJourney
                // Once imageURL is set, the next bind of this trip loads the image instead of
                // sending another request.
                theTrip.imageURL = (maphelper.createJourneyURL(mActivity.baseContext, processedJourney))
                // The adapter may only be refreshed on the UI thread, so the refresh is posted
                // there.
                mActivity.runOnUiThread { notifyDataSetChanged() }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

}
