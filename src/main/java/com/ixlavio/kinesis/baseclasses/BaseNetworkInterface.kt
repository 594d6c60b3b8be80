/*
 * Lets a fragment load the fleet lists in one shared way. Each Call method hands loadList a URL
 * and a parser; loadList sends an authorised GET through enqueueRequest and passes the text it
 * receives to that parser. Each parser stores its result in core. A parse error is only logged, so
 * PostVehicleCall still runs and core may keep earlier lists. The helper properties look up their
 * singleton on every read instead of holding one. Implementers supply fragmentID and the four UI
 * hooks, and may leave registerDatabaseListeners empty.
 */
package com.ixlavio.kinesis.baseclasses

import android.widget.EditText

import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.DisplayHelper
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper
import com.ixlavio.kinesis.helperclasses.JourneyHistoryHelper
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VehiclePerformanceHelper
import com.ixlavio.kinesis.interfaces.NetworkInterface
import com.ixlavio.kinesis.models.vehiclemodels.PositionModel
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsGroupObject
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject

import okhttp3.Request

/**
 * Network plumbing plus the helpers and UI hooks every base fragment shares. The list loaders
 * (positions, telematics objects, telematics groups) have their own onSuccess: the answer is stored
 * in [CoreVehicleDriverHelper] and then [PostVehicleCall] continues the caller's flow, so the
 * fragment's own [networkCall] and parseSuccess are left alone.
 */
interface BaseNetworkInterface : NetworkInterface {

    /**
     * Says which screen this is. An interface cannot hold state, so each implementer must provide
     * storage for it.
     */
    var fragmentID: Fragments

    /**
     * Each read calls getInstance, so every implementer sees the same helper object.
     */
    val core: CoreVehicleDriverHelper
        get() = CoreVehicleDriverHelper.getInstance()

    val settings: SettingHelper
        get() = SettingHelper.getInstance()

    val history: JourneyHistoryHelper
        get() = JourneyHistoryHelper.getInstance()

    val performance: DriverPerformanceHelper
        get() = DriverPerformanceHelper.getInstance()

    val vPerformance: VehiclePerformanceHelper
        get() = VehiclePerformanceHelper.getInstance()

    val notifications: NotificationHelper
        get() = NotificationHelper.getInstance()

    val display: DisplayHelper
        get() = DisplayHelper.getInstance()

    //---------------------------------------------------UI hooks---------------------------------------------------//
    fun AddTitle(title: String)

    fun CompleteFragmentCreation()

    fun NavigateTo(fragment: Fragments)

    fun closeKeyboard(closingTarget: EditText)

    fun registerDatabaseListeners() {
    }

    //---------------------------------------------------List loaders---------------------------------------------------//
    fun CallNetworkPositions() {
        loadList(urlConstructor.GetLivePositions()) { parseVehicles(it) }
    }

    fun CallTelematics() {
        loadList(urlConstructor.getTelematics()) { parseTelematics(it) }
    }

    fun CallTelematicGroups() {
        loadList(urlConstructor.getTelematicsGroups()) { parseTelematicGroups(it) }
    }

    /**
     * The Authorization header takes urlConstructor.validToken() at the moment the request is
     * built, not when it is sent.
     */
    fun loadList(url: String, store: (String) -> Unit) {
        log.LogNetwork("GET: $url")
        enqueueRequest(Request.Builder().url(url).header("Authorization", urlConstructor.validToken()).get().build()) {
            // Catching here stops a malformed answer from ending the flow: the error is logged and
            // PostVehicleCall below still runs.
            try {
                store(it)
            } catch (e: Exception) {
                log.LogError("Could not read list: ${e.message}")
            }
            PostVehicleCall()
        }
    }

    /** Stores the fleet and its device groups from a positions answer. */
    fun parseVehicles(response: String) {
        val positions = gson.fromJson(response, PositionModel::class.java)
        core.SetCurrentVehicleList(positions.devices)
        // An empty group list leaves the groups already in core untouched, while the vehicle list
        // above is passed on even when it is empty.
        if (positions.device_groups.size > 0) {
            core.SetCurrentVehicleGroup(positions.device_groups)
        }
        log.Log("Stored ${positions.devices.size} vehicles")
    }

    fun parseTelematics(response: String) {
        // A missing telematics_objects field makes Gson return null, so an empty list is stored.
        // An answer that is not a JSON object makes asJsonObject throw, and loadList logs that.
        val list: ArrayList<TelematicsObject> = gson.fromJson(JsonParser().parse(response).asJsonObject.get("telematics_objects"),
                object : TypeToken<ArrayList<TelematicsObject>>() {}.type) ?: ArrayList()
        core.SetCurrentTelematicsList(list)
        log.Log("Stored ${list.size} telematics objects")
    }

    fun parseTelematicGroups(response: String) {
        // Works like parseTelematics but reads telematics_object_groups; a missing field stores an
        // empty group list.
        val list: ArrayList<TelematicsGroupObject> = gson.fromJson(JsonParser().parse(response).asJsonObject.get("telematics_object_groups"),
                object : TypeToken<ArrayList<TelematicsGroupObject>>() {}.type) ?: ArrayList()
        core.SetCurrentTelematicsGroup(list)
        log.Log("Stored ${list.size} telematics groups")
    }

    //------------------------------------Java-style accessors used by subclasses------------------------------------//
    fun BaseNetworkInterface.getFragmentID(): Fragments = fragmentID
    /**
     * These are member extensions, so they can be called only with a BaseNetworkInterface in
     * scope, such as inside an implementing class. Each one just reads or writes the property of
     * the same name.
     */
    fun BaseNetworkInterface.getNetworkCall(): NetworkCalls = networkCall
    fun BaseNetworkInterface.setNetworkCall(call: NetworkCalls) { networkCall = call }
    fun BaseNetworkInterface.getParams(): HashMap<String, String> = params
    fun BaseNetworkInterface.getLog(): LoggingService = log
    fun BaseNetworkInterface.getGson() = gson
    fun BaseNetworkInterface.getCore(): CoreVehicleDriverHelper = core
    fun BaseNetworkInterface.getSettings(): SettingHelper = settings
    fun BaseNetworkInterface.getHistory(): JourneyHistoryHelper = history
    fun BaseNetworkInterface.getPerformance(): DriverPerformanceHelper = performance
    fun BaseNetworkInterface.getVPerformance(): VehiclePerformanceHelper = vPerformance
}
