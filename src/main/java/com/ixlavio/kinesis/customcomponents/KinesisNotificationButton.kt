package com.ixlavio.kinesis.customcomponents

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.NotificationCount
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helpermethods.MEDIA_TYPE_FORM
import com.ixlavio.kinesis.helpermethods.getPostDataString
import com.ixlavio.kinesis.interfaces.MenuItemInterface
import com.ixlavio.kinesis.interfaces.NetworkInterface
import com.ixlavio.kinesis.models.MenuModel
import com.ixlavio.kinesis.models.notifications.NotificationCountModel
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException

import okhttp3.Response

import org.json.JSONObject

class KinesisNotificationButton : KinesisMenuButton, NetworkInterface {

    override var networkCall = NetworkCalls.Fetch_Notification_Count
    override var params = HashMap<String,String>()
    override var currentDeviceBase: PositionModel = PositionModel()

    lateinit var progressBar: ProgressBar

    var subscription: Disposable? = null

    enum class VelocityNotificationType(val type: Int){
        SPEEDING(1),
        IDLING(2),
        OOH(3),
        POWERLOSS(4),
        GEOFENCE(6),
        MILEAGE(14),
        FUELALERT(999)
    }


    constructor(context: Context) : super(context)
    constructor(context: Context, tag : MenuModel, menuDelegate: MenuItemInterface) : super(context,tag,menuDelegate)

    override fun setUpExtraViews(view: View?, context : Context) {
        val layout = view as RelativeLayout

        progressBar = ProgressBar(context)

        val margin = DisplayHelper.getInstance().scaleIt(26)

        val params = RelativeLayout.LayoutParams(margin,margin)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_START)

        params.marginStart = margin
        params.bottomMargin = (margin)

        progressBar.layoutParams = params

        layout.addView(progressBar)

        // The spinner starts hidden and is only shown through startSpinner; registerDatabase must
        // follow view setup because its callback writes to badge.
        stopSpinner()
        registerDatabase()
    }

    fun refreshBadgeTotal(currentTotals: Map<String,String>){
        try {
            // networkCall is reset on every refresh because parseSuccess dispatches on it.
            networkCall = NetworkCalls.Fetch_Notification_Count

            val model = CoreVehicleDriverHelper.getInstance().GetCurrentCustomer()

            // With no current customer, the request is still sent with customerId "0".
            val customerId: Any = model?.customer_id ?: 0
            val userId = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)

            params.clear()
            params["userId"] = userId
            params["customerId"] = customerId.toString()

            val timestamps = mutableMapOf<String,String>()

            // Last seen timestamp per notification type, with a fixed fallback when none is stored
            VelocityNotificationType.values().forEach {
                val typeString = it.type.toString()

                // Keys in currentTotals must be "notification_key_" plus the numeric type, e.g.
                // "notification_key_6" for GEOFENCE; a mismatched key silently falls back to the
                // fixed timestamp.
                val typeValue = if(currentTotals.containsKey("notification_key_" + typeString)){
                    currentTotals["notification_key_$typeString"].toString()
                }
                else{
                    "2020-01-01 00:00:00"
                }

                timestamps[it.type.toString()] = typeValue
            }

            // The server receives the per-type map as a JSON string inside one form field, e.g.
            // {"1":"2020-01-01 00:00:00","2":"...",...}, with one entry per enum constant,
            // FUELALERT included.
            val json = JSONObject(timestamps).toString()

            params["typeTimestamps"] = json

            val post = getPostDataString(params)

            PostNetworkRequest(urlConstructor.fetchNotificationCount(), post, MEDIA_TYPE_FORM)

        }
        catch (error: UnsupportedEncodingException){
            error.printStackTrace()
        }
    }

    private fun registerDatabase() {
        // The database query runs on the io scheduler, but results arrive on the main thread
        // because refreshView touches views. The Disposable is kept so the observer can be
        // disposed with the view.
        subscription = KinesisActivity.database?.notificationCountDao()?.getNotificationCount()?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
            refreshView(it)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (subscription?.isDisposed == true) {
            registerDatabase()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        subscription?.dispose()
    }

    private fun refreshView(it: List<NotificationCount>) {
        when {
            // An empty table leaves the badge as it was, unlike a zero total, which hides it.
            it.isNotEmpty() -> {
                val counts = it[0]

                // Fuel alerts are never counted here: the total covers only the six types that
                // have a column in NotificationCount.
                val total =
                    counts.geofence + counts.idling+ counts.mileage + counts.OOH + counts.powerLoss + counts.speeding

                if(total > 0){
                    badge.text = total.toString()
                    badge.visibility = View.VISIBLE
                }
                else{
                    badge.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Network callbacks may arrive off the main thread, so every failure path hops to the main
     * thread before hiding the spinner.
     */
    override fun invalidToken() {
        delegate?.runOnMain {
            stopSpinner()
        }
    }

    override fun startSpinner() {
        progressBar.visibility = View.VISIBLE
    }

    override fun stopSpinner() {
        progressBar.visibility = View.GONE
    }

    override fun parseFailure() {
        delegate?.runOnMain {
            stopSpinner()
        }
    }

    override fun parseFailure(error: String) {
        delegate?.runOnMain {
            stopSpinner()
        }
    }

    override fun parseFailure(response: Response) {
        delegate?.runOnMain {
            stopSpinner()
        }
    }

    override fun parseSuccessfulFailure(response: String) {
        delegate?.runOnMain {
            stopSpinner()
        }
    }

    override fun parseSuccess(response: String) {
        log.LogLongEntry(response)
        // Only the notification-count call is parsed; any other networkCall value just stops the
        // spinner.
        when(networkCall){
            NetworkCalls.Fetch_Notification_Count -> {
                val model = gson.fromJson(response, NotificationCountModel::class.java)
                model?.let {
                    importCount(it)
                }
            }
            else -> {}
        }
        delegate?.runOnMain {
            stopSpinner()
        }
    }

    private fun importCount(it: NotificationCountModel) {
        // The row is always written with id 1, so each import replaces the single stored count row
        // rather than adding rows; refreshView reads only the first row.
        val counts = NotificationCount(1,it.data.speeding,it.data.OOH,it.data.mileage,it.data.geofence,it.data.idling,it.data.powerLoss)

        KinesisActivity.database?.notificationCountDao()?.let {
            it.insertCount(counts)
        }
    }

    override fun PostVehicleCall() {

    }
}
