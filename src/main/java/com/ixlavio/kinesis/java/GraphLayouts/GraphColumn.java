/*
 * Builds one bar of a chart. It inflates a column layout, splits its height between an empty part
 * and a filled part according to the value, sets the date, and puts the label in the upper or
 * lower text view depending on the value. The date and both labels get the "fs-unmask" class
 * through FS.
 */
package com.ixlavio.kinesis.java.GraphLayouts;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlavio.kinesis.R;
import com.ixlavio.kinesis.common.FS;

public class GraphColumn extends LinearLayout {

	public GraphColumn(Context context, GraphContainer graphData) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout thePiece = (RelativeLayout) inflater.inflate(R.layout.column,
				null);
		LinearLayout theFull = (LinearLayout) thePiece
				.findViewById(R.id.graphfull);
		LinearLayout theEmpty = (LinearLayout) thePiece
				.findViewById(R.id.graphempty);
		TextView theDate = (TextView) thePiece
				.findViewById(R.id.graphdate);
		TextView labelTop = (TextView) thePiece.findViewById(R.id.graph_value_text);
		TextView labelBottom = (TextView) thePiece.findViewById(R.id.graph_value_lower_text);

		// The value is truncated to an int, so 42.7 becomes 42. That gives the filled part a
		// weight of 42 and the empty part 58, out of 100.
		int thevalue = (int) (graphData.thevalue / 100.0F * 100.0F);
		int thecolumns = 100;

		// The weights split the column height between the empty and filled parts
		theEmpty.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, thecolumns
				- thevalue));
		theFull.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, thevalue));
		theDate.setText(graphData.theDate);
		FS.addClass(theDate, "fs-unmask");

		// A value below 95, such as 60, shows the label in the upper view. A value of 95 or more,
		// such as 97, shows it in the lower view.
		if (graphData.thevalue < 95) {
			labelTop.setText(graphData.thelabel);
			labelBottom.setText("");
		} else {
			labelTop.setText("");
			labelBottom.setText(graphData.thelabel);
		}

		// Both labels get the unmask class, so a label shown in the lower view is unmasked too.
		FS.addClass(labelTop, "fs-unmask");
		FS.addClass(labelBottom, "fs-unmask");

		// The piece was inflated with a null root, so it has no parent until it is added here.
		this.addView(thePiece);

	}

}
