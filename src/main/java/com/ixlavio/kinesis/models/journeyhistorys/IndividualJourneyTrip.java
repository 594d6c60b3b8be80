/*
 * Gson model of one journey whose getters for parsed fields never return null. Gson skips the
 * transient fields, so after parsing they keep 0, 0.0 or null until app code sets them.
 */
package com.ixlavio.kinesis.models.journeyhistorys;

/**
 * One journey of the individual journeys reply (times "yyyy-MM-dd'T'HH:mm:ss", duration "HH:MM",
 * distance as text). The transient fields are filled in by the app: the trip's number within its
 * day, the day's totals on the first trip of a day, and the route once it is loaded.
 */
public class IndividualJourneyTrip {
    /**
     * An absent key leaves the "" default, but an explicit JSON null overwrites it, which is why
     * the getters fall back to "".
     */
    private String date_start_utc = "";
    private String date_end_utc = "";
    private String display_start_time = "";
    private String display_end_time = "";
    private String start_address = "";
    private String end_address = "";
    private String distance = "";
    private String duration = "";
    /**
     * This field has a getter but no setter.
     */
    private boolean is_private = false;

    /**
     * Transient, so Gson neither reads nor writes it; a freshly parsed trip holds 0 here.
     */
    private transient int currentJourneyNumber = 0;
    private transient double totalDistance = 0.0;
    /**
     * These start as null rather than "", and their getters pass null through unchanged.
     */
    private transient String full_day_date_start_utc = null;
    private transient String full_day_date_end_utc = null;
    private transient int full_day_duration = 0;
    private transient JourneyResponse journeyResponse = null;
    private transient String imageURL = null;

    /**
     * Each getter of a parsed field maps null to "", so setDate_start_utc(null) reads back as "".
     */
    public String getDate_start_utc() { return date_start_utc == null ? "" : date_start_utc; }
    public void setDate_start_utc(String date_start_utc) { this.date_start_utc = date_start_utc; }

    public String getDate_end_utc() { return date_end_utc == null ? "" : date_end_utc; }
    public void setDate_end_utc(String date_end_utc) { this.date_end_utc = date_end_utc; }

    public String getDisplay_start_time() { return display_start_time == null ? "" : display_start_time; }
    public void setDisplay_start_time(String display_start_time) { this.display_start_time = display_start_time; }

    public String getDisplay_end_time() { return display_end_time == null ? "" : display_end_time; }
    public void setDisplay_end_time(String display_end_time) { this.display_end_time = display_end_time; }

    public String getStart_address() { return start_address == null ? "" : start_address; }

    public String getEnd_address() { return end_address == null ? "" : end_address; }

    public String getDistance() { return distance == null ? "" : distance; }
    public void setDistance(String distance) { this.distance = distance; }

    public String getDuration() { return duration == null ? "" : duration; }
    public void setDuration(String duration) { this.duration = duration; }

    public boolean getIs_private() { return is_private; }

    public int getCurrentJourneyNumber() { return currentJourneyNumber; }
    public void setCurrentJourneyNumber(int currentJourneyNumber) { this.currentJourneyNumber = currentJourneyNumber; }

    public double getTotalDistance() { return totalDistance; }
    public void setTotalDistance(double totalDistance) { this.totalDistance = totalDistance; }

    /**
     * Unlike the parsed-field getters, this returns null as stored.
     */
    public String getFull_day_date_start_utc() { return full_day_date_start_utc; }
    public void setFull_day_date_start_utc(String full_day_date_start_utc) { this.full_day_date_start_utc = full_day_date_start_utc; }

    public String getFull_day_date_end_utc() { return full_day_date_end_utc; }
    public void setFull_day_date_end_utc(String full_day_date_end_utc) { this.full_day_date_end_utc = full_day_date_end_utc; }

    public int getFull_day_duration() { return full_day_duration; }
    public void setFull_day_duration(int full_day_duration) { this.full_day_duration = full_day_duration; }

    /**
     * Stays null until a route is loaded and set.
     */
    public JourneyResponse getJourneyResponse() { return journeyResponse; }
    public void setJourneyResponse(JourneyResponse journeyResponse) { this.journeyResponse = journeyResponse; }

    public String getImageURL() { return imageURL; }
    public void setImageURL(String imageURL) { this.imageURL = imageURL; }

    @Override
    public String toString() {
        // Prints only the parsed fields, leaving out the display times and all transient state, so
        // trips that differ only there print alike.
        return "IndividualJourneyTrip{date_start_utc='" + date_start_utc + "', date_end_utc='" + date_end_utc
                + "', start_address='" + start_address + "', end_address='" + end_address + "', distance='" + distance
                + "', duration='" + duration + "', is_private=" + is_private + "}";
    }
}
