package com.ixlavio.kinesis.models.performance;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One breakdown row of the score events answer (Gson model): a severity (or, nested inside a
 * speeding severity, a band of speed over the limit), its count, colours and event items.
 * Callers use both the Kotlin property form and the getters.
 */
public class DetailedReportEventBreakdowns {

    /** The count as text; "0", "-" or "00:00" mean there is nothing to list. */
    @SerializedName("number_of_events")
    private String number_of_events = "0";

    /** "low", "medium" or "high". */
    @SerializedName("severity_level")
    private String severity_level = "";

    /** For example "Over 10". */
    @SerializedName("display_text")
    private String display_text = "";

    @SerializedName("speed_unit")
    private String speed_unit = "";

    /**
     * Without the key, items and eventBreakdowns are empty lists and displayColours is grey. A
     * JSON null still replaces these defaults with null.
     */
    @SerializedName("items")
    private ArrayList<DetailedReportItem> items = new ArrayList<>();

    @SerializedName("display_colours")
    private DetailedReportDisplayColours displayColours = new DetailedReportDisplayColours();

    /**
     * A row can hold rows of its own type, nested as deep as the reply goes.
     */
    @SerializedName("event_breakdowns")
    private ArrayList<DetailedReportEventBreakdowns> eventBreakdowns = new ArrayList<>();

    public String getNumber_of_events() { return number_of_events; }

    public String getSeverity_level() { return severity_level; }

    public String getDisplay_text() { return display_text; }

    public String getSpeed_unit() { return speed_unit; }

    /**
     * Returns the live lists rather than copies.
     */
    public ArrayList<DetailedReportItem> getItems() { return items; }

    public DetailedReportDisplayColours getDisplayColours() { return displayColours; }

    public ArrayList<DetailedReportEventBreakdowns> getEventBreakdowns() { return eventBreakdowns; }
}
