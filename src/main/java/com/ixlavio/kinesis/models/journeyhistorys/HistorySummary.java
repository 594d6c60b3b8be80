package com.ixlavio.kinesis.models.journeyhistorys;

/**
 * Journeys of one driver or vehicle over the searched period (or the totals over all of them).
 * Distance and the journey count arrive as text; distanceNum is filled in by the app for sorting.
 * Display dates are "dd MM yyyy HH:mm", duration "HH:MM".
 */
public class HistorySummary {
    private String driver_name = "";
    private String vehicle_registration = "";
    private String distance = "";
    /**
     * Transient, so Gson neither reads nor writes it. It stays 0.0 until setDistanceNum is called.
     */
    private transient double distanceNum = 0.0;
    private String no_journeys = "";
    private String driver_id = "";
    private String service_id = "";
    private String displayStartDate = "";
    private String displayEndDate = "";
    private String duration = "";

    /**
     * These getters map a JSON null to "", so callers can compare or concatenate without null
     * checks.
     */
    public String getDriver_name() { return driver_name == null ? "" : driver_name; }

    public String getVehicle_registration() { return vehicle_registration == null ? "" : vehicle_registration; }

    public String getDistance() { return distance == null ? "" : distance; }

    public double getDistanceNum() { return distanceNum; }
    public void setDistanceNum(double distanceNum) { this.distanceNum = distanceNum; }

    public String getNo_journeys() { return no_journeys == null ? "" : no_journeys; }

    /**
     * The getters from here on return the field as it is, so they are null when the reply sends
     * null.
     */
    public String getDriver_id() { return driver_id; }

    public String getService_id() { return service_id; }

    public String getDisplayStartDate() { return displayStartDate; }

    public String getDisplayEndDate() { return displayEndDate; }

    public String getDuration() { return duration; }

    @Override
    public String toString() {
        return "HistorySummary{driver_name='" + driver_name + "', vehicle_registration='" + vehicle_registration
                + "', distance='" + distance + "', no_journeys='" + no_journeys + "', driver_id='" + driver_id
                + "', service_id='" + service_id + "', duration='" + duration + "'}";
    }
}
