package com.ixlavio.kinesis.java.GraphLayouts;

/**
 * One column of the performance graph: the value from 0 to 100 that sets the bar height, the
 * caption under the bar and the label shown at the top of the bar.
 */
public class GraphContainer {

	/**
	 * Nothing here holds the value within 0 to 100; whoever builds the column must keep it in
	 * range.
	 */
	public float thevalue;
	public String theDate;
	public String thelabel;

	public GraphContainer(float thevalue, String theDate, String thelabel) {
		this.thevalue = thevalue;
		this.theDate = theDate;
		this.thelabel = thelabel;
	}
}
