/*
 * Builds a menu of up to four horizontal rows of buttons from a list of MenuModel items and passes
 * button presses on to a delegate. Callers hand over the models with populate(list). Each onResume
 * then clears the rows and lays the buttons out again: one button per row for three or fewer
 * models, two per row otherwise. Each model is turned into a button view by the open
 * addButton(MenuModel, row), which places it with addButton(View, row). The rows are bound in
 * onCreateView, so populate() relies on that having run first.
 */
package com.ixlavio.kinesis.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseFragment
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.customcomponents.KinesisCallButton
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.customcomponents.KinesisNotificationButton
import com.ixlavio.kinesis.interfaces.MenuItemInterface
import com.ixlavio.kinesis.models.MenuModel

open class EmptyMenuFragment : BaseFragment(), MenuItemInterface {
    var delegate: MenuItemInterface? = null
    lateinit var firstRow: LinearLayout
    lateinit var secondRow: LinearLayout
    lateinit var thirdRow: LinearLayout
    lateinit var fourthRow: LinearLayout
    /**
     * Holds the models shown by the menu; populate() reads it on every resume.
     */
    var modelArray: ArrayList<MenuModel> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.fragment_menu, container, false)
        if (rootView != null) {
            firstRow = rootView.findViewById(R.id.first_row)
            secondRow = rootView.findViewById(R.id.second_row)
            thirdRow = rootView.findViewById(R.id.third_row)
            fourthRow = rootView.findViewById(R.id.fourth_row)
            // Every row starts hidden and becomes visible only once a button is added to it, so
            // rows with no buttons stay hidden.
            firstRow.visibility = View.GONE
            secondRow.visibility = View.GONE
            thirdRow.visibility = View.GONE
            fourthRow.visibility = View.GONE
            return rootView
        }
        // Fallback blank view, built on the current context, for when inflation returns null.
        return View(context)
    }

    override fun onResume() {
        super.onResume()
        populate()
    }

    /**
     * Copies the list, so later changes to the caller's list have no effect; the screen only
     * changes when populate() next runs, as on the next onResume.
     */
    fun populate(buttons: List<MenuModel>) {
        modelArray = ArrayList(buttons)
    }

    fun populate() {
        firstRow.visibility = View.GONE
        secondRow.visibility = View.GONE
        thirdRow.visibility = View.GONE
        fourthRow.visibility = View.GONE

        // Clearing the rows first keeps repeated resumes from stacking duplicate buttons.
        firstRow.removeAllViews()
        secondRow.removeAllViews()
        thirdRow.removeAllViews()
        fourthRow.removeAllViews()

        // For example, three models fill rows 0 to 2 with one button each, while four models fill
        // rows 0 and 1 with two buttons each.
        if (modelArray.count() > 3) {
            paired()
        } else {
            singleFile()
        }
    }

    /**
     * The row index is the model's position in the list; this path is taken only for three or
     * fewer models.
     */
    fun singleFile() {
        val localActivity = activity
        if (localActivity != null) {
            var row = 0
            for (model in modelArray) {
                addButton(model, row)
                row++
            }
        }
    }

    fun paired() {
        val localActivity = activity
        if (localActivity != null) {
            var column = 0
            var row = 0
            for (model in modelArray) {
                addButton(model, row)
                column++
                // Move onto a new row once two buttons fill the current one
                if (column > 1) {
                    column = 0
                    row++
                }
            }

            // With five models the rows come out as 0, 0, 1, 1, 2 and column ends at 1, so an
            // invisible placeholder fills the second slot of row 2 and that row also holds two
            // views.
            if (column == 1) {
                val emptyButton =
                    KinesisMenuButton(localActivity, MenuModel(), this);
                emptyButton.visibility = View.INVISIBLE
                addButton(emptyButton, row)
            }
        }
    }

    /**
     * Only the notifications model gets a notification button, which is handed to the activity.
     * Does nothing while detached from an activity.
     */
    open fun addButton(button: MenuModel, row: Int) {
        val localActivity = activity
        if (localActivity != null) {
            when (button.buttonType) {
                MenuItem.Notifications -> {
                    var newButton = KinesisNotificationButton(localActivity, button, this)
                    // Hands the notification button to the host activity when mActivity is set.
                    mActivity?.notificationButton = newButton
                    addButton(newButton, row)
                }
                MenuItem.Call_Us -> {
                    var btn = KinesisCallButton(localActivity, this)
                    addButton(btn, row)
                }
                else -> {
                    var btn = KinesisMenuButton(localActivity, button, this)
                    addButton(btn, row)
                }
            }
        }
    }

    /**
     * Rows 0 to 3 map to the four row layouts; a row number outside that range matches no branch,
     * so the view is not added.
     */
    fun addButton(button: View, row: Int) {
        when (row) {
            0 -> {
                firstRow.addView(button)
                firstRow.visibility = View.VISIBLE
            }
            1 -> {
                secondRow.addView(button)
                secondRow.visibility = View.VISIBLE
            }
            2 -> {
                thirdRow.addView(button)
                thirdRow.visibility = View.VISIBLE
            }
            3 -> {
                fourthRow.addView(button)
                fourthRow.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Passes the pressed item to the delegate; with no delegate set, nothing happens.
     */
    override fun buttonPressed(tag: MenuItem) {
        delegate?.buttonPressed(tag)
    }

    override fun fragmentName(): Fragments {
        return fragmentID
    }

    override fun <T> runOnMain(block: () -> T) {
        // Posts the block to the activity's UI thread; the result is discarded, and the block is
        // skipped when mActivity is null.
        mActivity?.let { it.runOnUiThread { block() } }
    }

    companion object {
        /**
         * Stores the given index as fragmentID and also saves its ordinal in the arguments under
         * "index".
         */
        fun newInstance(index: Fragments): EmptyMenuFragment {
            var fragment = EmptyMenuFragment()
            fragment.fragmentID = index
            val args = Bundle()
            args.putInt("index", index.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
