package com.ixlavio.kinesis.helperclasses;

import com.ixlavio.kinesis.constants.Journey_Sort_Type;
import com.ixlavio.kinesis.java.GraphLayouts.GraphContainer;
import com.ixlavio.kinesis.models.performance.DetailedReportDisplayColours;
import com.ixlavio.kinesis.models.performance.DetailedReportEventBreakdowns;
import com.ixlavio.kinesis.models.performance.DetailedReportItem;
import com.ixlavio.kinesis.models.performance.EventSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The state shared by the driver performance and speeding screens: what was chosen (sort type,
 * drivers, vehicles, groups, dates), the last answers from the server and the event picked.
 * Callers reach it both as Kotlin properties and through the getters and setters, and the single
 * instance both as {@code instance} and {@code getInstance()}.
 */
public class DriverPerformanceHelper extends PresetRangeHelper {

    public static final DriverPerformanceHelper instance = new DriverPerformanceHelper();

    public static DriverPerformanceHelper getInstance() {
        return instance;
    }

    private Journey_Sort_Type sortType = Journey_Sort_Type.All_Drivers;
    private String titleToShow = "";
    private String driverID = "";
    private String serviceID = "";
    /** Set from the vehicle's private flag when a vehicle row is opened. */
    public boolean driverLocked = false;

    private ArrayList<String> driversToSelect = new ArrayList<>();
    private ArrayList<String> vehiclesToSelect = new ArrayList<>();
    private ArrayList<String> groupsToSelect = new ArrayList<>();

    /** "" means not set; otherwise yyyy-MM-dd'T'HH:mm:ss. */
    private String startDate = "";
    private String endDate = "";

    private EventSummary currentDriverPerformance = null;
    private int currentSelectedEventType = 13;
    private DetailedReportDisplayColours currentColours = new DetailedReportDisplayColours();
    private List<DetailedReportItem> currentEventList = new ArrayList<>();
    private DetailedReportItem currentEvent = new DetailedReportItem();
    private DetailedReportEventBreakdowns currentSpeedBreakdownList = null;
    private String distanceToDisplay = "";

    /** The columns of the performance graph, filled by EventSummary.fillGraph and drawn by GraphReport. */
    private ArrayList<GraphContainer> graphColumns = new ArrayList<>();

    /** Preset indexes: 0 previous 7 days, 1 yesterday, 2 today. */
    private DriverPerformanceHelper() {
        super(2, 13, 12, 11);
    }

    /** The chosen start date, or the preset range's first day when none is chosen. */
    @Override
    public String StartDateForJourneysForDate() {
        // Start and end fall back independently, so a chosen start with no end pairs with the
        // preset range's last day.
        return startDate.isEmpty() ? super.StartDateForJourneysForDate() : startDate;
    }

    /** The chosen end date, or the preset range's last day when none is chosen. */
    @Override
    public String EndDateForJourneysForDate() {
        return endDate.isEmpty() ? super.EndDateForJourneysForDate() : endDate;
    }

    /** The name of the form field that carries the selection (same names as the summary's lists). */
    public String GetSearchType() {
        // A driverID beats a serviceID, and either one overrides sortType and the lists.
        // GetSelectedID and GetSearchByType check in the same order, so the field name, the ids
        // and the code always describe the same selection.
        if (!driverID.isEmpty()) {
            return "drivers";
        }
        if (!serviceID.isEmpty()) {
            return "services";
        }
        switch (sortType) {
            case Individual_Driver:
                // An Individual_Driver search with no drivers picked falls back to the picked
                // vehicles. This matches the ids from GetSelectedID and code "8" from
                // GetSearchByType.
                return driversToSelect.isEmpty() ? "services" : "drivers";
            case Driver_Group:
                return "driver_groups";
            case Vehicle_Group:
                return "device_groups";
            default:
                return "services";
        }
    }

    /** The ids of the selection, comma separated, for the field named by GetSearchType. */
    public String GetSelectedID() {
        if (!driverID.isEmpty()) {
            return driverID;
        }
        if (!serviceID.isEmpty()) {
            return serviceID;
        }
        switch (sortType) {
            case Individual_Driver:
                // Ids are joined with commas, e.g. ["a","b"] gives "a,b"; an empty list gives "".
                return String.join(",", driversToSelect.isEmpty() ? vehiclesToSelect : driversToSelect);
            case Driver_Group:
            case Vehicle_Group:
                // Both group kinds send the same list; GetSearchType and GetSearchByType tell them
                // apart.
                return String.join(",", groupsToSelect);
            default:
                return "";
        }
    }

    /** The search_by_type code: 11 a driver, 8 a vehicle, 12 driver groups, 9 vehicle groups, 13 all. */
    public String GetSearchByType() {
        if (!driverID.isEmpty()) {
            return "11";
        }
        if (!serviceID.isEmpty()) {
            return "8";
        }
        switch (sortType) {
            case Individual_Driver:
                // Must mirror the Individual_Driver fallback in GetSearchType and GetSelectedID.
                return driversToSelect.isEmpty() ? "8" : "11";
            case Individual_Vehicle:
            case All_Vehicles:
                return "8";
            case Driver_Group:
                return "12";
            case Vehicle_Group:
                return "9";
            default:
                return "13";
        }
    }

    public Journey_Sort_Type getSortType() { return sortType; }
    public void setSortType(Journey_Sort_Type sortType) { this.sortType = sortType; }

    public String getTitleToShow() { return titleToShow; }
    public void setTitleToShow(String titleToShow) { this.titleToShow = titleToShow; }

    public String getDriverID() { return driverID; }
    /**
     * Null is stored as "", so the isEmpty checks in the Get methods never see null.
     */
    public void setDriverID(String driverID) { this.driverID = driverID == null ? "" : driverID; }

    public String getServiceID() { return serviceID; }
    public void setServiceID(String serviceID) { this.serviceID = serviceID == null ? "" : serviceID; }

    public boolean isDriverLocked() { return driverLocked; }
    public void setDriverLocked(boolean driverLocked) { this.driverLocked = driverLocked; }

    /**
     * Returns the stored list itself, so changes made through it change the selection without a
     * setter call.
     */
    public ArrayList<String> getDriversToSelect() { return driversToSelect; }
    public void setDriversToSelect(ArrayList<String> driversToSelect) { this.driversToSelect = driversToSelect; }

    public ArrayList<String> getVehiclesToSelect() { return vehiclesToSelect; }
    public void setVehiclesToSelect(ArrayList<String> vehiclesToSelect) { this.vehiclesToSelect = vehiclesToSelect; }

    public ArrayList<String> getGroupsToSelect() { return groupsToSelect; }
    public void setGroupsToSelect(ArrayList<String> groupsToSelect) { this.groupsToSelect = groupsToSelect; }

    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate == null ? "" : startDate; }

    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate == null ? "" : endDate; }

    public int getCurrentSelectedDateRange() { return dateRangeIndex; }
    /**
     * Reads and writes the dateRangeIndex inherited from PresetRangeHelper.
     */
    public void setCurrentSelectedDateRange(int currentSelectedDateRange) { this.dateRangeIndex = currentSelectedDateRange; }

    public EventSummary getCurrentDriverPerformance() { return currentDriverPerformance; }
    public void setCurrentDriverPerformance(EventSummary currentDriverPerformance) { this.currentDriverPerformance = currentDriverPerformance; }

    public int getCurrentSelectedEventType() { return currentSelectedEventType; }
    public void setCurrentSelectedEventType(int currentSelectedEventType) { this.currentSelectedEventType = currentSelectedEventType; }

    public DetailedReportDisplayColours getCurrentColours() { return currentColours; }
    public void setCurrentColours(DetailedReportDisplayColours currentColours) { this.currentColours = currentColours; }

    public List<DetailedReportItem> getCurrentEventList() { return currentEventList; }
    public void setCurrentEventList(List<DetailedReportItem> currentEventList) { this.currentEventList = currentEventList; }

    public DetailedReportItem getCurrentEvent() { return currentEvent; }
    public void setCurrentEvent(DetailedReportItem currentEvent) { this.currentEvent = currentEvent; }

    public DetailedReportEventBreakdowns getCurrentSpeedBreakdownList() { return currentSpeedBreakdownList; }
    public void setCurrentSpeedBreakdownList(DetailedReportEventBreakdowns currentSpeedBreakdownList) { this.currentSpeedBreakdownList = currentSpeedBreakdownList; }

    public String getDistanceToDisplay() { return distanceToDisplay; }
    public void setDistanceToDisplay(String distanceToDisplay) { this.distanceToDisplay = distanceToDisplay; }

    public ArrayList<GraphContainer> getGraphColumns() { return graphColumns; }
    public void setGraphColumns(ArrayList<GraphContainer> graphColumns) { this.graphColumns = graphColumns; }
}
