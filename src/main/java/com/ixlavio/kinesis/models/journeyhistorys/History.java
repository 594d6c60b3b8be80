package com.ixlavio.kinesis.models.journeyhistorys;

import java.util.ArrayList;

/**
 * Reply of the journey history summary: one summary per driver or vehicle (hSummary) and the
 * totals over all of them (hTotal).
 */
public class History {
    private ArrayList<HistorySummary> hSummary = new ArrayList<>();
    private HistorySummary hTotal = new HistorySummary();

    public ArrayList<HistorySummary> getHSummary() {
        // A JSON null leaves these fields null, so both getters rebuild them; callers always get a
        // non-null value.
        if (hSummary == null) hSummary = new ArrayList<>();
        return hSummary;
    }

    public HistorySummary getHTotal() {
        if (hTotal == null) hTotal = new HistorySummary();
        return hTotal;
    }

    @Override
    public String toString() {
        return "History{hSummary=" + hSummary + ", hTotal=" + hTotal + "}";
    }
}
