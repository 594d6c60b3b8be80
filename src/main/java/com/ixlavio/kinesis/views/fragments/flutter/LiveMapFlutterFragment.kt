/*
 * Backs a map screen: it keeps a local copy of core's telematics list and the entry chosen by
 * service id, and it offers actions that act on that entry. Every action first passes a throwaway
 * labelled Button to fsSend with the fragment id and an event name. It then either fills the
 * shared history or performance state and navigates, navigates directly, or launches a dial or SMS
 * intent. setTelematics can match only after fetchTelematics or PostVehicleCall has filled the
 * list. Until then selectedTelematic stays null, and the actions fall back to empty strings.
 */
package com.ixlavio.kinesis.views.fragments.flutter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.Journey_Sort_Type
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.helpermethods.UnNullString
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject

import java.util.ArrayList

class LiveMapFlutterFragment : BaseFragment(){

    /**
     * Stays null until setTelematics finds a match, and every action reads it through safe calls.
     */
    private var selectedTelematic: TelematicsObject? = null
    private var telematics: ArrayList<TelematicsObject> = ArrayList()

    /**
     * The whole list is scanned with no early exit, so if several entries share the identifier,
     * the last one wins for both the local field and the activity's copy. Core's current vehicle
     * changes only if its vehicle list also holds that service_id, and with no match the previous
     * selection is kept.
     */
    fun setTelematics(identifier: String) {
        telematics.forEach { telematic ->
            if (telematic.service_id == identifier) {
                selectedTelematic = telematic
                mActivity?.selectedTelematic = telematic
                core.GetCurrentVehicleList().firstOrNull { it.service_id == identifier }?.let { core.SetCurrentVehicle(it) }
            }
        }
    }

    fun fetchTelematics() {
        // The local list is always replaced by core's. Only when it comes back empty are the
        // telematics and network-position calls started, and the local list is refilled only here
        // or in PostVehicleCall.
        telematics = core.GetCurrentTelematicsList()
        if (telematics.isNullOrEmpty()) {
            log.Log("Calling TM")
            CallTelematics()
            CallNetworkPositions()
        }
    }

    /**
     * Refreshes the local list from core after a vehicle call finishes, so later setTelematics
     * lookups see the new data; under core's lock, so a stale empty copy is never stored last.
     */
    override fun PostVehicleCall() {
        super.PostVehicleCall()
        synchronized(core) { telematics = core.GetCurrentTelematicsList() }
    }

    fun showJH() {
        // The Button only carries the label text for fsSend along with the fragment id and event
        // name, and the same pattern opens each action below.
        val plugin = Button(context)
        plugin.text = "Journey History"
        fsSend(plugin, fragmentID, "Journey History")
        // Points history at the selected service id with the driver id cleared. The title falls
        // back from driver name to registration; for example, an empty driver name with
        // registration "AB12" gives the title "AB12".
        history.sortType =
            Journey_Sort_Type.From_Live_Map
        history.serviceID = selectedTelematic?.service_id ?: ""
        history.driverID = ""
        val driverName = selectedTelematic?.driver_name ?: ""
        history.titleToShow = if (driverName.isEmpty())
            selectedTelematic?.vehicle_registration ?: "" else driverName
        NavigateTo(Fragments.Journey_History_Date_Picker_Fragment)
    }

    fun showDP() {
        val plugin = Button(context)
        plugin.text = "Driver Performance"
        fsSend(plugin, fragmentID, "Driver Performance")
        // Same setup as showJH, with the same title fallback, but written to performance and
        // leading to the driver performance date picker.
        performance.sortType =
            Journey_Sort_Type.From_Live_Map
        var driverName = selectedTelematic?.driver_name ?: ""
        driverName = if (driverName.isEmpty()) selectedTelematic?.vehicle_registration ?: "" else driverName
        performance.titleToShow = driverName
        performance.serviceID = selectedTelematic?.service_id ?: ""
        performance.driverID = ""
        NavigateTo(Fragments.Driver_Performance_Date_Picker)
    }

    /**
     * Logs the event and navigates; it sets no shared state.
     */
    fun showStreetView() {
        val plugin = Button(context)
        plugin.text = "Street View"
        fsSend(plugin, fragmentID, "Street_View")
        NavigateTo(Fragments.Street_View)
    }

    fun showETA() {
        val plugin = Button(context)
        plugin.text = "ETA"
        fsSend(plugin, fragmentID, "ETA")
        NavigateTo(Fragments.ETA)
    }

    fun callDriver() {
        val plugin = Button(context)
        plugin.text = "Call Driver"
        fsSend(plugin, fragmentID, "Call Driver")
        // Copying mActivity into a local keeps the null check valid for the rest of the block.
        val activity = mActivity
        if (activity != null) {
            log.Log(selectedTelematic.toString())
            val driverPhone = UnNullString(selectedTelematic?.mobile_phone)
            if (driverPhone.isNotEmpty()) {
                // ACTION_DIAL only opens the dialer with the number filled in, and if no app can
                // handle it the exception is logged instead of crashing. An empty number shows an
                // alert instead.
                val callIntent = Intent(Intent.ACTION_DIAL)
                callIntent.data = Uri.parse("tel:$driverPhone")
                try {
                    activity.startActivity(callIntent)
                } catch (ex: ActivityNotFoundException) {
                    log.LogError("No dialer - ${ex.message}")
                }
            } else {
                showAlert(activity.window.context, R.string.app_name, R.string.text_lmf_message_1)
            }
        }
    }

    fun messageDriver() {
        val plugin = Button(context)
        plugin.text = "Message Driver"
        fsSend(plugin, fragmentID, "Message Driver")
        val driverPhone = UnNullString(selectedTelematic?.mobile_phone)
        if (driverPhone.isNotEmpty()) {
            // ACTION_SENDTO with an smsto: URI addresses a messaging app to that number. Without a
            // number, the alert is shown only when mActivity is non-null.
            val msgIntent = Intent(Intent.ACTION_SENDTO)
            msgIntent.data = Uri.parse("smsto:$driverPhone")
            startActivity(msgIntent)
        } else {
            val activity = mActivity
            if (activity != null) showAlert(activity.window.context, R.string.app_name, R.string.text_lmf_message_1)
        }
    }

    companion object {
        /**
         * Sets the fragment id and stores the enum's ordinal under "index" in the arguments.
         */
        fun newInstance(index: Fragments): LiveMapFlutterFragment {
            val liveMapFlutterFragment = LiveMapFlutterFragment()
            val args = Bundle()
            liveMapFlutterFragment.setFragmentID(index)
            args.putInt(
                "index",
                index.ordinal
            )
            liveMapFlutterFragment.arguments = args
            return liveMapFlutterFragment
        }
    }
}
