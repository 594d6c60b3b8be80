/*
 * Shows a menu of six notification categories, each a tappable row with an unread-count badge, and
 * keeps the local notification store in step with the server. Badge views and rows are looked up
 * once in onCreateView and held in lateinit fields, so every badge update must come after view
 * creation. The count stream from registerDatabaseListeners drives refreshView, which maps each
 * count column to its row through updateBadge(String). Tapping a row stores its type code in
 * NotificationHelper and opens the notification list. On each resume, read notifications are
 * flagged uploaded and sent in one delete request, and networkCall tells parseSuccess or
 * parseFailure whether to confirm or roll back that flag.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.database.entities.NotificationCount
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helpermethods.convertToInt
import com.ixlavio.kinesis.models.notifications.NotificationCountDataModel
import com.ixlavio.kinesis.views.activities.KinesisActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Created through newInstance, which records the fragment id and the index argument.
 */
class NotificationMenuFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_notification_menu, container, false)
        log.Log("Creating menu")
        // The lateinit badge and row fields are assigned only on this branch; if inflation yields
        // null, a blank View on the current context is returned and those fields stay unset.
        if (view != null) {
            speedingBadge = view!!.findViewById<TextView>(R.id.notification_badge_speeding)
            oohBadge = view!!.findViewById<TextView>(R.id.notification_badge_ooh)
            geoBadge = view!!.findViewById<TextView>(R.id.notification_badge_geo)
            idleBadge = view!!.findViewById<TextView>(R.id.notification_badge_idling)
            mileageBadge = view!!.findViewById<TextView>(R.id.notification_badge_mileage)
            powerBadge = view!!.findViewById<TextView>(R.id.notification_badge_power)

            speedingButton = view!!.findViewById<RelativeLayout>(R.id.notification_menu_speeding)
            oohButton = view!!.findViewById<RelativeLayout>(R.id.notification_menu_ooh)
            geoButton = view!!.findViewById<RelativeLayout>(R.id.notification_menu_geo)
            idleButton = view!!.findViewById<RelativeLayout>(R.id.notification_menu_idling)
            mileageButton = view!!.findViewById<RelativeLayout>(R.id.notification_menu_milage)
            powerButton = view!!.findViewById<RelativeLayout>(R.id.notification_menu_power)

            view!!.findViewById<TextView>(R.id.title_1).fsShow()
            view!!.findViewById<TextView>(R.id.title_2).fsShow()
            view!!.findViewById<TextView>(R.id.title_3).fsShow()
            view!!.findViewById<TextView>(R.id.title_4).fsShow()
            view!!.findViewById<TextView>(R.id.title_5).fsShow()
            view!!.findViewById<TextView>(R.id.title_6).fsShow()

            view!!.findViewById<ImageView>(R.id.notification_button_geo).fsShow()
            view!!.findViewById<ImageView>(R.id.notification_button_idling).fsShow()
            view!!.findViewById<ImageView>(R.id.notification_button_milage).fsShow()
            view!!.findViewById<ImageView>(R.id.notification_button_ooh).fsShow()
            view!!.findViewById<ImageView>(R.id.notification_button_power).fsShow()
            view!!.findViewById<ImageView>(R.id.notification_button_speeding).fsShow()

            return view
        }
        return View(context)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so notifications read since the last visit are sent each time the
        // menu comes back into view.
        removeReadNotifications()
    }

    override fun registerDatabaseListeners() {
        // Queries on the io scheduler and delivers on the main thread, because refreshView changes
        // views. Any null along the chain leaves subscription null, and then no badge refreshes
        // from the stream.
        subscription = KinesisActivity.database?.notificationCountDao()?.getNotificationCount()?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { notifications -> refreshView(notifications) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed once the views are gone, so no later count emission reaches refreshView.
        subscription?.dispose()
    }

    /**
     * Sends every locally read notification to the server in one delete request. Example: read
     * rows with ids 5 and 9 give the body {"notificationIds":[5,9]}, and both rows are rewritten
     * with isUploaded true before any reply arrives. The DAO reads and writes run synchronously on
     * the thread calling onResume. Nothing is sent or written when no row is read.
     */
    private fun removeReadNotifications() {
        // Skips everything while the fragment has no host activity.
        if(mActivity != null) {
            val notificationDAO = KinesisActivity.database?.notificationDao()
            if (notificationDAO != null) {
                val deleteJson = JSONObject()
                val notificationList = ArrayList(notificationDAO.getReadNotifications())
                val deleteSet = JSONArray()
                for (notification in notificationList) {
                    deleteSet.put(notification.notificationId)
                    // The flag is set in memory here and persisted only by the insert below, and
                    // only when the batch is non-empty.
                    notification.isUploaded = true
                }
                try {
                    if (deleteSet.length() > 0) {
                        // Set before the request so the shared callbacks know which reply they are
                        // handling.
                        networkCall = NetworkCalls.Delete_Notifications
                        deleteJson.put("notificationIds", deleteSet)
                        DeleteNetworkRequest(urlConstructor.markNotificationsRead(), deleteJson.toString())
                        // Persists the uploaded flag; if the request fails, parseFailure clears it
                        // again on rows that are not confirmed.
                        notificationDAO.insertNotifications(notificationList)
                    }
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Handles the reply to whichever request networkCall names. Only the delete batch has work
     * here, and the spinner stops for any call.
     */
    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        when(networkCall){
            NetworkCalls.Delete_Notifications -> {
                val notificationDAO = KinesisActivity.database?.notificationDao()
                if (notificationDAO != null) {
                    // The DAO query decides which rows count as uploaded; each row it returns is
                    // marked confirmed and written back.
                    val notificationList = ArrayList(notificationDAO.getUploadedNotifications())
                    for (notification in notificationList) {
                        notification.isConfirmed = true
                    }
                    notificationDAO.insertNotifications(notificationList)
                }
            }
            else -> {}
        }
        stopSpinner()
    }

    /**
     * Rolls the batch back by clearing uploaded on the rows not yet confirmed, so the next
     * onResume picks these read notifications up again.
     */
    override fun parseFailure() {
        super.parseFailure()
        when(networkCall){
            NetworkCalls.Delete_Notifications -> {
                val notificationDAO = KinesisActivity.database?.notificationDao()
                if (notificationDAO != null) {
                    val notificationList = ArrayList(notificationDAO.getUploadedNotifications())
                    for (notification in notificationList) {
                        // Confirmed rows keep their uploaded flag, so only rows from batches that
                        // never succeeded are rolled back.
                        if (!notification.isConfirmed) notification.isUploaded = false
                    }
                    notificationDAO.insertNotifications(notificationList)
                }
            }
            else -> {}
        }

        stopSpinner()
    }

    /**
     * Runs the base handling for the response, then the shared rollback. The no-argument override
     * also calls its own super, so both base failure hooks run.
     */
    override fun parseFailure(response: Response) {
        super.parseFailure(response)
        parseFailure()
    }

    /**
     * Reads only the first row of the count stream; a null or empty list leaves every badge as it
     * was. Example: a row with speeding 3 and idling 0 shows "3" on the speeding badge and hides
     * the idling badge.
     */
    private fun refreshView(notificationCounts: List<NotificationCount>?) {
        if((notificationCounts?.size ?: 0) > 0) {
            val notificationcount: NotificationCount = notificationCounts!![0]

            updateBadge("speeding", notificationcount.speeding)
            updateBadge("idling", notificationcount.idling)
            updateBadge("oOH", notificationcount.OOH)
            updateBadge("powerLoss", notificationcount.powerLoss)
            updateBadge("mileage", notificationcount.mileage)
            updateBadge("geofence", notificationcount.geofence)
        }
    }

    /**
     * Recounts each category from notificationList using the numeric codes, which match the type
     * codes assigned in updateBadge(String).
     */
    private fun updateNotificationBadges(){
        updateBadge(1)
        updateBadge(2)
        updateBadge(3)
        updateBadge(4)
        updateBadge(6)
        updateBadge(14)
    }

    /**
     * Maps a count column name to its row, badge and type code, then rebinds the tap to open that
     * type. Example: "mileage" selects the mileage row and type 14, so tapping calls
     * showNotifications(14).
     */
    fun updateBadge(badgeType: String, unread: Int, totalTemp: Int = 0) {
        // Unknown badge types fall back to the speeding badge
        var button: RelativeLayout = speedingButton
        var badge: TextView = speedingBadge
        var type: Int = 1
        when(badgeType){
            "idling" -> {
                button = idleButton
                badge = idleBadge
                type = 2
            }
            "oOH" -> {
                button = oohButton
                badge = oohBadge
                type = 3
            }
            "powerLoss" -> {
                button = powerButton
                badge = powerBadge
                type = 4
            }
            "mileage" -> {
                button = mileageButton
                badge = mileageBadge
                type = 14
            }
            "geofence" -> {
                button = geoButton
                badge = geoBadge
                type = 6
            }
            else -> {
                button = speedingButton
                badge = speedingBadge
                type = 1
            }
        }

        // Unlike updateBadge(Int), this overload never dims a row or clears its tap, even when
        // unread is zero.
        button.alpha = 1f
        if (unread > 0) {
            if(unread > 0){
                badge.visibility = View.VISIBLE
                badge.text = unread.toString()
            } else {
                badge.visibility = View.GONE
            }
        } else {
            badge.visibility = View.GONE
        }

        button.setOnClickListener {
            showNotifications(type)
        }
    }

    /**
     * Counts entries in notificationList whose alertTypeId equals badgeType. Example: three
     * entries of type 6 with one unread show "1" on the geofence badge and keep the row active.
     * With no entries of the type, the badge is hidden, the row is dimmed to half opacity and its
     * tap is replaced by an empty handler.
     */
    fun updateBadge(badgeType: Int) {
        // Unknown badge types fall back to the speeding badge
        var button: RelativeLayout = speedingButton
        var badge: TextView = speedingBadge
        when(badgeType){
            2 -> {
                button = idleButton
                badge = idleBadge
            }
            3 -> {
                button = oohButton
                badge = oohBadge
            }
            4 -> {
                button = powerButton
                badge = powerBadge
            }
            6 -> {
                button = geoButton
                badge = geoBadge
            }
            14 -> {
                button = mileageButton
                badge = mileageBadge
            }
            else -> {
                button = speedingButton
                badge = speedingBadge
            }
        }
        val unread = ArrayList<NotificationEntry>()
        for(notification in this!!.notificationList){
            if(notification.alertTypeId == badgeType && !notification.isRead) {
                unread.add(notification)
            }
        }

        val numberUnread = unread.size
        val notifications = ArrayList<NotificationEntry>()
        for(notification in this!!.notificationList){
            if(notification.alertTypeId == badgeType) {
                notifications.add(notification)
            }
        }
        val total = notifications.size
        if(total > 0) {
            if (numberUnread > 0) {
                badge.visibility = View.VISIBLE
                badge.text = numberUnread.toString()
            } else {
                badge.visibility = View.GONE
            }
            button.alpha = 1f
            button.setOnClickListener {
                showNotifications(badgeType)
            }
        } else {
            badge.visibility = View.GONE
            button.alpha = 0.5f
            button.setOnClickListener {  }
        }
    }

    /**
     * Stores the type on the NotificationHelper singleton before navigating, so the selection is
     * already set when NavigateTo runs.
     */
    fun showNotifications(type: Int) {
        log.Log("Notification type " + type + " tapped")
        NotificationHelper.getInstance().selectedNotificationType = type
        NavigateTo(Fragments.NotificationList)
    }

    /**
     * Adds one to the number shown on a badge. Once the result reaches 12 it navigates to the
     * notification list instead of making the badge visible, and the new number is written in
     * either case. Example: the text "11" becomes 12, which navigates.
     */
    private fun increase(badge: TextView) {
        var number = convertToInt(badge.text.toString())
        number += 1
        if(number >= 12){
            NavigateTo(Fragments.NotificationList)
        } else {
            badge.visibility = View.VISIBLE
        }
        badge.text = "" + number
    }

    companion object {
        /**
         * Builds the fragment for a Fragments entry: fragmentID keeps the enum itself and the
         * arguments bundle keeps its ordinal under "index".
         */
        fun newInstance(index: Fragments): NotificationMenuFragment {
            val f = NotificationMenuFragment()
            // Supply index input as an argument.
            f.fragmentID = index
            val args = Bundle()

            args.putInt("index", index.ordinal)
            f.arguments = args
            return f
        }
    }

    /**
     * Assigned in onCreateView and used by both updateBadge overloads; reading any of them before
     * that throws.
     */
    lateinit var speedingBadge: TextView
    lateinit var idleBadge: TextView
    lateinit var oohBadge: TextView
    lateinit var powerBadge: TextView
    lateinit var geoBadge: TextView
    lateinit var mileageBadge: TextView

    lateinit var speedingButton: RelativeLayout
    lateinit var idleButton: RelativeLayout
    lateinit var oohButton: RelativeLayout
    lateinit var powerButton: RelativeLayout
    lateinit var geoButton: RelativeLayout
    lateinit var mileageButton: RelativeLayout

    /**
     * Count-stream subscription from registerDatabaseListeners; it stays null until that runs, or
     * when the database or its DAO is null.
     */
    var subscription: Disposable? = null

    /**
     * Source for updateBadge(Int); while it is empty, that overload dims every row it is called
     * for.
     */
    var notificationList = ArrayList<NotificationEntry>()

    var notificationCounts = NotificationCountDataModel()
}// Required empty public constructor
