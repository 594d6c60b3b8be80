/*
 * Stands in for the view accessors that the Kotlin Android Extensions plugin (no longer available)
 * generated for layout fragment_driver_performance_event_item_selector: only those the app uses.
 */
package kotlinx.android.synthetic.main.fragment_driver_performance_event_item_selector.view

import android.view.View
import android.widget.TextView

import com.ixlavio.kinesis.R

/**
 * title_1 is declared for other layouts' packages as well; a file importing more than one needs an
 * alias.
 */
val View.title_1: TextView get() = findViewById(R.id.title_1)

val View.title_2: TextView get() = findViewById(R.id.title_2)

val View.title_3: TextView get() = findViewById(R.id.title_3)
