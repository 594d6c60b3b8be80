/*
 * Builds the app's main menu each time the screen resumes. Feature checks on core and boolean
 * resources decide which tiles appear, and the list is split across at most two pager pages of six
 * tiles each. Tile taps come back through buttonPressed, which mostly navigates straight to
 * another fragment. The dashcam tile instead posts a request, and the shared networkCall field
 * lets the parse callbacks tell that reply apart and choose between the marketing activity and the
 * dashcam picker. On resume it also re-sends the push token once, whenever the Update_Token
 * setting is raised.
 */
package com.ixlavio.kinesis.views.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.baseclasses.BaseMenuFragment
import com.ixlavio.kinesis.common.LoggingService
import com.ixlavio.kinesis.common.RealtimeDatabaseHelper
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.constants.NetworkCalls
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.getPostJSONString
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.HasDashcams
import com.ixlavio.kinesis.models.MenuModel
import com.ixlavio.kinesis.views.activities.MarketingActivity

import java.io.UnsupportedEncodingException

import org.json.JSONObject

class MainMenuFragment : BaseMenuFragment() {

    private var pagerAdapter: ScreenSlidePagerAdapter? = null
    lateinit var swipeView: LinearLayout

    /**
     * Both pages are created once per fragment instance and reused on every resume, where they are
     * refilled with populate. The adapter hands out these same instances rather than building new
     * ones.
     */
    val page0 = EmptyMenuFragment.newInstance(Fragments.Main_Menu_1)
    val page1 = EmptyMenuFragment.newInstance(Fragments.Main_Menu_2)

    /**
     * swipeView is only assigned here, on the inflated view, and onResume reads it to show or hide
     * the page indicator.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
// Inflate the layout for this MainMenuFragment
        val view: View? = inflater.inflate(R.layout.fragment_main_menu, container, false)

        if (view != null) {
            swipeView = view.findViewById(R.id.menu_swiper)
            createPageSwipers(view)
            return view
        }
        return View(context)
    }

    override fun onResume() {
        super.onResume()

        log.Log("Menu Resumed")
        // A fresh VideoHelper replaces the shared instance on every resume, so any dashcam state
        // stored by parseSuccess lasts only until the next resume.
        VideoHelper.setInstance(VideoHelper())

        mActivity?.let {
            it.realtimeDatabaseHelper = RealtimeDatabaseHelper(it)
        }

        //Build the menulist
        page0.delegate = this
        page1.delegate = this

        var menuList = mutableListOf<MenuModel>()

        // The fourth argument is the negation of the matching core check, so for example a false
        // from CanShowLiveMap passes true.
        menuList.add(MenuModel(MenuItem.Live_Map, R.string.live_map_title, R.drawable.menu_livemap,!core.CanShowLiveMap()))
        menuList.add(MenuModel(MenuItem.Journey_History, R.string.journey_history_title, R.drawable.menu_jhistory, !core.CanShowJH()))
        menuList.add(MenuModel(MenuItem.Vehicle_Performance, R.string.wrd_text_vehicle_performance, R.drawable.menu_vperf))

        // Driver Performance is added for every non-Atom customer, and for Atom customers only
        // when should_show_dp is true. With IsAtomCustomer true and the flag false, the tile is
        // left out.
        if (!core.IsAtomCustomer() || resources.getBoolean(R.bool.should_show_dp)) {
            menuList.add(MenuModel(MenuItem.Driver_Performance, R.string.wrd_text_driver_performance, R.drawable.menu_dperf, !core.CanShowDP(), false))
        }

        menuList.add(MenuModel(MenuItem.Notifications, R.string.notification_menu_title, R.drawable.ic_notifications_icon))
        if (core.shouldShowDashcam()) {
            menuList.add(MenuModel(MenuItem.Dashcam, R.string.dashcam_menu_title, R.drawable.ic_dashcam_icon))
        }

        menuList.add(MenuModel(MenuItem.Speeding_Performance, R.string.wrd_speeding, R.drawable.ic_speeding_alert))

        if (resources.getBoolean(R.bool.should_show_invoices)) {
            menuList.add(MenuModel(MenuItem.Invoices, R.string.invoice_title, R.drawable.invoices))
        }

        if (resources.getBoolean(R.bool.shows_contact_us)) {
            menuList.add(MenuModel(MenuItem.Contact_Us, R.string.contact_us, R.drawable.menu_contact))
        }

        if (resources.getBoolean(R.bool.should_show_scanner)) {
            menuList.add(MenuModel(MenuItem.Device_Scanner, R.string.device_scanner, R.drawable.ic_atom_logo_symbol))
        }

        // The split happens only above six tiles. With nine tiles, indexes 0–5 go to page0 and 6–8
        // go to page1, and the indicator is shown. With exactly six, everything stays on page0 and
        // the indicator is hidden.
        if (menuList.size > 6) {
            var page0List = mutableListOf<MenuModel>()
            var page1List = mutableListOf<MenuModel>()

            menuList.forEachIndexed { index, menuModel ->
                if (index < 6) {
                    page0List.add(menuModel)
                }
                else {
                    page1List.add(menuModel)
                }
            }

            page0.populate(page0List)
            page1.populate(page1List)

            pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, 2)
            swipeView.visibility = View.VISIBLE
        }
        else {
            page0.populate(menuList)

            pagerAdapter = ScreenSlidePagerAdapter(childFragmentManager, 1)
            swipeView.visibility = View.GONE
        }

        // A new adapter is attached on each resume so the page count matches the list just built.
        mPager.adapter = pagerAdapter

        setSwipeIndicator()

        log.Log("Pager page ${mPager.currentItem})")
        updateTokenIfRequired()
    }

    /**
     * Runs only while the Update_Token setting is true. It sends the stored push token with the
     * customer, user and package name, then clears the flag.
     */
    private fun updateTokenIfRequired() {
        mActivity?.let {
            //Sends updated push token when its changed
            if (SettingHelper.getInstance().readBoolean(SettingsConstants.SettingsKeys.Update_Token)) {
                val pushToken = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Push_Token)
                LoggingService.sharedService.SendFeedback(pushToken)

                params.clear()

                params["customer_surr_id"] = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.Customer_ID)
                params["user_id"] = SettingHelper.getInstance().readString(SettingsConstants.SettingsKeys.User_ID)
                params["push_token"] = pushToken
                params["bundle_id"] = it.packageName

                try {
                    LoggingService.sharedService.Log("Attempting connection")
                    val body = getPostJSONString(params)
                    LoggingService.sharedService.Log("body = $body")
                    // networkCall is set before posting so the parse callbacks can tell which
                    // request answered. Send_Token has no branch in this fragment's overrides.
                    networkCall = NetworkCalls.Send_Token

                    PostNetworkRequest(urlConstructor.sendPushToken(), body, MEDIA_TYPE_JSON)

                    LoggingService.sharedService.Log("Posted")
                    // stopSpinner runs straight after the post is dispatched, not when the reply
                    // arrives.
                    stopSpinner()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                // The flag is cleared after the try/catch, so it is reset even when building the
                // body throws UnsupportedEncodingException.
                SettingHelper.getInstance().writeBool(SettingsConstants.SettingsKeys.Update_Token, false)
            }
        }
    }

    /**
     * newUI picks between the two live map screens. Tags not listed fall through to the empty else
     * branch and do nothing.
     */
    override fun buttonPressed(tag: MenuItem) {
        val newUI: Boolean = CoreVehicleDriverHelper.getInstance().ShouldSeeNewUI()

        when(tag) {
            MenuItem.Live_Map -> NavigateTo(if (newUI) Fragments.Live_Map else Fragments.Old_Live_Map)
            MenuItem.Vehicle_Performance -> NavigateTo(Fragments.Vehicle_Performance_Sort_Picker_Fragment)
            // Atom customers reach a marketing page, while all other customers go to the driver
            // search type picker.
            MenuItem.Driver_Performance -> {
                if (core.IsAtomCustomer()) {
                    NavigateTo(Fragments.Driver_Performance_Marketing_Page)
                }
                else {
                    NavigateTo(Fragments.Driver_Performance_Search_Type_Picker)
                }
            }
            MenuItem.Journey_History -> NavigateTo(Fragments.Journey_History_Sort_Picker_Fragment)
            MenuItem.Invoices -> NavigateTo(Fragments.Invoice_Tiles)
            MenuItem.Whats_New -> NavigateTo(Fragments.OnBoarding)
            MenuItem.Device_Scanner -> NavigateTo(Fragments.Barcode_Fragment)
            MenuItem.Speeding_Performance -> NavigateTo(Fragments.Speeding_Search_Type_Picker)
            MenuItem.Contact_Us -> NavigateTo(Fragments.Contact_Us_Menu)
            MenuItem.Notifications -> NavigateTo(Fragments.Notification_Menu)
            MenuItem.Dashcam -> {

                // If put throws, the exception is swallowed and the request is posted with an
                // empty JSON object.
                var dict = JSONObject()

                try {
                    dict.put("customer", settings.readString(SettingsConstants.SettingsKeys.Customer_ID))
                } catch (e: Exception) { }

                networkCall =  NetworkCalls.GET_HAS_DASHCAMS
                log.Log(dict.toString())
                PostNetworkRequest(urlConstructor.getHasDashcams(), dict.toString(), MEDIA_TYPE_JSON)

            }
            else -> {}
        }
    }

    /**
     * true opens MarketingActivity as a separate activity, and false navigates within the app to
     * the dashcam sort picker.
     */
    fun showDashcamScreen(showMarketing : Boolean) {
        if (showMarketing) {
            startActivity(Intent(context, MarketingActivity::class.java))
        }
        else {
            NavigateTo(Fragments.Dashbcam_Sort_Picker_Fragment)
        }
    }


    /**
     * Handles only the has-dashcams reply. A missing data or found field counts as 0, which leads
     * to marketing. For example, found = 3 opens the picker, while found = 0 or null opens
     * MarketingActivity. The parsed result is also kept in VideoHelper.
     */
    override fun parseSuccess(response: String) {
        super.parseSuccess(response)

        if (networkCall == NetworkCalls.GET_HAS_DASHCAMS) {
            val hasDashcams: HasDashcams = gson.fromJson(response, HasDashcams::class.java)
            VideoHelper.getInstance().setHasDashcams(hasDashcams)

            showDashcamScreen((hasDashcams.data?.found ?: 0) == 0)
        }
    }

    /**
     * A reply that arrived but reported failure gets the same generic dashcam alert as a transport
     * failure in parseFailure. Wrapping it in runOnUiThread shows the alert on the UI thread
     * whatever thread calls back.
     */
    override fun parseSuccessfulFailure(response: String) {
        super.parseSuccessfulFailure(response)

        if (networkCall == NetworkCalls.GET_HAS_DASHCAMS) {
            mActivity?.let {
                it.runOnUiThread(Runnable {
                    it.showAlert(R.string.dashcam_menu_title, R.string.generic_error)
                })
            }
        }
    }

    override fun parseFailure(error: String) {
        super.parseFailure(error)
        if (networkCall == NetworkCalls.GET_HAS_DASHCAMS) {
            mActivity?.let {
                it.runOnUiThread(Runnable {
                    it.showAlert(R.string.dashcam_menu_title, R.string.generic_error)
                })
            }
        }

    }

    /**
     * Returns the fragmentID set by newInstance.
     */
    override fun fragmentName(): Fragments {
        return fragmentID
    }

    /**
     * Does nothing when mActivity is null, so block is dropped rather than run on the calling
     * thread.
     */
    override fun <T> runOnMain(block: () -> T) {
        mActivity?.let {
            it.runOnUiThread(Runnable { block() })
        }
    }


    /**
     * pages is fixed at construction, 1 or 2, so getItem is asked only for those positions.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager, pageCount: Int) : FragmentStatePagerAdapter(fm) {

            var pages = pageCount

            override fun getCount(): Int = pages

            override fun getItem(position: Int): Fragment {
                when (position) {
                    // Positions 0 and 1 return the retained page fragments, and any other position
                    // gets a fresh placeholder fragment.
                    0 -> return page0
                    1 -> return  page1
                    else -> return  EmptyMenuFragment.newInstance(Fragments.No_Fragment)
                }

            }
        }

    companion object {
        /**
         * The Fragments value is stored both in fragmentID and, as its ordinal, in the arguments
         * bundle under "index".
         */
        fun newInstance(index: Fragments): MainMenuFragment =
            MainMenuFragment().apply {
                fragmentID = index
                arguments = Bundle().apply {
                    putInt("index", index.ordinal)
                }
            }

    }
}
