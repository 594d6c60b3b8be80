/*
 * Wires a menu ViewPager to left and right arrow buttons and two page-indicator dots for
 * subclassed menu fragments. createPageSwipers looks up the views from the given layout, then
 * registers a page listener and arrow click handlers that all call setSwipeIndicator, which
 * redraws arrows and dots from the pager's current item. createPageSwipers must run before
 * setSwipeIndicator, because the views are lateinit fields assigned only there.
 */
package com.ixlavio.kinesis.baseclasses

import android.view.View
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.extensions.fsSend
import com.ixlavio.kinesis.interfaces.MenuItemInterface

/**
 * Menu fragment base class
 *
 */

abstract class BaseMenuFragment : BaseFragment(), MenuItemInterface {

    /**
     * Reading any of these five fields before createPageSwipers has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPager: ViewPager
    lateinit var leftSwipe: LinearLayout
    lateinit var rightSwipe: LinearLayout
    lateinit var pageIndicator1: View
    lateinit var pageIndicator2: View

    /**
     * The passed view must contain all five ids looked up below.
     */
    fun createPageSwipers(view: View) {

        // Menu ViewPager UI elements
        mPager = view.findViewById(R.id.pager)
        leftSwipe = view.findViewById(R.id.leftswipe)
        rightSwipe = view.findViewById(R.id.rightswipe)
        pageIndicator1 = view.findViewById(R.id.pageindi1)
        pageIndicator2 = view.findViewById(R.id.pageindi2)

        // Swipe menu listeners
        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // All three callbacks redraw the same way, so arrows and dots follow the pager during
            // drags as well as after it settles.
            override fun onPageScrollStateChanged(state: Int) {
                setSwipeIndicator()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                setSwipeIndicator()
            }

            override fun onPageSelected(position: Int) {
                setSwipeIndicator()
            }
        })

        // Top left page swipe arrow
        leftSwipe.setOnClickListener {
            leftSwipe.fsSend(fragmentID, "Menu_Left")
            // The left arrow jumps straight to page 0 and the right arrow to page 1, and the
            // explicit refresh updates the indicator without waiting for pager callbacks.
            mPager.currentItem = 0
            setSwipeIndicator()
        }

        // Top right page swipe arrow
        rightSwipe.setOnClickListener {
            rightSwipe.fsSend(fragmentID, "Menu_Right")
            mPager.currentItem = 1
            setSwipeIndicator()
        }
    }

    /**
     * Show the page swipe indicator
     */
    fun setSwipeIndicator() {
        // Only index 0 counts as the first page; any other index shows the second-page state, so
        // item 1 hides the right arrow and lights the second dot.
        if (mPager.currentItem == 0) {
            leftSwipe.visibility = View.INVISIBLE
            rightSwipe.visibility = View.VISIBLE
            pageIndicator1.setBackgroundResource(R.drawable.page_indi_on)
            pageIndicator2.setBackgroundResource(R.drawable.page_indi_off)
        } else {
            leftSwipe.visibility = View.VISIBLE
            rightSwipe.visibility = View.INVISIBLE
            pageIndicator1.setBackgroundResource(R.drawable.page_indi_off)
            pageIndicator2.setBackgroundResource(R.drawable.page_indi_on)
        }
    }
}
