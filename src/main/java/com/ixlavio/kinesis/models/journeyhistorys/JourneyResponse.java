/*
 * Mutable holder for a drawable route: plain getters and setters over fields that start empty,
 * zero, null, or as fresh empty objects. Only the two time getters map null to ""; every other
 * getter returns what was stored, including null. The start point, end point and bounds stay null
 * until they are set.
 */
package com.ixlavio.kinesis.models.journeyhistorys;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixlavio.kinesis.models.newJourneyHistory.JourneyBase;

import java.util.ArrayList;

/**
 * A route ready to draw, built by MapHelper from a journey reply: start and end points, line,
 * bounds, totals, and the points playback steps through.
 */
public class JourneyResponse {
    private String startTime = "";
    private String finishTime = "";
    private LatLng startLatLng = null;
    private LatLng endLatLng = null;
    private int numberJourneys = 0;
    private String driveTime = "";
    private double distance = 0.0;
    /**
     * Starts as an empty line rather than null, so a response that was never filled still returns
     * PolylineOptions with no points.
     */
    private PolylineOptions polylineOptions = new PolylineOptions();
    private LatLngBounds latLngBounds = null;
    /**
     * Each instance creates its own Journey, JourneyBase and list, so new responses never share
     * them.
     */
    private Journey journey = new Journey();
    private JourneyBase journeyBase = new JourneyBase();
    private ArrayList<JourneyData> journeyDataList = new ArrayList<>();

    /**
     * A stored null reads back as "" here.
     */
    public String getStartTime() { return startTime == null ? "" : startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }

    public String getFinishTime() { return finishTime == null ? "" : finishTime; }
    public void setFinishTime(String finishTime) { this.finishTime = finishTime; }

    public LatLng getStartLatLng() { return startLatLng; }
    public void setStartLatLng(LatLng startLatLng) { this.startLatLng = startLatLng; }

    public LatLng getEndLatLng() { return endLatLng; }
    public void setEndLatLng(LatLng endLatLng) { this.endLatLng = endLatLng; }

    public int getNumberJourneys() { return numberJourneys; }
    public void setNumberJourneys(int numberJourneys) { this.numberJourneys = numberJourneys; }

    public String getDriveTime() { return driveTime; }
    public void setDriveTime(String driveTime) { this.driveTime = driveTime; }

    public double getDistance() { return distance; }
    public void setDistance(double distance) { this.distance = distance; }

    public PolylineOptions getPolylineOptions() { return polylineOptions; }
    public void setPolylineOptions(PolylineOptions polylineOptions) { this.polylineOptions = polylineOptions; }

    public LatLngBounds getLatLngBounds() { return latLngBounds; }
    public void setLatLngBounds(LatLngBounds latLngBounds) { this.latLngBounds = latLngBounds; }

    public Journey getJourney() { return journey; }
    public void setJourney(Journey journey) { this.journey = journey; }

    public JourneyBase getJourneyBase() { return journeyBase; }
    public void setJourneyBase(JourneyBase journeyBase) { this.journeyBase = journeyBase; }

    public ArrayList<JourneyData> getJourneyDataList() { return journeyDataList; }
    /**
     * Stores the list reference as given, so later changes to that list show through this
     * response.
     */
    public void setJourneyDataList(ArrayList<JourneyData> journeyDataList) { this.journeyDataList = journeyDataList; }
}
