/*
 * Shows the notifications of one alert type as a list that the user can search and sort, and pages
 * more entries in from the network as the user scrolls. onResume chooses the header row and
 * adapter for the selected type (1 for speed, 14 for mileage, anything else standard), and on a
 * type change clears the stored notifications and requests the first page. Lists that the database
 * subscription delivers go to refreshView, which copies them into listOfNotifications.
 * sortListAndDisplay then rebuilds filteredList from that copy by search text and sortOrder, and
 * tells the adapter, which shares filteredList. Scrolling to the end asks for the next page with
 * lastKey, guarded by networkCall, updatingView and usedNotificationID.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseListFragment
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.NotificationOrder
import com.ixlavio.kinesis.constants.NotificationOrderType
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.models.notifications.BaseNotificationModel
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.ixlavio.kinesis.views.adapters.NotificationAdapter
import com.ixlavio.kinesis.views.adapters.NotificationMileageAdapter
import com.ixlavio.kinesis.views.adapters.NotificationSpeedAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException

import org.json.JSONObject

class SelectNotificationFragment : BaseListFragment(), AbsListView.OnScrollListener {

    /**
     * Set to true in refreshView while a database list is being applied, and cleared at the end of
     * sortListAndDisplay. onScroll fetches no page while it is true.
     */
    var updatingView = false
    /**
     * Holds the notificationId from lastKey at the last page request that onScroll triggered.
     * onScroll fires many times while the end of the list stays visible, so this stops the same
     * page being requested twice. onPause resets it.
     */
    var usedNotificationID: String? = null
    /**
     * The full set from the last database delivery, replaced by a new ArrayList on each refresh;
     * filteredList is always derived from it.
     */
    private var listOfNotifications = ArrayList<NotificationEntry>()
    /**
     * This same instance is handed to every adapter, so it is cleared and refilled in place.
     * Assigning a new list would leave the adapters drawing the old one.
     */
    private var filteredList: ArrayList<NotificationEntry> = ArrayList()
    /**
     * Starts as Reg_Asc, but refreshView forces Date_Desc on every database delivery.
     */
    var sortOrder: NotificationOrder = NotificationOrder.Reg_Asc
    lateinit var mSearchText: SearchView
    private lateinit var progressBar: ProgressBar
    private lateinit var footerLayout: LinearLayout
    /**
     * Assigned in onCreateView only when the activity's base context is available, so it can stay
     * uninitialised. The spinner footer that is actually added to the list is footerLayout, built
     * in attachFooter.
     */
    lateinit var footerView: LinearLayout
    /**
     * There are three header rows, one per list layout, and onResume makes exactly one of them
     * visible.
     */
    lateinit var speedHeader: LinearLayout
    lateinit var standardHeader: LinearLayout
    lateinit var mileageHeader: LinearLayout
    /**
     * Each header has its own name and date icons, so the sort methods set all eight images to
     * inactive before they mark the active column.
     */
    lateinit var mileageMileage: ImageView
    lateinit var mileageName: ImageView
    lateinit var mileageDate: ImageView
    lateinit var speedSpeed: ImageView
    lateinit var speedName: ImageView
    lateinit var speedDate: ImageView
    lateinit var standardName: ImageView
    lateinit var standardDate: ImageView
    /**
     * The alert type the list was last loaded for, starting at 0. onResume compares it with the
     * selected type to decide whether to clear the data and reload.
     */
    var currentType = 0
    /**
     * The skip offset sent with each page request. It grows by NOTIFICATION_COUNT_STEP for every
     * non-empty page and is reset to 0 on a type change. A value of 0 also marks the first page
     * for startSpinner.
     */
    var stepCount = 0

    /**
     * The paging cursor from the last non-empty response, sent as the JSON "lastkey" parameter.
     * While it is null, onScroll never requests another page. onPause clears it.
     */
    var lastKey: Map<String, Any>? = null


    /**
     * The test is true once the last visible row reaches the end of the list: firstVisibleItem 40,
     * visibleItemCount 10 and totalItemCount 50 give 50 >= 50.
     */
    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        if ((firstVisibleItem + visibleItemCount >= totalItemCount) && (lastKey != null) && (networkCall == NetworkCalls.No_Call) && !updatingView) {

            // lastKey must map "notificationId" to a String, otherwise this cast throws.
            val notificationId = lastKey!!["notificationId"] as String
            if (notificationId != usedNotificationID){
                fetchAllNotifications()
                usedNotificationID = notificationId
            }

        }
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
    }

    /**
     * Only the first page (stepCount 0) shows the base spinner; later pages show only the progress
     * footer under the rows. footerLayout must already exist from attachFooter, and the change is
     * posted with runOnUiThread so this can be called off the main thread.
     */
    override fun startSpinner() {
        if (stepCount==0) {
            super.startSpinner()
        }

        val act = mActivity
        act?.runOnUiThread(object : Runnable {
            override fun run() {
                footerLayout.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Hides both the base spinner and the footer progress, whichever page was loading.
     */
    override fun stopSpinner() {
        super.stopSpinner()

        val act = mActivity
        act?.runOnUiThread(object : Runnable {
            override fun run() {
                footerLayout.visibility = View.GONE
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_select_notification, container, false)

        speedHeader = rootView.findViewById<LinearLayout>(R.id.speed_header)
        standardHeader = rootView.findViewById<LinearLayout>(R.id.standard_header)
        mileageHeader = rootView.findViewById<LinearLayout>(R.id.mileage_header)

        mSearchText = rootView.findViewById<SearchView>(R.id.standard_search_box)
        // Tapping the collapsed search box expands it for typing.
        mSearchText.setOnClickListener{
            mSearchText.isIconified = false
        }
        mSearchText.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            // Every keystroke filters and sorts the entries already loaded again; no network
            // request is made.
            override fun onQueryTextChange(newText: String?): Boolean {
                sortListAndDisplay()
                return false
            }
        })

        mileageMileage = rootView.findViewById<ImageView>(R.id.mileage_filter_mileage)
        mileageName = rootView.findViewById<ImageView>(R.id.name_filter_mileage)
        mileageDate = rootView.findViewById<ImageView>(R.id.date_filter_mileage)

        speedSpeed = rootView.findViewById<ImageView>(R.id.speed_filter_speeding)
        speedName = rootView.findViewById<ImageView>(R.id.name_filter_speeding)
        speedDate = rootView.findViewById<ImageView>(R.id.date_filter_speeding)

        standardDate = rootView.findViewById<ImageView>(R.id.date_filter_standard)
        standardName = rootView.findViewById<ImageView>(R.id.name_filter_standard)

        mileageMileage.fsShow()
        mileageName.fsShow()
        mileageDate.fsShow()

        speedSpeed.fsShow()
        speedName.fsShow()
        speedDate.fsShow()

        standardDate.fsShow()
        standardName.fsShow()

        mileageMileage.fsShow()
        mileageMileage.fsShow()

        val mileageRegHeaderTitle = rootView.findViewById<TextView>(R.id.registration_mileage)
        mileageRegHeaderTitle.fsShow()
        val mileageDateHeaderTitle = rootView.findViewById<TextView>(R.id.time_mileage)
        mileageDateHeaderTitle.fsShow()

        val standardRegHeaderTitle = rootView.findViewById<TextView>(R.id.registration_standard)
        standardRegHeaderTitle.fsShow()
        val standardDateHeaderTitle = rootView.findViewById<TextView>(R.id.time_standard)
        standardDateHeaderTitle.fsShow()

        val speedLimitHeader = rootView.findViewById<TextView>(R.id.limit_speed)
        speedLimitHeader.fsShow()
        val speedRegHeaderTitle = rootView.findViewById<TextView>(R.id.registration_speed)
        speedRegHeaderTitle.fsShow()
        val speedDateHeaderTitle = rootView.findViewById<TextView>(R.id.time_speed)
        speedDateHeaderTitle.fsShow()


        // Uses the system inflater from the activity's base context. Without an activity,
        // footerView is never assigned.
        val context = mActivity?.baseContext
        context?.let {
            val contextInflater = ContextCompat.getSystemService(
                it,
                LayoutInflater::class.java
            ) as LayoutInflater
            footerView = contextInflater.inflate(R.layout.pull_to_refresh, null, false) as LinearLayout
        }

        return rootView
    }

    /**
     * Casts listAdapter to the adapter class that matches the selected type and calls
     * notifyDataSetChanged. A wrong class or a null adapter throws inside the try, and the error
     * is only logged.
     */
    private fun updateList() {
        if (mActivity != null) {
            try {
                if (notifications.selectedNotificationType == 1) {
                    val adapter = listAdapter as NotificationSpeedAdapter?
                    adapter!!.notifyDataSetChanged()
                } else if (notifications.selectedNotificationType == 14) {
                    val adapter = listAdapter as NotificationMileageAdapter?
                    adapter!!.notifyDataSetChanged()
                } else {
                    val adapter = listAdapter as NotificationAdapter?
                    adapter!!.notifyDataSetChanged()

                }
            } catch (e: Exception) {
                log.LogError("Adapter error: " + e.message)
            }

        }
    }

    /**
     * The search is a case-insensitive substring match on driver name or registration: "ab12"
     * keeps an entry registered "AB12 CDE", and an empty query keeps every entry. Because this
     * method always ends by clearing updatingView, a search also reopens scroll paging.
     */
    fun sortListAndDisplay() {
        filteredList.clear()

        val search = mSearchText.query.toString()

        for (entry in listOfNotifications) {
            if (search.isEmpty() || entry.driverName.contains(search, true) || entry.vehicleRegistration.contains(search, true)) {
                filteredList.add(entry)
            }
        }

        orderList()

        updateList()

        updatingView = false
    }

    /**
     * Sorts filteredList in place by the key for sortOrder; lists of 0 or 1 entries are left
     * alone. sortBy and sortByDescending are stable, so entries with equal keys keep their order
     * from listOfNotifications.
     */
    private fun orderList() {
        when (sortOrder) {
            NotificationOrder.Name_Asc -> if (filteredList.size > 1) {
                filteredList.sortBy { it.driverName }
            }
            NotificationOrder.Name_Desc -> if (filteredList.size > 1) {
                filteredList.sortByDescending { it.driverName }
            }
            NotificationOrder.Reg_Asc -> if (filteredList.size > 1) {
                filteredList.sortBy { it.vehicleRegistration }
            }
            NotificationOrder.Reg_Desc -> if (filteredList.size > 1) {
                filteredList.sortByDescending { it.vehicleRegistration }
            }
            NotificationOrder.Date_Asc -> if (filteredList.size > 1) {
                filteredList.sortBy { it.dateTime }
            }
            NotificationOrder.Date_Desc -> if (filteredList.size > 1) {
                filteredList.sortByDescending { it.dateTime }
            }
            NotificationOrder.Speed_Asc -> if (filteredList.size > 1) {
                filteredList.sortBy { it.speed }
            }
            NotificationOrder.Speed_Desc -> if (filteredList.size > 1) {
                filteredList.sortByDescending { it.speed }
            }
            NotificationOrder.Mile_Asc -> if (filteredList.size > 1) {
                filteredList.sortBy { it.odometerValue }
            }
            NotificationOrder.Mile_Desc -> if (filteredList.size > 1) {
                filteredList.sortByDescending { it.odometerValue }
            }
            else -> {}
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // Records the row selection with the screen name before the item is looked up, so the
        // event is sent even when the row holds no entry.
        FS.event(mActivity!!, "TableRowSelected", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(fragmentID)))

        // A tap on the spinner footer gives no NotificationEntry, so nothing beyond the event
        // happens.
        val selectedItem = l?.adapter?.getItem(position) as? NotificationEntry

        if (selectedItem != null) {

            // The chosen entry becomes currentNotification and is written back through the DAO
            // before any navigation.
            notifications.currentNotification = selectedItem

            val db = KinesisActivity.getDatabase()
            val notDAO = db?.notificationDao()
            notDAO?.updateNotification(notifications.currentNotification)

            // Mileage notifications don't open the map
            if (notifications.selectedNotificationType!=14) {
                NavigateTo(Fragments.NotificationMap)
            } else {
                mActivity?.let {
                    // For mileage entries the list stays on this screen, and the adapter is
                    // rebuilt over filteredList, so search and sort still show.
                    listAdapter = NotificationMileageAdapter(it, filteredList)
                }
            }
        }
    }

    /**
     * Each column toggles: picking the column that is ascending makes it descending, and picking
     * anything else makes that column ascending. For example, Date_Asc plus DateTime gives
     * Date_Desc with descending date icons, and a second DateTime pick gives Date_Asc again. Reg
     * changes only sortOrder, so every icon stays inactive. The method ends by sorting again and
     * showing the list.
     */
    fun changeSortOrderTo(newOrder: NotificationOrderType) {

        mileageMileage.setImageResource(R.drawable.ic_filter_inactive)
        mileageName.setImageResource(R.drawable.ic_filter_inactive)
        mileageDate.setImageResource(R.drawable.ic_filter_inactive)

        speedSpeed.setImageResource(R.drawable.ic_filter_inactive)
        speedName.setImageResource(R.drawable.ic_filter_inactive)
        speedDate.setImageResource(R.drawable.ic_filter_inactive)

        standardDate.setImageResource(R.drawable.ic_filter_inactive)
        standardName.setImageResource(R.drawable.ic_filter_inactive)

        when (newOrder) {
            NotificationOrderType.Name -> if (sortOrder == NotificationOrder.Name_Asc) {
                sortOrder = NotificationOrder.Name_Desc
                standardName.setImageResource(R.drawable.ic_filter_descending)
                mileageName.setImageResource(R.drawable.ic_filter_descending)
                speedName.setImageResource(R.drawable.ic_filter_descending)
            } else {
                sortOrder = NotificationOrder.Name_Asc
                standardName.setImageResource(R.drawable.ic_filter_ascending)
                mileageName.setImageResource(R.drawable.ic_filter_ascending)
                speedName.setImageResource(R.drawable.ic_filter_ascending)
            }
            NotificationOrderType.Reg -> if (sortOrder == NotificationOrder.Reg_Asc) {
                sortOrder = NotificationOrder.Reg_Desc
            } else {
                sortOrder = NotificationOrder.Reg_Asc
            }
            NotificationOrderType.DateTime -> if (sortOrder == NotificationOrder.Date_Asc) {
                sortOrder = NotificationOrder.Date_Desc
                standardDate.setImageResource(R.drawable.ic_filter_descending)
                mileageDate.setImageResource(R.drawable.ic_filter_descending)
                speedDate.setImageResource(R.drawable.ic_filter_descending)
            } else {
                sortOrder = NotificationOrder.Date_Asc
                standardDate.setImageResource(R.drawable.ic_filter_ascending)
                mileageDate.setImageResource(R.drawable.ic_filter_ascending)
                speedDate.setImageResource(R.drawable.ic_filter_ascending)
            }
            NotificationOrderType.Speed -> if (sortOrder == NotificationOrder.Speed_Asc) {
                sortOrder = NotificationOrder.Speed_Desc
                speedSpeed.setImageResource(R.drawable.ic_filter_descending)
            } else {
                sortOrder = NotificationOrder.Speed_Asc
                speedSpeed.setImageResource(R.drawable.ic_filter_ascending)
            }
            NotificationOrderType.Mile -> if (sortOrder == NotificationOrder.Mile_Asc) {
                sortOrder = NotificationOrder.Mile_Desc
                mileageMileage.setImageResource(R.drawable.ic_filter_descending)
            } else {
                sortOrder = NotificationOrder.Mile_Asc
                mileageMileage.setImageResource(R.drawable.ic_filter_ascending)
            }
            else -> {}
        }

        sortListAndDisplay()
    }

    /**
     * Sets Date_Desc and its icons but does not sort; refreshView calls sortListAndDisplay right
     * after. Because the order is Date_Desc, the next date-column tap in changeSortOrderTo takes
     * the else branch and gives Date_Asc.
     */
    fun forceSortByDate(){
        mileageMileage.setImageResource(R.drawable.ic_filter_inactive)
        mileageName.setImageResource(R.drawable.ic_filter_inactive)
        mileageDate.setImageResource(R.drawable.ic_filter_inactive)

        speedSpeed.setImageResource(R.drawable.ic_filter_inactive)
        speedName.setImageResource(R.drawable.ic_filter_inactive)
        speedDate.setImageResource(R.drawable.ic_filter_inactive)

        standardDate.setImageResource(R.drawable.ic_filter_inactive)
        standardName.setImageResource(R.drawable.ic_filter_inactive)

        sortOrder = NotificationOrder.Date_Desc
        standardDate.setImageResource(R.drawable.ic_filter_descending)
        mileageDate.setImageResource(R.drawable.ic_filter_descending)
        speedDate.setImageResource(R.drawable.ic_filter_descending)
    }


    /**
     * Subscribes to the DAO's stream for the selected type. The query runs on the io scheduler,
     * and results come back on the main thread so that refreshView can touch views. The
     * subscription, null when there is no database, is handed to setSubscription.
     */
    override fun registerDatabaseListeners(){
        val db = KinesisActivity.getDatabase()
        val notDAO = db?.notificationDao()
        val notificationList = notDAO?.getSubscribeableNotifications(NotificationHelper.getInstance().selectedNotificationType)
        val subscription = notificationList
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                        Consumer<List<NotificationEntry>> { listOfNotification ->
                            this.refreshView(listOfNotification)
                        })
        setSubscription(subscription)

    }

    /**
     * Every delivery resets the order to date descending, replacing any column the user chose.
     * Copying into a new ArrayList leaves the delivered list itself untouched by later changes.
     */
    private fun refreshView(notifications: List<NotificationEntry>) {
        updatingView = true

        listOfNotifications = ArrayList(notifications)

        forceSortByDate()

        sortListAndDisplay()
    }

    /**
     * Builds the progress footer in code. The same scaled value of 26 is used for the spinner's
     * width and height and for the padding on all four sides. onResume calls this only when the
     * list has no footer, so it is added once.
     */
    fun attachFooter() {
        progressBar = ProgressBar(context)
        val scaledMargin = DisplayHelper.getInstance().scaleIt(26)
        val layoutParams = RelativeLayout.LayoutParams(scaledMargin, scaledMargin)
        progressBar.setLayoutParams(layoutParams)

        footerLayout = LinearLayout(context)
        footerLayout.setPadding(scaledMargin, scaledMargin, scaledMargin, scaledMargin)
        footerLayout.setGravity(Gravity.CENTER)
        footerLayout.addView(progressBar)
        listView.addFooterView(footerLayout)
    }

    override fun onResume() {
        super.onResume()

        // Registers this fragment as the scroll listener, which is what drives paging through
        // onScroll.
        listView.setOnScrollListener(this)

        val act = mActivity
        if (act != null) {
            if (listView!=null && listView!!.footerViewsCount==0) {
                attachFooter()
            }

            mActivity?.let {

                // Each branch first moves away from a sort order the type has no column for. For
                // example, type 1 with Mile_Asc becomes Name_Asc through changeSortOrderTo, which
                // also sorts and refreshes the adapter that is set at that moment.
                if (notifications.selectedNotificationType == 1) {
                    when(sortOrder) {
                        NotificationOrder.Mile_Asc, NotificationOrder.Mile_Desc -> changeSortOrderTo(NotificationOrderType.Name)
                        else -> { }
                    }

                    speedHeader.visibility = View.VISIBLE
                    standardHeader.visibility = View.GONE
                    mileageHeader.visibility = View.GONE
                } else if (notifications.selectedNotificationType == 14) {
                    when(sortOrder) {
                        NotificationOrder.Speed_Asc, NotificationOrder.Speed_Desc -> changeSortOrderTo(NotificationOrderType.Name)
                        else ->{}
                    }
                    listAdapter = NotificationMileageAdapter(it, filteredList)
                    speedHeader.visibility = View.GONE
                    standardHeader.visibility = View.GONE
                    mileageHeader.visibility = View.VISIBLE
                } else {
                    when(sortOrder) {
                        NotificationOrder.Speed_Asc, NotificationOrder.Speed_Desc,
                        NotificationOrder.Mile_Asc, NotificationOrder.Mile_Desc -> changeSortOrderTo(NotificationOrderType.Name)
                        else -> {}
                    }
                    listAdapter = NotificationAdapter(it, filteredList)
                    speedHeader.visibility = View.GONE
                    standardHeader.visibility = View.VISIBLE
                    mileageHeader.visibility = View.GONE
                }
            }

            // The adapter is chosen by type over the shared filteredList, matching the casts in
            // updateList.
            listAdapter = when (notifications.selectedNotificationType) {
                1 -> NotificationSpeedAdapter(act, filteredList)
                14 -> NotificationMileageAdapter(act, filteredList)
                else -> NotificationAdapter(act, filteredList)
            }


            // On a type change, the stored notifications are cleared, stepCount goes back to 0 and
            // the first page is requested. onPause has already nulled lastKey, so no cursor is
            // sent. When the type is unchanged, no request is made and the rows come from the
            // database subscription.
            if (currentType!=notifications.selectedNotificationType){
                currentType = notifications.selectedNotificationType
                stepCount =0

                val db = KinesisActivity.getDatabase()
                val notDAO = db?.notificationDao()
                notDAO?.clearNotifications()

                fetchAllNotifications()

            }
        }

    }

    private fun fetchAllNotifications() {
        if (mActivity != null) {
            // With no current customer the id falls back to 0, so the request is still sent.
            val customer = CoreVehicleDriverHelper.getInstance().GetCurrentCustomer()
            var customerID: Any? = customer?.customer_id
            if (customerID == null)
                customerID = 0

            val userID = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)

            try {
                // Marked as in flight before the request is sent. onScroll checks this value, and
                // parseSuccess or parseFailure sets it back to No_Call.
                networkCall = NetworkCalls.Fetch_Notifications
                // params is cleared so that keys from an earlier request, such as lastkey, are not
                // sent again.
                params.clear()
                params["userId"] = userID
                // The page size is fixed at 50. Paging advances through skip=stepCount in the URL
                // and through lastkey in the form body.
                params["pageSize"] = "50"
                params["end"] = "0"
                params["alertTypeID"]= notifications.selectedNotificationType.toString()
                params["start"] = "0"
                params["customerId"] = customerID.toString()
                if (lastKey!=null){
                    // The cursor map is serialised to a JSON string so it can travel as one form
                    // field.
                    params["lastkey"] = JSONObject(lastKey as MutableMap<*, *>).toString()
                }
                val postDataString = getPostDataString(params)


                PostNetworkRequest(urlConstructor.fetchNotifications(notificationType = notifications.selectedNotificationType, skip = stepCount),
                        postDataString, MEDIA_TYPE_FORM)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clearing the cursor and the guard id means the next visit pages from the start.
     */
    override fun onPause() {
        super.onPause()

        lastKey = null
        usedNotificationID = null

        val act = mActivity

        // Only loaded entries of the selected alert type are marked read, and stored so that the
        // notification menu sends them to the backend; the activity then records the read state
        // and refreshes its totals.
        for (item in listOfNotifications){
            if (item.alertType == notifications.selectedNotificationType){
                item.isRead = true
            }
        }
        // The whole loaded list is written back, including entries of other types, which keep
        // their read state.
        KinesisActivity.getDatabase()?.notificationDao()?.insertNotifications(listOfNotifications)

        act?.setNotificationRead(notifications.selectedNotificationType)

        act?.refreshTotals()

    }

    /**
     * The response is parsed only when the request in flight is a notification fetch.
     * populateNotifications is posted to the UI thread, and networkCall returns to No_Call once
     * that work is posted, possibly before lastKey changes. In that gap, usedNotificationID keeps
     * onScroll from asking for the old page again.
     */
    override fun parseSuccess(response: String) {

        log.LogLongEntry(response)

        if (networkCall == NetworkCalls.Fetch_Notifications) {
            // A response that gson parses to null populates nothing, but the spinner still stops.
            val notificationObject = gson.fromJson(response, BaseNotificationModel::class.java)
            notificationObject?.let { nonNullNotificationObject ->
                mActivity?.runOnUiThread {
                    populateNotifications(nonNullNotificationObject)
                }
            }
            networkCall = NetworkCalls.No_Call
        }
        stopSpinner()
    }

    /**
     * Clears the in-flight state and the spinners, so onScroll is allowed to request a page again.
     */
    override fun parseFailure(error: String) {
        stopSpinner()
        networkCall = NetworkCalls.No_Call
    }

    /**
     * An empty page leaves stepCount and lastKey as they were. A non-empty page moves stepCount
     * from 0 to NOTIFICATION_COUNT_STEP on the first page, calls process on the model and takes
     * the response's lastKey as the next cursor.
     */
    internal fun populateNotifications(notificationsObject: BaseNotificationModel){
        if (notificationsObject.data.items.size > 0) {
            stepCount += Constants.NOTIFICATION_COUNT_STEP
            notificationsObject.process()
            lastKey = notificationsObject.data.lastKey
        }
    }

    companion object {
        /**
         * Stores the given Fragments value as fragmentID and puts its ordinal in the arguments
         * under "x".
         */
        fun newInstance(sectionNumber: Fragments): SelectNotificationFragment {
            val fragment = SelectNotificationFragment()
            fragment.fragmentID = sectionNumber
            val args = Bundle()
            args.putInt("x", sectionNumber.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
