package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.database.entities.Setting
import com.ixlavio.kinesis.database.entities.Telematics
import com.ixlavio.kinesis.database.entities.TelematicsGroup
import com.ixlavio.kinesis.database.entities.Vehicle
import com.ixlavio.kinesis.database.entities.VehiclesGroup
import com.ixlavio.kinesis.helpermethods.createListFromString
import com.ixlavio.kinesis.models.usermodels.CustomerModel
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsGroupObject
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

import io.reactivex.disposables.Disposable

/**
 *  Helper class for interacting with application Settings
 **/
class SettingHelper {
    companion object {
        @JvmField val instance: SettingHelper = SettingHelper()
        @JvmStatic fun getInstance() = instance
    }

    /** Current Vehicle object */
    private var currentVehicle: VehicleModel? = null

    var updated = false

    var subscription: Disposable? = null

    fun registerDatabaseListeners() {
    }

    init {
        registerDatabaseListeners()
    }

    //---------------------------------------------------------------------------------------
    // CRUD for all types and write/read objects
    //---------------------------------------------------------------------------------------
    /**
     * Write a string setting
     *
     * @param key Key in [SettingsConstants.SettingsKeys]
     * @param value String value to save
     */
    fun writeString(key: SettingsConstants.SettingsKeys, value: String) {
        // Only the string slot carries the value; the integer, boolean, long and float slots are
        // filled with 0, false, 0 and 0f.
        val setting = Setting(
            key.name, SettingsConstants.SettingsDataTypes.Settings_String.name, 0,
            false, 0, value, 0f
        )

        writeSetting(setting)
    }

    /**
     * Write a Int setting
     *
     * @param key Key in [SettingsConstants.SettingsKeys]
     * @param value Integer value to save
     */
    fun writeInt(key: SettingsConstants.SettingsKeys, value: Int) {
        // The string slot is left empty; readString on this key gives the integer as text.
        val setting = Setting(
            key.name, SettingsConstants.SettingsDataTypes.Settings_Integer.name, value,
            false, 0, "", 0f
        )

        writeSetting(setting)
    }

    /**
     * Write a Boolean setting
     *
     * @param key Key in [SettingsConstants.SettingsKeys]
     * @param value Boolean value to save
     */
    fun writeBool(key: SettingsConstants.SettingsKeys, value: Boolean) {
        val setting = Setting(
            key.name, SettingsConstants.SettingsDataTypes.Settings_Boolean.name, 0,
            value, 0, "", 0f
        )

        writeSetting(setting)
    }

    /**
     * Write a Float setting
     *
     * @param key Key in [SettingsConstants.SettingsKeys]
     * @param value Float value to save
     */
    fun writeFloat(key: SettingsConstants.SettingsKeys, value: Float) {
        val setting = Setting(
            key.name, SettingsConstants.SettingsDataTypes.Settings_Float.name, 0,
            false, 0, "", value
        )

        writeSetting(setting)
    }

    /**
     * Write a Long setting
     *
     * @param key Key in [SettingsConstants.SettingsKeys]
     * @param value Long value to save
     */
    fun writeLong(key: SettingsConstants.SettingsKeys, value: Long) {
        val setting = Setting(
            key.name, SettingsConstants.SettingsDataTypes.Settings_Long.name, 0,
            false, value, "", 0f
        )

        writeSetting(setting)
    }

    /**
     * Clears the updated flag before every write, so a caller watching it sees false until
     * something sets it again.
     */
    fun writeSetting(setting: Setting) {
        updated = false
        KinesisActivity.database?.settingDao()?.insertSetting(setting)
    }

    /**
     * Read a string from the Settings database
     *
     * @param key Key in [SettingsConstants.SettingsKeys]
     * @param default Default string if not set
     */
    fun readString(key: SettingsConstants.SettingsKeys, default: String = ""): String
    {
        // A missing database, a missing row or a null string value all give the default; an empty
        // string is returned as is.
        var setting = KinesisActivity.database?.settingDao()?.retrieveSettingByKey(key.name)

        return setting?.settingValue() ?: default
    }

    /**
     * Read a Boolean from the Settings database
     *
     * @param key Key in [SettingsConstants.SettingsKeys]
     * @param default Default boolean if not set
     */
    fun readBoolean(key: SettingsConstants.SettingsKeys, default: Boolean =false): Boolean
    {
        var setting = KinesisActivity.database?.settingDao()?.retrieveSettingByKey(key.name)
        // Each boolean read is logged with its key and value; when the setting is absent both
        // print as null.
        LoggingService.sharedService?.Log("Reading Bool ${setting?.setting_key} : ${setting?.setting_boolean?.toString()}")
        return setting?.setting_boolean ?: default
    }

    /**
     * Read a Int from the Settings database
     *
     * @param key Key in settings
     * @param default Default int if not set
     */
    fun readInt(key: SettingsConstants.SettingsKeys, default: Int = -1): Int
    {
        var setting = KinesisActivity.database?.settingDao()?.retrieveSettingByKey(key.name)
        LoggingService.sharedService?.Log("Reading Int ${setting?.setting_key} : ${setting?.setting_integer?.toString()}")
        // The default of -1 matches the Selected_ID value written when no vehicle is selected.
        return setting?.setting_integer ?: default
    }

    //---------------------------------------------------------------------------------------
    // Setter for vehicle
    //---------------------------------------------------------------------------------------
    fun SetCurrentVehicle(vehicle: Int) {
        // The id is stored before the lookup, so an id with no matching row is still saved as the
        // selection.
        writeInt(SettingsConstants.SettingsKeys.Selected_ID, vehicle)
        currentVehicle = null
        var foundVehicle = KinesisActivity.database?.vehicleDao()?.findVehicleByID(vehicle)
        if(foundVehicle != null) {
            // CoreVehicleDriverHelper stores the found vehicle back here through
            // SetCurrentVehicle(VehicleModel), so both cached copies follow the new id.
            CoreVehicleDriverHelper.instance.SetCurrentVehicle(foundVehicle.CreateVehicleModel())
        }
    }

    /**
     * A null vehicle stores -1, which getCurrentVehicle later looks up as an id.
     */
    fun SetCurrentVehicle(vehicle: VehicleModel?) {

        if ((vehicle != null))
        {
            writeInt(SettingsConstants.SettingsKeys.Selected_ID, vehicle.id)
            currentVehicle = vehicle
        }
        else
        {
            writeInt(SettingsConstants.SettingsKeys.Selected_ID, -1)
            currentVehicle = null
        }
    }

    fun getCurrentVehicle(): VehicleModel? {
        // The cached vehicle wins over the stored id; the Int overload clears it, so the stored id
        // is looked up after a selection by id.
        if(currentVehicle != null) {
            return currentVehicle
        }

        // With no stored id this looks up -1, giving null unless a vehicle has that id.
        val id = readInt(SettingsConstants.SettingsKeys.Selected_ID)
        return KinesisActivity.database?.vehicleDao()?.findVehicleByID(id)?.CreateVehicleModel()
    }

    fun getCurrentVehicleList(): ArrayList<VehicleModel> {
        // The unsafe cast throws if the database is null or the DAO list is not an ArrayList,
        // rather than returning an empty list.
        val vehicles = KinesisActivity.database?.vehicleDao()?.getAllVehicles() as ArrayList<Vehicle>
        val vehicleList = ArrayList<VehicleModel>()
        for(v in vehicles) {
            vehicleList.add(v.CreateVehicleModel())
        }
        return vehicleList
    }

    /**
     * Clears both tables and then resets the in-memory lists held by CoreVehicleDriverHelper, so
     * neither keeps stale vehicles.
     */
    fun RemoveAllVehicles() {
        KinesisActivity.database?.vehicleDao()?.clearVehicles()
        KinesisActivity.database?.telematicsDao()?.clearTelematics()
        CoreVehicleDriverHelper.instance.SetCurrentVehicle(null)
        CoreVehicleDriverHelper.instance.SetCurrentVehicleList(null)
        CoreVehicleDriverHelper.instance.SetCurrentTelematicsList(null)
    }

    fun RemoveAllGroups() {
        KinesisActivity.database?.telematicsGroupDao()?.clearTelematicsGroup()
        KinesisActivity.database?.vehiclesGroupDao()?.clearVehicleGroup()
        CoreVehicleDriverHelper.instance.SetCurrentVehicleGroup(null)
        CoreVehicleDriverHelper.instance.SetCurrentTelematicsGroup(null)
    }

    fun getCurrentCustomer(): CustomerModel? {
        // The customer id is read as a string and defaults to an empty string when unset.
        val id = readString(SettingsConstants.SettingsKeys.Customer_ID)
        val customer = KinesisActivity.database?.customerDao()?.findCustomerByID(id)
        return customer?.CreateCustomerModel()
    }

    fun getCurrentTelematicsList(): ArrayList<TelematicsObject> {
        // Like getCurrentVehicleList, this throws on a null database instead of returning an empty
        // list.
        val telematics = KinesisActivity.database?.telematicsDao()?.getAllTelematics() as ArrayList<Telematics>
        val telematicsList = ArrayList<TelematicsObject>()
        for(v in telematics) {
            telematicsList.add(v.CreateTelematicsModel())
        }
        return telematicsList
    }

    /**
     * Removes vehicles, telematics and both group tables; customer rows and other settings are
     * left in place.
     */
    fun ClearCustomerData() {
        RemoveAllVehicles()
        RemoveAllGroups()
    }

    fun GetcurrentVehicleGroupList(): ArrayList<GroupModel> {
        // The cast throws on a null database or a non-ArrayList result.
        val groups = KinesisActivity.database?.vehiclesGroupDao()?.getAllVehicleGroups() as ArrayList<VehiclesGroup>
        val groupList = ArrayList<GroupModel>()
        for(v in groups) {
            groupList.add(v.CreateVehicleGroupModel())
        }
        return groupList
    }

    fun GetcurrentTelematicsGroupList(): ArrayList<TelematicsGroupObject> {
        val groups = KinesisActivity.database?.telematicsGroupDao()?.getAllTelematicsGroups() as ArrayList<TelematicsGroup>
        val groupList = ArrayList<TelematicsGroupObject>()
        for(v in groups) {
            groupList.add(v.CreateTelematicsGroupModel())
        }
        return groupList
    }

    /** A list stored as one ", "-joined string; [default] when nothing is stored. */
    fun getStringList(key: SettingsConstants.SettingsKeys, default: ArrayList<String>): ArrayList<String> {
        val stored = readString(key)
        return if (stored.isBlank()) default else ArrayList(stored.createListFromString())
    }

    fun getVehicle(service_id: String): VehicleModel? {
        // Returns null when the database is missing or no vehicle has that service id.
        val vehicle = KinesisActivity.database?.vehicleDao()?.findVehicleByServiceID(service_id)
        return vehicle?.CreateVehicleModel()
    }
}
