/*
 * Carries one unit's identity, driver, last position, address and group memberships, along with a
 * visible flag that decides whether it is shown. The two SelectFor methods recompute visible from
 * the pickers' GroupModel list through inChosenGroup. Each call hides a private vehicle. Any other
 * vehicle is shown only when a chosen group's id is among its device or driver group ids. copy
 * builds a second object with the same field values, so its visibility can be changed without
 * touching the original.
 */
package com.ixlavio.kinesis.models.vehiclemodels;

import java.util.ArrayList;
import java.util.List;

/**
 * One unit of the fleet as the positions endpoint returns it (Gson model), and as the vehicle table
 * rebuilds it. Callers use both the property form (v.lat) and the getter form (v.getLat()).
 */
public class VehicleModel {
    /**
     * These defaults hold when an object is built with the no-argument constructor and a field is
     * never set afterwards, so a freshly built model has empty text, zeros and empty group lists.
     */
    private boolean private_vehicle = false;
    private String driver_id = "";
    private String post_code = "";
    private int speed = 0;
    private int id = 0;
    private double lon = 0.0;
    private String driver_name = "";
    private double direction = 0.0;
    private String mobile_phone = "";
    private String speed_measure_text = "";
    private List<String> groups = new ArrayList<>();
    private String service_id = "";
    private double lat = 0.0;
    private String device_group_color = "";
    private String town = "";
    private String driver_name_list_display = "";
    private String country = "";
    private String driver_group_color = "";
    private String group_color = "";
    private String street = "";
    private String ignition = "";
    private String time = "";
    private List<String> device_groups = new ArrayList<>();
    private String vehicle_registration = "";
    private List<String> driver_groups = new ArrayList<>();
    /**
     * Starts true, so a vehicle is shown until a SelectFor call or setVisible says otherwise.
     */
    private boolean visible = true;

    /**
     * Leaves every field at the default given in its declaration.
     */
    public VehicleModel() {
    }

    /**
     * Parameters follow the field declaration order one for one. Values are stored exactly as
     * passed, so a null argument becomes a null field despite the declared defaults.
     */
    public VehicleModel(boolean private_vehicle,
                        String driver_id,
                        String post_code,
                        int speed,
                        int id,
                        double lon,
                        String driver_name,
                        double direction,
                        String mobile_phone,
                        String speed_measure_text,
                        List<String> groups,
                        String service_id,
                        double lat,
                        String device_group_color,
                        String town,
                        String driver_name_list_display,
                        String country,
                        String driver_group_color,
                        String group_color,
                        String street,
                        String ignition,
                        String time,
                        List<String> device_groups,
                        String vehicle_registration,
                        List<String> driver_groups,
                        boolean visible) {
        this.private_vehicle = private_vehicle;
        this.driver_id = driver_id;
        this.post_code = post_code;
        this.speed = speed;
        this.id = id;
        this.lon = lon;
        this.driver_name = driver_name;
        this.direction = direction;
        this.mobile_phone = mobile_phone;
        this.speed_measure_text = speed_measure_text;
        // The list is stored by reference, not copied, so the caller and this object share it.
        this.groups = groups;
        this.service_id = service_id;
        this.lat = lat;
        this.device_group_color = device_group_color;
        this.town = town;
        this.driver_name_list_display = driver_name_list_display;
        this.country = country;
        this.driver_group_color = driver_group_color;
        this.group_color = group_color;
        this.street = street;
        this.ignition = ignition;
        this.time = time;
        this.device_groups = device_groups;
        this.vehicle_registration = vehicle_registration;
        this.driver_groups = driver_groups;
        this.visible = visible;
    }

    public boolean getPrivate_vehicle() {
        return private_vehicle;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public String getPost_code() {
        return post_code;
    }

    public int getSpeed() {
        return speed;
    }

    public int getId() {
        return id;
    }

    public double getLon() {
        return lon;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public double getDirection() {
        return direction;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public String getSpeed_measure_text() {
        return speed_measure_text;
    }

    public List<String> getGroups() {
        return groups;
    }

    public String getService_id() {
        return service_id;
    }

    public double getLat() {
        return lat;
    }

    public String getTown() {
        return town;
    }

    public String getCountry() {
        return country;
    }

    public String getGroup_color() {
        return group_color;
    }

    public String getStreet() {
        return street;
    }

    public String getIgnition() {
        return ignition;
    }

    public String getTime() {
        return time;
    }

    public List<String> getDevice_groups() {
        return device_groups;
    }

    public String getVehicle_registration() {
        return vehicle_registration;
    }

    public boolean getVisible() {
        return visible;
    }

    /**
     * Overrides whatever the last SelectFor call decided, until the next such call.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A shallow copy: the scalar fields are duplicated, but groups, device_groups and
     * driver_groups are the same list objects. For example, adding an id to the copy's
     * getDevice_groups() also changes the original's list. Setting visible on the copy leaves the
     * original's flag alone.
     */
    public VehicleModel copy() {
        return new VehicleModel(private_vehicle, driver_id, post_code, speed, id, lon, driver_name, direction, mobile_phone, speed_measure_text, groups, service_id, lat, device_group_color, town, driver_name_list_display, country, driver_group_color, group_color, street, ignition, time, device_groups, vehicle_registration, driver_groups, visible);
    }

    /** Visible when one of its device groups is a chosen group. */
    public void SelectForGroup(ArrayList<GroupModel> groups) {
        // A private vehicle is hidden whatever its groups are. For example, with device_groups
        // ["7","9"] and chosen groups 9 (visible) and 7 (not visible), the match on 9 makes the
        // vehicle visible.
        visible = !private_vehicle && inChosenGroup(device_groups, groups);
    }

    /** Visible when one of its driver groups is a chosen group. */
    public void SelectForDriverGroup(ArrayList<GroupModel> groups) {
        // Same rule as SelectForGroup, but matched against the driver group ids, so device groups
        // play no part here.
        visible = !private_vehicle && inChosenGroup(driver_groups, groups);
    }

    /**
     * Returns false when either list is null or empty, so an empty choice hides every vehicle. A
     * group whose visible flag is false is skipped even when its id matches. The scan stops at the
     * first match.
     */
    private static boolean inChosenGroup(List<String> memberOf, ArrayList<GroupModel> groups) {
        if (memberOf == null || groups == null) return false;
        for (GroupModel group : groups) {
            // contains compares with String.equals, so ids must match exactly; "09" does not match
            // "9".
            if (group.getVisible() && memberOf.contains(group.getId())) return true;
        }
        return false;
    }
}
