/*
 * Stands for the view accessors the Kotlin Android Extensions plugin generated for
 * layout/fragment_date_picker (the plugin is gone): each property finds its view by id.
 */
package kotlinx.android.synthetic.main.fragment_date_picker.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlavio.kinesis.R

/**
 * Each getter calls findViewById on every access and caches nothing, so a repeated use searches
 * the tree again.
 */
val View.today_button: LinearLayout get() = findViewById(R.id.today_button)
val View.yesterday_button: LinearLayout get() = findViewById(R.id.yesterday_button)
val View.seven_day_button: LinearLayout get() = findViewById(R.id.seven_day_button)
/**
 * If no view with this id lies under the receiver, the getter throws instead of returning null.
 */
val View.custom_date_range: TextView get() = findViewById(R.id.custom_date_range)
val View.specific_range_ok_button: LinearLayout get() = findViewById(R.id.specific_range_ok_button)
/**
 * findViewById casts to the declared type, so a view of another class under this id throws
 * ClassCastException.
 */
val View.specific_range_close: ImageView get() = findViewById(R.id.specific_range_close)
val View.specific_range_view: LinearLayout get() = findViewById(R.id.specific_range_view)
/**
 * button_1_text to button_3_text are reached through the same receiver as the range buttons, so
 * they resolve only on a view that contains them.
 */
val View.button_1_text: TextView get() = findViewById(R.id.button_1_text)
val View.button_2_text: TextView get() = findViewById(R.id.button_2_text)
val View.button_3_text: TextView get() = findViewById(R.id.button_3_text)
/**
 * specific_* ids belong to the specific_range_view panel.
 */
val View.specific_start_date: TextView get() = findViewById(R.id.specific_start_date)
val View.specific_end_date: TextView get() = findViewById(R.id.specific_end_date)
/**
 * start_date and end_date are separate ids from the specific_ ones.
 */
val View.start_date: TextView get() = findViewById(R.id.start_date)
val View.end_date: TextView get() = findViewById(R.id.end_date)
val View.specific_date_range_text: TextView get() = findViewById(R.id.specific_date_range_text)
val View.specific_date_select: TextView get() = findViewById(R.id.specific_date_select)
