/*
 * One shared object, created when the class loads, holds what the vehicle performance screens pass
 * between each other, and takes its date presets and their day ranges from PresetRangeHelper. The
 * string and list setters turn null into an empty value, so readers of those fields never get
 * null. The device list and the selected summary stay null until a screen sets them. Getters hand
 * out the stored lists themselves, so changing a returned list changes the shared state for every
 * screen.
 */
package com.ixlavio.kinesis.helperclasses;

import com.ixlavio.kinesis.constants.Journey_Sort_Type;
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel;
import com.ixlavio.kinesis.models.vehicleperformance.VPerformanceSummary;

import java.util.ArrayList;

/**
 * Shared state of the vehicle performance (MPG) screens: how the vehicles are chosen (sort type),
 * what was picked, the date range, the titles of the list columns and the summary shown in detail.
 * Callers use both {@code VehiclePerformanceHelper.instance} and {@code getInstance()}.
 */
public class VehiclePerformanceHelper extends PresetRangeHelper {

    /**
     * Both this field and getInstance give the same object, so state set through one is seen
     * through the other.
     */
    public static final VehiclePerformanceHelper instance = new VehiclePerformanceHelper();

    public static VehiclePerformanceHelper getInstance() {
        return instance;
    }

    /** Preset indexes: 0 previous 7 days, 1 previous 30 days. */
    private VehiclePerformanceHelper() {
        // Index 0 maps to id 13 and index 1 to id 14, so the range starts as 13; SetDateRange(2)
        // or higher falls outside the id array and throws.
        super(0, 13, 14);
    }

    /**
     * Starts at All_Vehicles; the setter stores any value given, null included.
     */
    private Journey_Sort_Type sortType = Journey_Sort_Type.All_Vehicles;
    /**
     * These dates are separate from the preset range: presetRange() and the date picker strings
     * never read them.
     */
    private String startDate = "";
    private String endDate = "";
    private String distanceTitle = "";
    private String fuelMeasurement = "";
    /**
     * Null until a screen sets it, so readers must check before use.
     */
    private ArrayList<VehicleModel> currentDevices = null;
    private VPerformanceSummary selectedSummary = null;
    private ArrayList<String> driversToSelect = new ArrayList<>();
    private ArrayList<String> vehiclesToSelect = new ArrayList<>();
    private ArrayList<String> groupsToSelect = new ArrayList<>();

    public Journey_Sort_Type getSortType() { return sortType; }
    public void setSortType(Journey_Sort_Type sortType) { this.sortType = sortType; }

    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate == null ? "" : startDate; }

    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate == null ? "" : endDate; }

    public String getDistanceTitle() { return distanceTitle; }
    public void setDistanceTitle(String distanceTitle) { this.distanceTitle = distanceTitle == null ? "" : distanceTitle; }

    public String getFuelMeasurement() { return fuelMeasurement; }
    public void setFuelMeasurement(String fuelMeasurement) { this.fuelMeasurement = fuelMeasurement == null ? "" : fuelMeasurement; }

    public ArrayList<VehicleModel> getCurrentDevices() { return currentDevices; }
    public void setCurrentDevices(ArrayList<VehicleModel> currentDevices) { this.currentDevices = currentDevices; }

    public VPerformanceSummary getSelectedSummary() { return selectedSummary; }
    public void setSelectedSummary(VPerformanceSummary selectedSummary) { this.selectedSummary = selectedSummary; }

    public ArrayList<String> getDriversToSelect() { return driversToSelect; }
    public void setDriversToSelect(ArrayList<String> driversToSelect) { this.driversToSelect = driversToSelect == null ? new ArrayList<String>() : driversToSelect; }

    public ArrayList<String> getVehiclesToSelect() { return vehiclesToSelect; }
    public void setVehiclesToSelect(ArrayList<String> vehiclesToSelect) { this.vehiclesToSelect = vehiclesToSelect == null ? new ArrayList<String>() : vehiclesToSelect; }

    public ArrayList<String> getGroupsToSelect() { return groupsToSelect; }
    public void setGroupsToSelect(ArrayList<String> groupsToSelect) { this.groupsToSelect = groupsToSelect == null ? new ArrayList<String>() : groupsToSelect; }
}
