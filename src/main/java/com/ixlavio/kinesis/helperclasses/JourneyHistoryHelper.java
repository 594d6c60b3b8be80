package com.ixlavio.kinesis.helperclasses;

import com.ixlavio.kinesis.constants.Journey_Sort_Type;
import com.ixlavio.kinesis.models.journeyhistorys.History;

import java.util.ArrayList;

/**
 * Shared state of the journey history screens: how the user searches (sort type), what was picked
 * (drivers, vehicles, groups), the date range, and the driver or vehicle whose trips are shown.
 * Callers use both {@code JourneyHistoryHelper.instance} and {@code getInstance()}.
 */
public class JourneyHistoryHelper extends PresetRangeHelper {

    public static final JourneyHistoryHelper instance = new JourneyHistoryHelper();

    public static JourneyHistoryHelper getInstance() {
        return instance;
    }

    /** Preset indexes: 0 previous 7 days, 1 yesterday, 2 today. */
    private JourneyHistoryHelper() {
        super(2, 13, 12, 11);
    }

    private Journey_Sort_Type sortType = Journey_Sort_Type.All_Drivers;
    private String startDate = "";
    private String endDate = "";
    private String serviceID = "";
    private String driverID = "";
    private boolean driverLocked = false;
    private String titleToShow = "";
    private String driverDetails = "";
    private History currentJourneyHistories = null;
    private ArrayList<String> driversToSelect = new ArrayList<>();
    private ArrayList<String> vehiclesToSelect = new ArrayList<>();
    private ArrayList<String> groupsToSelect = new ArrayList<>();

    public Journey_Sort_Type getSortType() { return sortType; }
    public void setSortType(Journey_Sort_Type sortType) { this.sortType = sortType; }

    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate == null ? "" : startDate; }

    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate == null ? "" : endDate; }

    public int getDateRangeIndex() { return dateRangeIndex; }
    public void setDateRangeIndex(int dateRangeIndex) { this.dateRangeIndex = dateRangeIndex; }

    public String getServiceID() { return serviceID; }
    public void setServiceID(String serviceID) { this.serviceID = serviceID == null ? "" : serviceID; }

    public String getDriverID() { return driverID; }
    public void setDriverID(String driverID) { this.driverID = driverID == null ? "" : driverID; }

    public boolean isDriverLocked() { return driverLocked; }
    public void setDriverLocked(boolean driverLocked) { this.driverLocked = driverLocked; }

    public String getTitleToShow() { return titleToShow; }
    public void setTitleToShow(String titleToShow) { this.titleToShow = titleToShow == null ? "" : titleToShow; }

    public String getDriverDetails() { return driverDetails; }
    public void setDriverDetails(String driverDetails) { this.driverDetails = driverDetails == null ? "" : driverDetails; }

    public History getCurrentJourneyHistories() { return currentJourneyHistories; }
    public void setCurrentJourneyHistories(History currentJourneyHistories) { this.currentJourneyHistories = currentJourneyHistories; }

    public ArrayList<String> getDriversToSelect() { return driversToSelect; }
    /**
     * Null becomes a fresh empty list, so callers can always iterate the selection.
     */
    public void setDriversToSelect(ArrayList<String> driversToSelect) { this.driversToSelect = driversToSelect == null ? new ArrayList<String>() : driversToSelect; }

    public ArrayList<String> getVehiclesToSelect() { return vehiclesToSelect; }
    public void setVehiclesToSelect(ArrayList<String> vehiclesToSelect) { this.vehiclesToSelect = vehiclesToSelect == null ? new ArrayList<String>() : vehiclesToSelect; }

    public ArrayList<String> getGroupsToSelect() { return groupsToSelect; }
    public void setGroupsToSelect(ArrayList<String> groupsToSelect) { this.groupsToSelect = groupsToSelect == null ? new ArrayList<String>() : groupsToSelect; }

    /** A driver chosen on the summary list is searched by driver, anything else by its vehicle. */
    private boolean byDriver() {
        // The only switch between the driver and vehicle forms of the three Get methods below.
        // Changing it changes the id, field name and code together.
        return driverID != null && !driverID.isEmpty();
    }

    /** The id of the driver or vehicle whose trips are shown. */
    public String GetSelectedID() {
        // With neither id set, this returns serviceID, which is then "".
        return byDriver() ? driverID : serviceID;
    }

    /** The request parameter name the selected id is sent under. */
    public String GetSearchType() {
        return byDriver() ? "drivers" : "services";
    }

    /** The search code sent as search_by_type: 11 for a driver, 8 for a vehicle. */
    public String GetSearchByType() {
        return byDriver() ? "11" : "8";
    }

    /** Start of the searched period in UTC: the chosen start date, else the preset range's. */
    public String StartDateForJourneys() {
        // A chosen range is used only when both ends are set; if either is missing, both ends come
        // from the preset. This differs from DriverPerformanceHelper, which falls back per end.
        if (!startDate.isEmpty() && !endDate.isEmpty()) {
            return startDate;
        }
        // Element 0 of presetRange() is the range start and element 1 its end.
        return journeyFormat(true).format(presetRange()[0].getTime());
    }

    /** End of the searched period in UTC: the chosen end date, else the preset range's. */
    public String EndDateForJourneys() {
        if (!startDate.isEmpty() && !endDate.isEmpty()) {
            return endDate;
        }
        return journeyFormat(true).format(presetRange()[1].getTime());
    }
}
