package com.ixlavio.kinesis.baseclasses

import android.widget.EditText

import com.google.gson.JsonArray
import com.google.gson.JsonElement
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
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsGroupObject
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Network plumbing plus the helpers and UI hooks every base fragment shares. The list loaders
 * (positions, telematics objects, telematics groups) have their own callback: the answer is stored
 * in [CoreVehicleDriverHelper] and then [PostVehicleCall] continues the caller's flow, so the
 * fragment's own [networkCall] and parseSuccess are left alone.
 */
interface BaseNetworkInterface : NetworkInterface {

    var fragmentID: Fragments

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

    fun loadList(url: String, store: (String) -> Unit) {
        log.LogNetwork("GET: $url")
        val request = Request.Builder().url(url).header("Authorization", urlConstructor.validToken()).get().build()
        try {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    parseFailure(e.message ?: e.toString())
                }

                override fun onResponse(call: Call, response: Response) {
                    val code = response.code()
                    if (code == 401 || code == 403) {
                        response.close()
                        invalidToken()
                    } else if (!response.isSuccessful) {
                        parseFailure(response)
                    } else {
                        val body = response.body()?.string() ?: ""
                        try {
                            store(body)
                        } catch (e: Exception) {
                            log.LogError("Could not read list: ${e.message}")
                        }
                        PostVehicleCall()
                    }
                }
            })
        } catch (e: Exception) {
            parseFailure(e.message ?: e.toString())
        }
    }

    /** Stores the fleet from a positions answer (a list of vehicles, or an object holding one). */
    fun parseVehicles(response: String) {
        val root = JsonParser().parse(response)
        val vehicles: ArrayList<VehicleModel> = gson.fromJson(listIn(root, "devices", "vehicles", "positions", "data", "results"),
                object : TypeToken<ArrayList<VehicleModel>>() {}.type) ?: ArrayList()
        core.SetCurrentVehicleList(vehicles)
        if (root.isJsonObject) {
            val groups = listIn(root, "device_groups", "groups")
            if (groups.size() > 0) {
                core.SetCurrentVehicleGroup(gson.fromJson(groups, object : TypeToken<ArrayList<GroupModel>>() {}.type))
            }
        }
        log.Log("Stored ${vehicles.size} vehicles")
    }

    fun parseTelematics(response: String) {
        val list: ArrayList<TelematicsObject> = gson.fromJson(listIn(JsonParser().parse(response), "telematics_objects", "data", "results"),
                object : TypeToken<ArrayList<TelematicsObject>>() {}.type) ?: ArrayList()
        core.SetCurrentTelematicsList(list)
        log.Log("Stored ${list.size} telematics objects")
    }

    fun parseTelematicGroups(response: String) {
        val list: ArrayList<TelematicsGroupObject> = gson.fromJson(listIn(JsonParser().parse(response), "telematics_object_groups", "groups", "data", "results"),
                object : TypeToken<ArrayList<TelematicsGroupObject>>() {}.type) ?: ArrayList()
        core.SetCurrentTelematicsGroup(list)
        log.Log("Stored ${list.size} telematics groups")
    }

    /** The answer itself when it is a list, else the first list found under one of [keys]. */
    fun listIn(root: JsonElement, vararg keys: String): JsonArray {
        if (root.isJsonArray) return root.asJsonArray
        if (root.isJsonObject) {
            val obj = root.asJsonObject
            for (key in keys) {
                val value = obj.get(key)
                if (value != null && value.isJsonArray) return value.asJsonArray
                if (value != null && value.isJsonObject) return listIn(value, *keys)
            }
        }
        return JsonArray()
    }

    //------------------------------------Java-style accessors used by subclasses------------------------------------//
    fun BaseNetworkInterface.getFragmentID(): Fragments = fragmentID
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
