package com.ixlavio.kinesis.helperclasses;

import com.ixlavio.kinesis.constants.Journey_Sort_Type;
import com.ixlavio.kinesis.models.vehiclemodels.VehicleModel;
import com.ixlavio.kinesis.models.vehicleperformance.VPerformanceSummary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shared state of the vehicle performance (MPG) screens: how the vehicles are chosen (sort type),
 * what was picked, the date range, the titles of the list columns and the summary shown in detail.
 * Callers use both {@code VehiclePerformanceHelper.instance} and {@code getInstance()}.
 */
public class VehiclePerformanceHelper {

    /** Range ids sent as date_preset, by date range index: previous 7 days, previous 30 days. */
    private static final int[] RANGE_IDS = {13, 14};
    private static final int[] RANGE_DAYS = {7, 30};

    public static final VehiclePerformanceHelper instance = new VehiclePerformanceHelper();

    public static VehiclePerformanceHelper getInstance() {
        return instance;
    }

    private Journey_Sort_Type sortType = Journey_Sort_Type.All_Vehicles;
    private String startDate = "";
    private String endDate = "";
    private int dateRangeIndex = 0;
    private int currentDateRange = RANGE_IDS[0];
    private String distanceTitle = "";
    private String fuelMeasurement = "";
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

    public int getCurrentDateRange() { return currentDateRange; }
    public void setCurrentDateRange(int currentDateRange) { this.currentDateRange = currentDateRange; }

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

    /** Picks a preset range by index: 0 previous 7 days, 1 previous 30 days. */
    public void SetDateRange(int index) {
        if (index < 0 || index >= RANGE_IDS.length) {
            index = 0;
        }
        dateRangeIndex = index;
        currentDateRange = RANGE_IDS[index];
    }

    /** First and last day of the current preset range (ending today), as local calendars. */
    private Calendar[] presetRange() {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        start.add(Calendar.DAY_OF_MONTH, -(RANGE_DAYS[dateRangeIndex] - 1));
        return new Calendar[]{start, end};
    }

    private static SimpleDateFormat journeyFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    /** Local start of the current preset range, "yyyy-MM-dd'T'HH:mm:ss", for the date picker. */
    public String StartDateForJourneysForDate() {
        return journeyFormat().format(presetRange()[0].getTime());
    }

    /** Local end of the current preset range, "yyyy-MM-dd'T'HH:mm:ss", for the date picker. */
    public String EndDateForJourneysForDate() {
        return journeyFormat().format(presetRange()[1].getTime());
    }
}
