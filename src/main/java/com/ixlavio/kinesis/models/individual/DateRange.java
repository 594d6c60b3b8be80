package com.ixlavio.kinesis.models.individual;

/**
 * A preset date range: the backend's date_preset id (11 today, 12 yesterday, 13 previous 7 days)
 * and the string resource that describes it.
 */
public class DateRange {

    private final int rangeID;
    private final int rangeDescription;

    public DateRange(int rangeID, int rangeDescription) {
        this.rangeID = rangeID;
        this.rangeDescription = rangeDescription;
    }

    /**
     * The constructor takes any int; only the ids listed above are described.
     */
    public int getRangeID() {
        return rangeID;
    }

    /** String resource id of the range's label. */
    public int getRangeDescription() {
        return rangeDescription;
    }
}
