/*
 * Stands in for the view accessors that the Kotlin Android Extensions plugin (no longer available)
 * generated for layout fragment_driver_performance_select_driver: only those the app uses.
 */
package kotlinx.android.synthetic.main.fragment_driver_performance_select_driver.view

import android.view.View
import android.widget.TextView

import com.ixlavio.kinesis.R

/**
 * Matched by id only: read from a view of any layout that has a title_1, this returns that view.
 */
val View.title_1: TextView get() = findViewById(R.id.title_1)

val View.list_button: TextView get() = findViewById(R.id.list_button)

val View.graph_button: TextView get() = findViewById(R.id.graph_button)
