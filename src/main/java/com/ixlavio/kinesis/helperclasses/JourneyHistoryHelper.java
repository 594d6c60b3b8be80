package com.ixlavio.kinesis.helperclasses;

import com.ixlavio.kinesis.constants.Journey_Sort_Type;
import com.ixlavio.kinesis.models.journeyhistorys.History;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared state of the journey history screens: how the user searches (sort type), what was picked
 * (drivers, vehicles, groups), the date range, and the driver or vehicle whose trips are shown.
 * Callers use both {@code JourneyHistoryHelper.instance} and {@code getInstance()}.
 */
public class JourneyHistoryHelper {

    public static final JourneyHistoryHelper instance = new JourneyHistoryHelper();

    public static JourneyHistoryHelper getInstance() {
        return instance;
    }

    /** Range ids sent as date_preset, by date range index: previous 7 days, yesterday, today. */
    private static final int[] RANGE_IDS = {13, 12, 11};

    private Journey_Sort_Type sortType = Journey_Sort_Type.All_Drivers;
    private String startDate = "";
    private String endDate = "";
    private int dateRangeIndex = 2;
    private int currentDateRange = 11;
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

    public int getCurrentDateRange() { return currentDateRange; }
    public void setCurrentDateRange(int currentDateRange) { this.currentDateRange = currentDateRange; }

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
    public void setDriversToSelect(ArrayList<String> driversToSelect) { this.driversToSelect = driversToSelect == null ? new ArrayList<String>() : driversToSelect; }

    public ArrayList<String> getVehiclesToSelect() { return vehiclesToSelect; }
    public void setVehiclesToSelect(ArrayList<String> vehiclesToSelect) { this.vehiclesToSelect = vehiclesToSelect == null ? new ArrayList<String>() : vehiclesToSelect; }

    public ArrayList<String> getGroupsToSelect() { return groupsToSelect; }
    public void setGroupsToSelect(ArrayList<String> groupsToSelect) { this.groupsToSelect = groupsToSelect == null ? new ArrayList<String>() : groupsToSelect; }

    /** Picks a preset range by index: 0 previous 7 days, 1 yesterday, 2 today. */
    public void SetDateRange(int index) {
        if (index < 0 || index >= RANGE_IDS.length) {
            index = 2;
        }
        dateRangeIndex = index;
        currentDateRange = RANGE_IDS[index];
    }

    /** A driver chosen on the summary list is searched by driver, anything else by its vehicle. */
    private boolean byDriver() {
        return driverID != null && !driverID.isEmpty();
    }

    /** The id of the driver or vehicle whose trips are shown. */
    public String GetSelectedID() {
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

    /** First and last day of the current preset range, as local calendars. */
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
        if (currentDateRange == 12) {
            start.add(Calendar.DAY_OF_MONTH, -1);
            end.add(Calendar.DAY_OF_MONTH, -1);
        } else if (currentDateRange == 13) {
            start.add(Calendar.DAY_OF_MONTH, -6);
        }
        return new Calendar[]{start, end};
    }

    private static SimpleDateFormat journeyFormat(boolean utc) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format;
    }

    /** Local start of the current preset range, "yyyy-MM-dd'T'HH:mm:ss", for the date picker. */
    public String StartDateForJourneysForDate() {
        return journeyFormat(false).format(presetRange()[0].getTime());
    }

    /** Local end of the current preset range, "yyyy-MM-dd'T'HH:mm:ss", for the date picker. */
    public String EndDateForJourneysForDate() {
        return journeyFormat(false).format(presetRange()[1].getTime());
    }

    /** Start of the searched period in UTC: the chosen start date, else the preset range's. */
    public String StartDateForJourneys() {
        if (!startDate.isEmpty() && !endDate.isEmpty()) {
            return startDate;
        }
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
