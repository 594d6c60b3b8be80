/*
 * Holds dashcam event-video state behind one replaceable shared instance. The eventVideos list
 * feeds two paths: setCounts copies each service's event count into videoCounts, which
 * getVideoCount reads, and shouldShowService scans the list directly. Call setCounts again after
 * replacing eventVideos, or getVideoCount keeps returning the old counts. indexDaysForService
 * separately tallies footage per day.
 */
package com.ixlavio.kinesis.helperclasses

import android.content.Context

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.models.Dashcam
import com.ixlavio.kinesis.models.EventVideoList
import com.ixlavio.kinesis.models.HasDashcams

class VideoHelper{
    companion object {
        /**
         * A var so that setInstance can swap in another helper; getInstance returns whichever one
         * is current.
         */
        var instance = VideoHelper()
        @JvmName("obtainInstance") fun getInstance() = instance
        @JvmName("replaceInstance") fun setInstance(helper: VideoHelper) { instance = helper }
    }
    /**
     * The JvmName renames keep these explicit accessors from clashing with the JVM getters and
     * setters that the properties below already generate.
     */
    @JvmName("assignHasDashcams") fun setHasDashcams(value: HasDashcams) { hasDashcams = value }
    @JvmName("assignEventVideos") fun setEventVideos(value: EventVideoList) { eventVideos = value }
    @JvmName("assignCurrentType") fun setCurrentType(value: EventVideo) { currentType = value }
    @JvmName("readCurrentType") fun getCurrentType() = currentType
    @JvmName("readSelectedFootage") fun getSelectedFootage() = selectedFootage
    @JvmName("readDashcamMarkers") fun getDashcamMarkers() = dashcamMarkers
    var hasDashcams = HasDashcams()
    var eventVideos = EventVideoList()

    val videoCounts: HashMap<String, Int> = hashMapOf()
    var currentType = EventVideo.ACCELERATION
    var selectedFootage = Dashcam()
    var indexOfVideos = HashMap<String, Int>()
    /**
     * Two keys, All_Vehicles and Individual_Vehicle, map to the same string.
     */
    val searchByTypes: Map<Journey_Sort_Type, String> = mapOf(Pair(Journey_Sort_Type.All_Vehicles, "8"),
        Pair(Journey_Sort_Type.All_Drivers, "13"),
        Pair(Journey_Sort_Type.Driver_Group, "12"),
        Pair(Journey_Sort_Type.Vehicle_Group, "9"),
        Pair(Journey_Sort_Type.Individual_Vehicle, "8"),
        Pair(Journey_Sort_Type.Individual_Driver, "11")
    )

    /**
     * INCIDENTS shares the acceleration drawable.
     */
    val dashcamMarkers: Map<EventVideo, Int> = mapOf(
        Pair(EventVideo.ACCELERATION, R.drawable.acceleration_high),
        Pair(EventVideo.BRAKING, R.drawable.braking_high),
        Pair(EventVideo.CORNERING, R.drawable.cornering_high),
        Pair(EventVideo.INCIDENTS, R.drawable.acceleration_high)
    )

    fun shouldShowService(serviceID: String): Boolean {
        for(service in eventVideos.data) {
            if(service.serviceId == serviceID) {
                return true
            }
        }
        return false
    }

    fun setCounts() {
        // Cleared first so services missing from the new list drop out; if a serviceId repeats,
        // the last entry wins.
        videoCounts.clear()
        eventVideos.data.forEach {
            videoCounts[it.serviceId] = it.number_of_events
        }
    }

    fun indexDaysForService(videos: ArrayList<Dashcam>, context: Context) {
        // A fresh map, not a cleared one, so a map fetched earlier keeps its old tallies. For
        // example, three videos with two on the same day give {day1: 2, day2: 1}.
        indexOfVideos = HashMap()
        videos.forEach {
            var date = TimeAndDateHelper.instance.getDateFromJourneyDate(it.start, context)
            if(indexOfVideos.containsKey(date)) {
                indexOfVideos[date] = indexOfVideos[date]!! + 1
            } else {
                indexOfVideos[date] = 1
            }
        }
    }

    /**
     * Returns 0 for unknown services, including before setCounts has run.
     */
    fun getVideoCount(serviceID: String): Int {
        if(videoCounts.keys.contains(serviceID)) {
            return videoCounts[serviceID]!!
        } else {
            return 0
        }
    }
}
