/*
 * Everything is built once in the constructor from the column list held by
 * DriverPerformanceHelper. A null or empty list gives a centred note; otherwise each
 * GraphContainer becomes a GraphColumn in a horizontal row inside a scroller.
 */
package com.ixlavio.kinesis.java.GraphLayouts;

import android.content.Context;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavio.kinesis.R;
import com.ixlavio.kinesis.helperclasses.DriverPerformanceHelper;

import java.util.ArrayList;

/**
 * The performance graph: a horizontally scrolling row of GraphColumns, one per column that
 * EventSummary.fillGraph left in DriverPerformanceHelper, or a note when there are none.
 */
public class GraphReport extends LinearLayout {

	public GraphReport(Context context, Context windowContext) {
		super(windowContext);
		setOrientation(VERTICAL);

		// Read once here, so later changes to the helper's columns show only in a newly built
		// GraphReport.
		ArrayList<GraphContainer> columns = DriverPerformanceHelper.getInstance().getGraphColumns();

		if (columns == null || columns.isEmpty()) {
			TextView empty = new TextView(windowContext);
			empty.setText(R.string.graph_no_data);
			empty.setGravity(Gravity.CENTER);
			addView(empty, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Returns before the scroller is made, so the note is the only child.
			return;
		}

		HorizontalScrollView scroller = new HorizontalScrollView(windowContext);
		LinearLayout row = new LinearLayout(windowContext);
		row.setOrientation(HORIZONTAL);
		// Bottom gravity lines bars of different heights up on a common baseline.
		row.setGravity(Gravity.BOTTOM);

		for (GraphContainer column : columns) {
			row.addView(new GraphColumn(windowContext, column), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		scroller.addView(row, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(scroller, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
