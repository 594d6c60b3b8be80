/*
 * Process-wide singleton that caches the current customer, vehicle, vehicle list, telematics list
 * and group lists, and loads most of them from SettingHelper on first read. Getters treat null, or
 * an empty list, as not loaded and fetch again from settings, so storing an empty list makes the
 * next read reload from the store. Setters replace the cache, and setting the customer also writes
 * its id and reads the record from the app database. Feature checks are derived from the cached
 * customer and fall back to fixed defaults when none is found.
 */
package com.ixlavio.kinesis.helperclasses

import com.ixlavio.kinesis.constants.Fleet_Type
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.models.stations.StationDetails
import com.ixlavio.kinesis.models.usermodels.CustomerModel
import com.ixlavio.kinesis.models.vehiclemodels.GroupModel
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsGroupObject
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel
import com.ixlavio.kinesis.views.activities.KinesisActivity

/**
 * Helper that works in memory with the various models in the system
 */

class CoreVehicleDriverHelper
{
    /*  Variables  */
    private var currentCustomerObject: CustomerModel? = null
    private var currentVehicleObject : VehicleModel? = null


    val settings = SettingHelper.getInstance()

    private var currentVehicleObjectsList: ArrayList<VehicleModel> = ArrayList()
    private var currentTelematicObjectsList: ArrayList<TelematicsObject> = ArrayList()
    private var currentVehicleGroupObjectsList: ArrayList<GroupModel> = ArrayList()

    private var currentTelematicGroupList: ArrayList<TelematicsGroupObject> = ArrayList()

    private var currentlySelectedStation: StationDetails? = null

    var zoomMapToFleet: Boolean = true
    var redisplayFleet = false

    /*  Static/Singleton Variables  */
    // CoreVehicleDriverHelper singleton for all helper methods here.
    companion object {
        @JvmField val instance = CoreVehicleDriverHelper()
        fun getInstance() : CoreVehicleDriverHelper {
            return instance
        } }


    // A missing customer or field counts as 0; for example 1 gives Driver_ID, and 7 falls to
    // Non_Driver_ID like 0.
    fun FleetType() : Fleet_Type
    {
        return when(GetCurrentCustomer()?.telematics_fleet_type ?: 0)
        {
            0 -> Fleet_Type.Non_Driver_ID
            1 -> Fleet_Type.Driver_ID
            2 -> Fleet_Type.Mixed_Fleet
            else -> Fleet_Type.Non_Driver_ID
        }
    }

    fun IsCoreCustomer() : Boolean
    {
        // Unlike the other checks, this one defaults to true when no customer is loaded.
        return GetCurrentCustomer()?.is_kinesis_core_customer ?: true
    }

    fun IsAtomCustomer() : Boolean
    {
        return GetCurrentCustomer()?.is_atom_only_customer ?: false
    }

    fun IsTelematicsCustomer() : Boolean
    {
        return true
    }

     fun IsDashcamCustomer() : Boolean
    {
        return GetCurrentCustomer()?.features?.contains("show_dashcam_features") ?: false
    }

    // A null result from settings is not cached, so each call retries the load until a customer is
    // found.
    fun GetCurrentCustomer() : CustomerModel?
    {
        if(currentCustomerObject == null)
            currentCustomerObject = settings.getCurrentCustomer()
        return currentCustomerObject
    }

    fun ShouldSeeNewUI() : Boolean
    {
        val customer = GetCurrentCustomer()
        val features = customer?.features ?: listOf()
        val allowedCustomers = arrayListOf("2204199520001")
        // With no customer, the id compared is "0", so only the feature flag can grant access.
        return features.contains("has_new_ui") || allowedCustomers.contains(customer?.customer_id ?: "0")
    }

    fun CanShowLiveMap() : Boolean {
        return GetCurrentCustomer()?.has_live_map ?: false
    }

    fun CanShowJH() : Boolean {
        return GetCurrentCustomer()?.has_journey_history ?: false
    }

    fun CanShowDP() : Boolean {
        return GetCurrentCustomer()?.has_driver_performance ?: false
    }

    fun CanCallGroups() : Boolean {
        return GetCurrentCustomer()?.has_group_manage ?: false
    }

    fun shouldShowDashcam(): Boolean {
        val customer = GetCurrentCustomer()
        // Both the country-code match and the dashcam feature are needed; a missing customer fails
        // the first test.
        val ukOrIreland = customer?.country_code == "44" || customer?.country_code == "353"
        if(ukOrIreland && IsDashcamCustomer()) return true
        return false
    }

    fun SetCurrentCustomer(customer: String)
    {
        SettingHelper.getInstance().writeString(key = SettingsConstants.SettingsKeys.Customer_ID, value = customer)

        // Retrieve the customer, and set it locally
        val customerEntity = KinesisActivity.getDatabase()?.customerDao()?.findCustomerByID(customerID = customer)
        // If the database or the record is missing, the cache becomes null, and the next
        // GetCurrentCustomer falls back to settings.
        currentCustomerObject = customerEntity?.CreateCustomerModel()
    }

    fun SetCurrentCustomerName(customer: String)
    {
        SettingHelper.getInstance().writeString(key = SettingsConstants.SettingsKeys.Customer_Name, value = customer)
    }

    fun GetCurrentVehicle() : VehicleModel?
    {
        if(currentVehicleObject == null)
            currentVehicleObject = settings.getCurrentVehicle()
        return currentVehicleObject
    }

    fun SetCurrentVehicle(vehicle: VehicleModel?) {
        // The cache and the stored value are both replaced, so the next read does not reload.
        currentVehicleObject = vehicle
        settings.SetCurrentVehicle(vehicle)
    }

    // Stores the selected vehicle in settings; the cached one is then read back from there
    fun SetCurrentVehicle(vehicle: Int)
    {
        currentVehicleObject = null
        settings.SetCurrentVehicle(vehicle)
    }

    // In memory first, then, in store, else, empty
    // Synchronized, or a network thread's list can be overwritten by another's reload from store
    @Synchronized
    fun GetCurrentVehicleList(): ArrayList<VehicleModel>
    {
        if(currentVehicleObjectsList.isEmpty())
            currentVehicleObjectsList = settings.getCurrentVehicleList()
        // Returns the cached list itself, not a copy, so changes made by callers change the shared
        // state.
        return currentVehicleObjectsList
    }

    @Synchronized
    fun GetCurrentTelematicsList(): ArrayList<TelematicsObject>
    {
        if(currentTelematicObjectsList.isEmpty())
            currentTelematicObjectsList = settings.getCurrentTelematicsList()
        return currentTelematicObjectsList
    }

    @Synchronized
    fun SetCurrentTelematicsList(telematicsList: ArrayList<TelematicsObject>?) {
        if (telematicsList != null) {
            // A null list is stored as empty, which the getter then treats as not loaded.
            currentTelematicObjectsList = telematicsList
        } else {
            currentTelematicObjectsList = ArrayList()
        }
    }

    // In memory first, then, in store, else, empty
    fun GetCurrentVehicleGroupList(): ArrayList<GroupModel>
    {
        if(currentVehicleGroupObjectsList.isEmpty())
            currentVehicleGroupObjectsList = settings.GetcurrentVehicleGroupList()
        return currentVehicleGroupObjectsList
    }

    fun GetCurrentTelematicsGroupList(): ArrayList<TelematicsGroupObject>
    {
        // Has no settings fallback: it stays empty until SetCurrentTelematicsGroup is called.
        return currentTelematicGroupList
    }

    // Set the current list of vehicles
    @Synchronized
    fun SetCurrentVehicleList(vehicleList: ArrayList<VehicleModel>?) {

        // The visibility flags of vehicles already shown carry over by id to the new list. If the
        // current list is empty, the incoming list is taken as it is.
        if (vehicleList != null && currentVehicleObjectsList.isNotEmpty()) {

            // carry over visibility variable
            for (new in vehicleList) {
                // Nested search by id; for example, old id 1 hidden and new ids 1 and 2 both
                // visible leave id 1 hidden and id 2 visible.
                for (old in currentVehicleObjectsList) {
                    if (new.id == old.id) {
                        new.visible = old.visible
                        break
                    }
                }
            }

            currentVehicleObjectsList = vehicleList
        } else {
            currentVehicleObjectsList = vehicleList ?: ArrayList()
        }
    }

    // Copies flags the other way, from the incoming list onto the cached one, and never replaces
    // the cached list. It does nothing when the cache is empty, and ids that are not cached are
    // ignored.
    fun UpdateCurrentVehicleList(vehicleList: ArrayList<VehicleModel>?) {

        if (vehicleList != null && currentVehicleObjectsList.isNotEmpty()) {

            // carry over visibility variable
            for (new in vehicleList) {
                for (old in currentVehicleObjectsList) {
                    if (new.id == old.id) {
                        old.visible = new.visible
                        break
                    }
                }
            }

        }
    }

    // Builds a new list from each vehicle's copy(), so adding or removing entries leaves the
    // cached list unchanged.
    fun GetCurrentVehicleListCloned() : ArrayList<VehicleModel> {
        val clonedList = ArrayList<VehicleModel>()
        GetCurrentVehicleList().forEach { vehicle ->
            clonedList.add(vehicle.copy())
        }
        return clonedList
    }

    fun GetCurrentVehicleServiceID() : String
    {
        // An empty string stands for no vehicle as well as no service id, as in the driver getters
        // below.
        return GetCurrentVehicle()?.service_id?: ""
    }

    // Reads through GetCurrentVehicleList, so it may load from settings, and it returns a new list
    // holding only the vehicles whose visible flag is set.
    fun GetVehiclesToShow(): List<VehicleModel>{
        val vehicles = GetCurrentVehicleList()
        val visibleVehicles = ArrayList<VehicleModel>()
        vehicles.forEach {
            if (it.visible){
                visibleVehicles.add(it)
            }
        }
        return visibleVehicles
    }

    fun GetCurrentVehicleGroupsCloned() : ArrayList<GroupModel> {
        val clonedList = ArrayList<GroupModel>()
        GetCurrentVehicleGroupList().forEach { group ->
            val clonedGroup = group.copy()
            // Every clone is marked visible, whatever the flag on the cached group.
            clonedGroup.visible = true
            clonedList.add(clonedGroup)
        }
        return clonedList
    }

    fun GetCurrentDriverGroupsCloned() : ArrayList<GroupModel> {
        val clonedList = ArrayList<GroupModel>()

        GetCurrentTelematicsGroupList().forEach { group ->
            if(group.type == "3")
                clonedList.add(group.CreateGroupModel())
        }
        return clonedList
    }

    fun SetCurrentVehicleGroup(device_groups: ArrayList<GroupModel>?) {
        if (device_groups != null) {
            currentVehicleGroupObjectsList = device_groups
        } else {
            currentVehicleGroupObjectsList = ArrayList()
        }
    }

    fun GetCurrentVehicleDriverName() : String
    {
        return GetCurrentVehicle()?.driver_name ?: ""
    }

    fun SetCurrentTelematicsGroup(telematicsGroups: ArrayList<TelematicsGroupObject>?) {
        if (telematicsGroups != null) {
            currentTelematicGroupList = telematicsGroups
        } else {
            currentTelematicGroupList = ArrayList()
        }
    }

    fun setSelectedStation(stationDetails: StationDetails){
        // Kept in memory only and null until set; nothing here reads or writes it through
        // settings.
        currentlySelectedStation = stationDetails
    }

    fun GetCurrentStation() : StationDetails?
    {
        return currentlySelectedStation
    }


    fun GetCurrentVehicleDriverID() : String
    {
        return GetCurrentVehicle()?.driver_id?: ""
    }

}
