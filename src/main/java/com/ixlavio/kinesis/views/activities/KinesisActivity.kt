/*
 * Hosts the app's screens in one activity, swapping a fragment into R.id.content for each
 * Fragments id and keeping an ordered trail of visited screens in currentPath. NavigateToFragment
 * is the single entry point: it builds or reuses the fragment, commits it, then SortNavigationPath
 * trims or extends the trail and rebuilds the numbered breadcrumb menu, and onBackPressed and
 * breadcrumb taps both route back through it. SetNavigation and AddTitle restyle the top bar for
 * whichever screen is named. The live map runs as a separate Flutter activity on a cached engine:
 * setupFlutter pushes settings over a method channel, and the Flutter side's reply is stored in
 * method and acted on in onActivityResult. A launch intent with extras is treated as a tapped
 * notification and opens the notification screens with a prebuilt trail.
 */
package com.ixlavio.kinesis.views.activities

import BaseClasses.BaseActivity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.room.Room

import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.ixlavio.kinesis.R
import com.ixlavio.kinesis.application.KinesisApplication
import com.ixlavio.kinesis.common.FS
import com.ixlavio.kinesis.common.RealtimeDatabaseHelper
import com.ixlavio.kinesis.common.RealtimeDatabaseObserver
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.Constants
import com.ixlavio.kinesis.constants.Fragments
import com.ixlavio.kinesis.constants.SettingsConstants
import com.ixlavio.kinesis.customcomponents.KinesisNotificationButton
import com.ixlavio.kinesis.database.KinesisDatabase
import com.ixlavio.kinesis.database.MIGRATION_5_6
import com.ixlavio.kinesis.database.entities.NotificationEntry
import com.ixlavio.kinesis.extensions.fsHide
import com.ixlavio.kinesis.extensions.fsShow
import com.ixlavio.kinesis.helperclasses.AnalyticsHelper
import com.ixlavio.kinesis.helperclasses.CoreVehicleDriverHelper
import com.ixlavio.kinesis.helperclasses.EventVideo
import com.ixlavio.kinesis.helperclasses.NotificationHelper
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.helperclasses.VideoHelper
import com.ixlavio.kinesis.helpermethods.createNotificationFrom
import com.ixlavio.kinesis.helpermethods.showAlert
import com.ixlavio.kinesis.models.individual.FragmentModel
import com.ixlavio.kinesis.models.vehiclemodels.TelematicsObject
import com.ixlavio.kinesis.views.fragments.BarcodeQRFragment
import com.ixlavio.kinesis.views.fragments.ContactMenuFragment
import com.ixlavio.kinesis.views.fragments.ContactUsFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamDatePickerFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamDriverSelectorFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamHistoryFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamMapFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamSelectGroupFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamSelectIndividualsFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamTelematicsPickerFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamTileFragment
import com.ixlavio.kinesis.views.fragments.Dashcam.DashcamTypePickerFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceBreakdownFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceDatePickerFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceDriverSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceEventItemSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceEventMapFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceEventSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceEventStreetViewFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceGraphFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceIdlingItemSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSelectGroupFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSelectIndividualsFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSpeedExcessSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSpeedItemSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSpeedingSelectorFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceSummaryFragment
import com.ixlavio.kinesis.views.fragments.DriverPerformanceTypePickerFragment
import com.ixlavio.kinesis.views.fragments.ETAFragment
import com.ixlavio.kinesis.views.fragments.GDPRFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryDatePickerFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryDriverSelectorFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryFullMapFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryMapFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistorySelectGroupFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistorySelectIndividualsFragment
import com.ixlavio.kinesis.views.fragments.JourneyHistoryTelematicsPickerFragment
import com.ixlavio.kinesis.views.fragments.LoginFragment
import com.ixlavio.kinesis.views.fragments.MainMenuFragment
import com.ixlavio.kinesis.views.fragments.MarketingFragment
import com.ixlavio.kinesis.views.fragments.NewContactUsFragment
import com.ixlavio.kinesis.views.fragments.NoFragment
import com.ixlavio.kinesis.views.fragments.NotificationMapFragment
import com.ixlavio.kinesis.views.fragments.NotificationMenuFragment
import com.ixlavio.kinesis.views.fragments.OnboardingFragment
import com.ixlavio.kinesis.views.fragments.OptionsFragment
import com.ixlavio.kinesis.views.fragments.SelectCustomerListFragment
import com.ixlavio.kinesis.views.fragments.SelectNotificationFragment
import com.ixlavio.kinesis.views.fragments.SelectVehicleListFragment
import com.ixlavio.kinesis.views.fragments.ServerFragment
import com.ixlavio.kinesis.views.fragments.SpeedBreakdownFragment
import com.ixlavio.kinesis.views.fragments.SpeedDatePickerFragment
import com.ixlavio.kinesis.views.fragments.SpeedDriverSelectorFragment
import com.ixlavio.kinesis.views.fragments.SpeedSelectGroupFragment
import com.ixlavio.kinesis.views.fragments.SpeedSelectIndividualsFragment
import com.ixlavio.kinesis.views.fragments.SpeedTypePickerFragment
import com.ixlavio.kinesis.views.fragments.SpeedingGraphFragment
import com.ixlavio.kinesis.views.fragments.SplashFragment
import com.ixlavio.kinesis.views.fragments.StreetViewFragment
import com.ixlavio.kinesis.views.fragments.TraditionalLiveMapFragment
import com.ixlavio.kinesis.views.fragments.TraditionalStreetViewFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceDatePickerFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceDetailFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceSelectGroupFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceSelectTypeFragment
import com.ixlavio.kinesis.views.fragments.VehiclePerformanceSelectVehiclesFragment
import com.ixlavio.kinesis.views.fragments.flutter.LiveMapFlutterFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceDatePickerFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceListFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoicePickerFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceSearchByFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceSearchFragment
import com.ixlavio.kinesis.views.fragments.invoices.InvoiceTileFragment
import com.ixlavio.kinesis.views.fragments.invoices.ShowPDFFragment

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

import java.security.KeyStore

import javax.crypto.KeyGenerator

/**
 * Also acts as the RealtimeDatabaseObserver whose refreshTotals callback updates the notification
 * badge.
 */
class KinesisActivity : BaseActivity(), RealtimeDatabaseObserver {

    /**
     * Shared statics: the Room database lives here so code without an activity reference can still
     * reach it.
     */
    companion object {
        var database: KinesisDatabase? = null
        /**
         * A var in a companion already gets a JVM getter named getDatabase, so this function is
         * renamed to fetchDatabase to avoid a clashing JVM signature.
         */
        @JvmName("fetchDatabase") fun getDatabase(): KinesisDatabase? = database
        private const val TAG_FLUTTER_FRAGMENT = "flutter_fragment"
    }

    //region Object Instances

    private var WHATSNEWVERSION = 0
    /**
     * View references are all looked up in onCreate after setContentView and stay null if the
     * layout lacks the id, which is why every use goes through ?. calls.
     */
    private var badge: TextView? = null
    private var navBar: LinearLayout? = null
    private var spinnerView: LottieAnimationView? = null
    private var progressView: ProgressBar? = null
    private var leftNavBarButton: RelativeLayout? = null
    private var leftNavBarImage: ImageView? = null
    private var leftNavBarText: TextView? = null
    private var rightNavBarButton: RelativeLayout? = null
    private var rightNavBarImage: ImageView? = null
    private var rightNavBarText: TextView? = null
    private var navBarText: TextView? = null
    private var breadcrumbMenu: LinearLayout? = null
    private var breadcrumbArrow: ImageView? = null
    private var animationLayout: LinearLayout? = null
    /**
     * Read from a bool resource on every onResume; until the first onResume it is false, so any
     * Contact_Us or Contact_Us_Menu navigation made during onCreate takes the older branch.
     */
    private var usesNewContact = false

    //endregion

    //region Properties

    var currentFragment = Fragments.No_Fragment
    /**
     * Screens listed here are never shown as breadcrumbs, though they still sit in currentPath and
     * still count for back navigation. Filled once by ExcludeBreadcrumbs.
     */
    val noBreadcrumbs = ArrayList<Fragments>()
    /**
     * Ordered trail of screens; the last entry is the screen on display, onBackPressed goes to the
     * second-to-last, and AddTitle writes the title into the last entry.
     */
    val currentPath = ArrayList<FragmentModel>()
    /**
     * Looked up lazily by startSpinner on its first call.
     */
    private var animationView: LottieAnimationView? = null
    private var keyStore: KeyStore? = null
    private var keyGenerator: KeyGenerator? = null
    private val KEY_NAME = "ThisAKey"
    /**
     * Assigned in onCreate; NavigateToFragment and SetNavigation touch it unconditionally, so
     * neither may run before onCreate reaches that assignment.
     */
    lateinit var mask: View
    /**
     * For these screens SetNavigation makes mask visible over the title bar instead of hiding it.
     */
    val obfuscatedTitles = arrayListOf(
        Fragments.Driver_Performance,
        Fragments.Speeding_Breakdown,
        Fragments.Journey_Map
    )

    //endregion

    //region Activity Life Cycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come first so the base activity is set up before any view or Firebase work below.
        super.onCreate(savedInstanceState)
        log.Log("Running onCreate")
        // Firebase is initialised before FirebaseInstanceId is used further down in this method.
        FirebaseApp.initializeApp(this)
        // Inflates the layout; every findViewById below depends on this having run first.
        setContentView(R.layout.activity_kinesis)
        // The database is held in the companion so fragments and helpers can reach it without an
        // activity reference; it is rebuilt on every onCreate. Main-thread queries are allowed
        // because goToNotificationMap reads the current user synchronously. Only the 5 to 6
        // migration is registered, so any other version jump drops and recreates the tables,
        // losing stored users and notifications.
        // The previous activity's database is closed first, so its connections are not left open.
        database?.close()
        // The database name string is the on-disk file name, so changing it starts with an empty
        // database rather than the existing one.
        database = Room.databaseBuilder(this, KinesisDatabase::class.java, "kinesisDB")
            .allowMainThreadQueries()
            .addMigrations(MIGRATION_5_6)
            .fallbackToDestructiveMigration()
            .build()
        // Called before any screen is opened so URLConstructor is configured before fragments
        // build requests.
        URLConstructor.constructor.SetServer(this)

        // The container that startSpinner and stopSpinner show and hide.
        animationLayout = findViewById(R.id.spinner_layout)
        navBar = findViewById<View>(R.id.nav_bar) as LinearLayout?
        spinnerView = findViewById<View>(R.id.spinner_view) as LottieAnimationView?
        progressView = findViewById<View>(R.id.standard_spinner) as ProgressBar?
        CreateLottieAnimation()

        // Top bar parts; SetNavigation later resets each of these per screen.
        leftNavBarButton = findViewById<View>(R.id.left_nav_button) as RelativeLayout?
        leftNavBarImage = findViewById<View>(R.id.nav_left_image) as ImageView?
        leftNavBarText = findViewById<View>(R.id.nav_left_text) as TextView?
        rightNavBarImage = findViewById<View>(R.id.nav_right_image) as ImageView?
        rightNavBarText = findViewById<View>(R.id.nav_right_text) as TextView?
        rightNavBarButton = findViewById<View>(R.id.right_nav_button) as RelativeLayout?
        navBarText = findViewById<View>(R.id.nav_bar_text) as TextView?
        breadcrumbArrow = findViewById<View>(R.id.breadcrumb_arrow) as ImageView?
        breadcrumbMenu = findViewById<View>(R.id.breadcrumb_menu) as LinearLayout?
        badge = findViewById<View>(R.id.notification_indicator) as TextView?
        breadcrumbMenu?.setOnClickListener {
            // Logs an analytics event tagged with the current screen's analytics name before
            // closing.
            FS.event(
                this,
                "Button",
                mapOf(
                    "ScreenName" to AnalyticsHelper.getInstance().ScreenName(currentFragment),
                    "Text" to "Close_Breadcrumb"
                )
            )
            CloseBreadcrumbMenu()
        }
        // Opens the menu when it is GONE, closes it otherwise.
        findViewById<LinearLayout>(R.id.breadcrumb_button).setOnClickListener(View.OnClickListener {
            ToggleBreadcrumbMenu()
        })

        // The on-screen back button shares the path-based logic of the system back key, including
        // the log-out case when the trail has one entry.
        leftNavBarButton?.setOnClickListener {
            onBackPressed()
        }

        // Right button behaviour depends on currentFragment; see RightButtonPressed.
        rightNavBarButton?.setOnClickListener {
            RightButtonPressed()
        }
        leftNavBarButton?.fsShow()
        leftNavBarImage?.fsShow()
        leftNavBarText?.fsShow()
        navBarText?.fsShow()
        // The bar stays hidden until a screen calls SetNavigation.
        navBar?.visibility = View.GONE
        // Hidden at start; NavigateToFragment shows it on every navigation and SetNavigation
        // decides whether it stays.
        mask = findViewById(R.id.title_mask)
        mask.fsHide()
        // The returned instance is discarded; only the side effects of getInstance are wanted
        // here.
        SettingHelper.getInstance()
        // Must run before the first NavigateToFragment below, or SortNavigationPath would build
        // breadcrumbs for screens meant to be excluded.
        ExcludeBreadcrumbs()
        // Analytics is set up before the first event is logged on the next lines.
        AnalyticsHelper.getInstance().SetUpAnalytics(this)
        val message = "App opened!"
        AnalyticsHelper.getInstance().LogString("Open_App", message)
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, so navigation
        // starts from an empty stack.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // Fragments restored by the system after recreation can still be attached after the pop;
        // the count is only logged.
        val fragments: List<Fragment> = supportFragmentManager.fragments
        log.Log("Fragments now: " + fragments.size)
        // Runs once per increase of WHATSNEWVERSION: the stored value is raised to match, so the
        // comparison fails on later launches until the constant grows again.
        if (SettingHelper.getInstance()
                .readInt(SettingsConstants.SettingsKeys.Whats_New_Version, 0) < WHATSNEWVERSION
        ) {

            //the user has updated the app
            //update the current version
            //update seen status
            SettingHelper.getInstance().writeInt(
                SettingsConstants.SettingsKeys.Whats_New_Version,
                WHATSNEWVERSION
            )
            // Marks the what's-new content as unseen for the new version.
            SettingHelper.getInstance().writeBool(
                SettingsConstants.SettingsKeys.Seen_Updated_Whats_New,
                false
            )
        }

        // Fetches the push token asynchronously and stores it in settings; a failed task or a null
        // token leaves the stored value unchanged.
        var instance = FirebaseInstanceId.getInstance()
        instance.instanceId.addOnCompleteListener { if (it.isSuccessful) it.result?.token?.let { token -> SettingHelper.getInstance().writeString(SettingsConstants.SettingsKeys.Push_Token, token) } }
        log.Log("Reading notifications from On Create")
        // Any extras on the launch intent are treated as a possible notification payload; a plain
        // launch with no extras goes straight to the splash screen.
        if (intent.extras != null) {
            log.Log("Bundle not null")
            val extras = intent.extras
            // The platform getter can return a different value on each call, so the result is
            // re-read into a local and null-checked again before use.
            if (extras != null) {
                log.Log("Parsing $extras")
                // Either opens the notification screens or falls back to the splash screen; see
                // createNotificationFromIntent.
                this.createNotificationFromIntent(extras)
            }
        } else {
            log.Log("Bundle is null")
            NavigateToFragment(Fragments.Splash_Fragment)
        }
        log.Log("Completed reading notifications from On Resume")
    }

    /**
     * Runs after onCreate on first start and again each time the activity returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        usesNewContact = resources.getBoolean(R.bool.should_use_new_contact_us)

        // isCallingDriver is set 800 ms after a "P" result from the Flutter live map (see
        // onActivityResult). A resume after that while still on Live_Map calls
        // NavigateToFragment(Live_Map): since the id equals currentFragment no fragment is
        // replaced, but setupFlutterEngine runs and starts the Flutter activity again, and the
        // flag is cleared.
        if (currentFragment == Fragments.Live_Map && isCallingDriver)
            NavigateToFragment(Fragments.Live_Map)
    }

    /**
     * Turns launch-intent extras into a NotificationEntry; when createNotificationFrom returns
     * null the user is sent to the splash screen instead.
     */
    private fun createNotificationFromIntent(item: Bundle) {
        log.Log("Creating Notification!!!")
        val notification = createNotificationFrom(item)
        if (notification != null) {
            log.Log("Not null")
            goToNotificationMap(notification)
        } else {
            log.Log("Is null")
            NavigateToFragment(Fragments.Splash_Fragment)
        }
    }


    /**
     * Opens a notification only for a stored user who has both a token and a default customer;
     * otherwise, and also when the database is null or holds no current user, it goes to the
     * splash screen. On success it sets the request auth header, the active customer, the helper's
     * current notification and type, saves the entry, then builds a trail so back leads up through
     * the notification menus.
     */
    fun goToNotificationMap(notification: NotificationEntry) {
        // Synchronous query on the main thread, allowed by allowMainThreadQueries in onCreate.
        val currentUser =
            database?.userDao()?.getCurrentUserList()
        if (currentUser != null && currentUser.isNotEmpty()) {
            val user = currentUser.first()
            if (user.token.isNullOrEmpty() || user.default_customer.isNullOrEmpty()) {
                NavigateToFragment(Fragments.Splash_Fragment)
            } else {
                // Requests from here on carry the header value "Token " followed by the stored
                // token.
                URLConstructor.getConstructor().userToken = "Token ${user.token}"
                SettingHelper.getInstance().writeString(
                    SettingsConstants.SettingsKeys.Customer_ID,
                    user.default_customer
                )
                NotificationHelper.getInstance().currentNotification = notification
                NotificationHelper.getInstance().selectedNotificationType =
                    notification.alertType
                // Saves the notification locally so it is also held in the notification table.
                database?.notificationDao()?.insertNotification(notification)

                // Type 14, titled as mileage alerts in BreadcrumbTitle and AddTitle, opens the
                // notification list; every other type opens the map for the single notification.
                if (notification.alertType == 14) {
                    fakeNavigationPathToNotificationMap(false)
                    NavigateToFragment(Fragments.NotificationList)
                } else {
                    fakeNavigationPathToNotificationMap()
                    NavigateToFragment(Fragments.NotificationMap)
                }
            }
        } else {
            NavigateToFragment(Fragments.Splash_Fragment)
        }
    }

    /**
     * Replaces the trail with the menu screens that normally lead to a notification, so back and
     * the breadcrumbs work as if the user had walked there. With isMap true the trail is
     * Main_Menu, Notification_Menu, NotificationList; the following
     * NavigateToFragment(NotificationMap) appends NotificationMap, so back returns to the list.
     * With isMap false the list itself is appended next, and back returns to Notification_Menu.
     */
    fun fakeNavigationPathToNotificationMap(isMap: Boolean = true) {
        currentPath.clear()
        currentPath.add(FragmentModel(Fragments.Main_Menu))
        currentPath.add(FragmentModel(Fragments.Notification_Menu))
        if (isMap)
            currentPath.add(FragmentModel(Fragments.NotificationList))

        // Rebuilds the breadcrumb rows from the new trail with the same filter as
        // SortNavigationPath. For the map trail, Main_Menu is excluded and NotificationList is
        // last, so only Notification_Menu is shown, as number 1.
        breadcrumbMenu?.removeAllViews()
        var breadCrumbCount = 0
        for (frag in currentPath) {
            // A crumb is skipped when its screen is in noBreadcrumbs, when it is the last entry
            // (the current screen), or when the graph screen is current and the crumb is the
            // driver selector.
            if (!noBreadcrumbs.contains(frag.fragment) && frag != currentPath.last() && (currentFragment != Fragments.Driver_Performance_Graph_Fragment || frag.fragment != Fragments.Driver_Performance_Select_Driver)) {
                breadCrumbCount += 1
                AddBreadcrumb(frag, breadCrumbCount)
            }
        }
        // The arrow is INVISIBLE rather than GONE, so it keeps its space in the layout when there
        // are no crumbs.
        if (breadCrumbCount > 0) {
            breadcrumbArrow?.visibility = View.VISIBLE
        } else {
            breadcrumbArrow?.visibility = View.INVISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Enums are Serializable, so the id can be stored directly in the bundle.
        outState.putSerializable("currentFragment", currentFragment)
        super.onSaveInstanceState(outState)
    }
//endregion

    //region Breadcrumbs & Navigation

    private fun ExcludeBreadcrumbs() {
        // Login, customer selection, main menu, live map and its side screens, GDPR and onboarding
        // are kept out of the breadcrumb list.
        noBreadcrumbs.add(Fragments.Login_Fragment)
        noBreadcrumbs.add(Fragments.Select_Customer)
        noBreadcrumbs.add(Fragments.Main_Menu)
        noBreadcrumbs.add(Fragments.Live_Map)
        noBreadcrumbs.add(Fragments.Old_Live_Map)
        noBreadcrumbs.add(Fragments.Street_View)
        noBreadcrumbs.add(Fragments.ETA)
        noBreadcrumbs.add(Fragments.Live_Map_Options)
        noBreadcrumbs.add(Fragments.Select_Vehicles)
        noBreadcrumbs.add(Fragments.GDPR_Fragment)
        noBreadcrumbs.add(Fragments.OnBoarding)
    }

    /**
     * GDPR goes on to login, any main menu variant opens onboarding, and every other screen logs a
     * "Home" event and returns to the main menu.
     */
    private fun RightButtonPressed() {
        when (currentFragment) {
            Fragments.GDPR_Fragment -> {
                NavigateToFragment(Fragments.Login_Fragment)
            }
            Fragments.Main_Menu, Fragments.Main_Menu_1, Fragments.Main_Menu_2 -> {
                NavigateToFragment(Fragments.OnBoarding)
            }
            else -> {
                FS.event(this,
                    "Home",
                    mapOf("ScreenView" to AnalyticsHelper.getInstance().ScreenName(currentFragment)))
                NavigateToFragment(Fragments.Main_Menu)
            }
        }
    }

    /**
     * Open state is read from the menu's visibility, so the initial state comes from the layout.
     */
    private fun ToggleBreadcrumbMenu() {
        if (breadcrumbMenu?.visibility == View.GONE) {
            FS.event(this, "Button", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(currentFragment), "Text" to "Open_Breadcrumb"))
            OpenBreadcrumbMenu()
        } else {
            FS.event(this, "Button", mapOf("ScreenName" to AnalyticsHelper.getInstance().ScreenName(currentFragment), "Text" to "Close_Breadcrumb"))
            CloseBreadcrumbMenu()
        }
    }

    /**
     * The arrow image shows the direction the menu will move on the next tap.
     */
    private fun CloseBreadcrumbMenu() {
        breadcrumbArrow?.setImageResource(R.drawable.down_arrow_2)
        breadcrumbMenu?.visibility = View.GONE
    }

    private fun OpenBreadcrumbMenu() {
        breadcrumbArrow?.setImageResource(R.drawable.up_arrow_2)
        breadcrumbMenu?.visibility = View.VISIBLE
    }

    /**
     * Inflates one numbered row, "position. title", with its title from BreadcrumbTitle. Tapping
     * it closes the menu and navigates to that screen, which makes SortNavigationPath cut the
     * trail after it. With a trail Main_Menu, Invoice_Tiles, Invoice_Search_Invoices,
     * Invoice_Search_By_Amount, the rows are 1 (Invoice_Tiles) and 2 (Invoice_Search_Invoices);
     * tapping 1 leaves Main_Menu, Invoice_Tiles.
     */
    fun AddBreadcrumb(frag: FragmentModel, position: Int) {
        val v = View.inflate(this, R.layout.breadcrumb_menu_item, null)
        v?.findViewById<TextView>(R.id.breadcrumb_title)?.setText(position.toString() + ". " + getString(
            BreadcrumbTitle(frag.fragment)))
        v?.findViewById<TextView>(R.id.breadcrumb_title)?.fsShow()
        v.setOnClickListener(View.OnClickListener {
            FS.event(this,
                "BreadCrumb",
                mapOf("From" to AnalyticsHelper.getInstance().ScreenName(currentFragment), "To" to AnalyticsHelper.getInstance().ScreenName(frag.fragment)))
            SelectFragment(frag.fragment)
        })
        breadcrumbMenu?.addView(v)
    }

    /**
     * Maps a screen to the string resource shown for its breadcrumb; any screen not matched falls
     * through to R.string.blank.
     */
    fun BreadcrumbTitle(fragment: Fragments): Int {
        when (fragment) {
            Fragments.Driver_Performance_Search_Type_Picker -> return R.string.wrd_text_driver_performance
            Fragments.Driver_Performance_Individual_Picker_Fragment -> return R.string.select_driver
            Fragments.Driver_Performance_Date_Picker -> return R.string.date_range
            Fragments.Driver_Performance_Select_Driver -> return R.string.select_driver
            Fragments.Driver_Performance_Group_Picker_Fragment -> return R.string.select_groups
            Fragments.Driver_Performance -> return R.string.overall_score
            Fragments.Driver_Performance_Breakdown -> return R.string.wrd_detailed_report
            Fragments.Driver_Performance_Speed_Item_Selector -> return R.string.event_list
            Fragments.Driver_Performance_Speed_Excess_Selector -> return R.string.event_severity
            Fragments.Driver_Performance_Speed_Selector -> return R.string.score_details
            Fragments.Driver_Performance_Event_Item_Selector, Fragments.Driver_Performance_Idling_Item_Selector -> return R.string.event_list
            Fragments.Driver_Performance_Event_Map -> return R.string.wrd_map_view
            Fragments.Driver_Performance_Event_Selector -> return R.string.event_severity
            Fragments.Contact_Us_Menu -> return R.string.contact_us
            Fragments.Driver_Journey_History -> return R.string.individual_journeys_title
            Fragments.Journey_Map -> return R.string.wrd_map_view
            Fragments.Vehicle_Performance, Fragments.Vehicle_Performance_Detail -> return R.string.wrd_text_vehicle_performance
            Fragments.Journey_History_Sort_Picker_Fragment -> return R.string.journey_history_title
            Fragments.Journey_History_Sort_Vehicle_Picker_Fragment -> return R.string.select_vehicle_driver
            Fragments.Journey_History_Date_Picker_Fragment -> return R.string.date_range
            Fragments.Journey_History_Driver_Picker -> return R.string.select_driver
            Fragments.Journey_History_Group_Picker_Fragment -> return R.string.select_groups
            Fragments.Journey_History_Individual_Picker_Fragment -> return R.string.select_driver
            Fragments.Vehicle_Performance_Group_Picker_Fragment -> return R.string.select_vehicle_group
            Fragments.Vehicle_Performance_Date_Picker_Fragment -> return R.string.date_range
            Fragments.Vehicle_Performance_Sort_Picker_Fragment -> return R.string.wrd_text_vehicle_performance
            Fragments.Vehicle_Performance_Vehicle_Picker_Fragment -> return R.string.select_individual_vehicles
            Fragments.Invoice_View_Latest_Invoices -> return R.string.selectinvoice
            Fragments.Invoice_Search_Invoices -> return R.string.searchinvoices
            Fragments.Invoice_Search_By_Amount -> return R.string.invoiceamount
            Fragments.Invoice_Search_By_Date_Range -> return R.string.date_range
            Fragments.Invoice_Search_By_Invoice_Number -> return R.string.invoicenumber
            Fragments.Invoice_Search_By_Month -> return R.string.invoicemonth
            Fragments.Invoice_View_PDF, Fragments.Invoice_View_PDF_From_Search -> return R.string.invoicepdf
            Fragments.Invoice_View_Invoice_List -> return R.string.selectinvoice
            Fragments.Invoice_Tiles -> return R.string.invoice_title
            Fragments.Server_Fragment -> return R.string.select_server
            Fragments.Notification_Menu -> return R.string.notification_menu_title
            // The title follows the notification type chosen in NotificationHelper; a type outside
            // 1, 2, 3, 4, 6 and 14 gets the driver performance string.
            Fragments.NotificationList -> {
                when (NotificationHelper.getInstance().selectedNotificationType) {
                    1 -> return R.string.speeding_alerts_title
                    2 -> return R.string.idle_alerts_title
                    3 -> return R.string.ooh_alerts_title
                    4 -> return R.string.power_alerts_title
                    6 -> return R.string.geo_alerts_title
                    14 -> return R.string.mileage_alerts_title
                }
                return R.string.wrd_text_driver_performance
            }
            Fragments.Speeding_Search_Type_Picker -> return R.string.speeding_events_short
            Fragments.Speeding_Date_Picker -> return R.string.date_range
            Fragments.Speeding_Select_Driver -> return R.string.text_lmf_select_vehicle
            Fragments.Speeding_Breakdown -> return R.string.score_details
            Fragments.Speeding_Group_Picker_Fragment -> return R.string.select_groups
            Fragments.Speeding_Individual_Picker_Fragment -> return R.string.text_ab_svf_title
            Fragments.Dashbcam_Group_Picker_Fragment -> return R.string.select_groups
            Fragments.Dashbcam_Date_Picker_Fragment -> return R.string.date_range
            Fragments.Dashbcam_Sort_Picker_Fragment -> return R.string.dashcam_menu_title
            Fragments.Dashbcam_Driver_Picker -> return R.string.select_vehicle_driver
            Fragments.Dashbcam_Event_Tiles -> return R.string.title_event_type
            // The inner when is a statement, so a video type other than the four listed falls out
            // of it and reaches the blank return at the end.
            Fragments.Dashcam_Journey_History -> {
                when (VideoHelper.getInstance().currentType) {
                    EventVideo.BRAKING -> return R.string.braking_events_short
                    EventVideo.ACCELERATION -> return R.string.accelerating_events_short
                    EventVideo.CORNERING -> return R.string.wrd_cornering
                    EventVideo.INCIDENTS -> return R.string.wrd_suspected_incidents
                }
            }
            else -> {}
        }
        return R.string.blank
    }

    /**
     * Alias for NavigateToFragment.
     */
    fun NavigateTo(fragmentID: Fragments) = NavigateToFragment(fragmentID)

    /**
     * Closes the breadcrumb menu first so it is not left open over the new screen.
     */
    fun SelectFragment(fragmentID: Fragments) {
        CloseBreadcrumbMenu()
        NavigateToFragment(fragmentID)
    }

    /**
     * A bool resource picks either the Lottie animation or the standard ProgressBar; exactly one
     * of the two is made visible.
     */
    fun CreateLottieAnimation() {
        spinnerView?.setImageAssetsFolder("images/velsplash/")
        if (resources.getBoolean(R.bool.shows_custom_progress)) {
            spinnerView?.visibility = View.VISIBLE
            progressView?.visibility = View.GONE
        } else {
            spinnerView?.visibility = View.GONE
            progressView?.visibility = View.VISIBLE
        }
    }

    /**
     * Registers plugins on the application's engine once per activity instance, then pushes the
     * API address, tokens, customer ID, distance unit and brand colours over the method channel
     * and installs the handler for replies from Flutter.
     */
    fun setupFlutter() {
        val application = (application as KinesisApplication)
        if (!flutterInitialised) {
            GeneratedPluginRegistrant.registerWith(application.flutterEngine)
            flutterInitialised = true
        }

        // The channel name must match the one used on the Dart side for these calls to be
        // received.
        val methodChannel =
            MethodChannel(application.flutterEngine.dartExecutor.binaryMessenger, "radius.solutions.telematics/token")
        val token = URLConstructor.getConstructor().userToken
        val graphToken = SettingHelper
            .getInstance()
            .readString(SettingsConstants.SettingsKeys.Customer_Graph_Token)
        val customerID = SettingHelper
            .getInstance()
            .readString(SettingsConstants.SettingsKeys.Customer_ID)

        methodChannel.invokeMethod("didReceiveAPIUrl", URLConstructor.getConstructor().LIVE_SERVER)
        methodChannel.invokeMethod("didRecieveToken", token)
        methodChannel.invokeMethod("didRecieveGraphToken", graphToken)
        methodChannel.invokeMethod("didRecieveCustomerID", customerID)
        // Distance_Unit "1" is sent as "mph"; any other value, including a missing one, is sent as
        // "kmh".
        methodChannel.invokeMethod("didRecieveUnitSettings", if (SettingHelper
                .getInstance()
                .readString(SettingsConstants.SettingsKeys.Distance_Unit) == "1") "mph" else "kmh")

        // Colours arrive as ARGB ints; toHexString gives eight hex digits for an opaque colour and
        // substring(2) drops the alpha pair. For example 0xFF1A2B3C gives "ff1a2b3c", sent as
        // "#1a2b3c".
        val buttonTextColour = resources.getColor(R.color.button_text_color)
        val primaryColour = resources.getColor(R.color.colorPrimary)
        methodChannel.invokeMethod("didRecieveButtonTextColour",
            "#${Integer.toHexString(buttonTextColour).substring(2)}")
        methodChannel.invokeMethod("didRecievePrimaryColour",
            "#${Integer.toHexString(primaryColour).substring(2)}")

        // Flutter calls back with a method name. "FAIL" shows an alert and closes the Flutter
        // screen. "Close" returns to the main menu. Any other name is stored in
        // method for onActivityResult and expects a map argument with an optional serviceID.
        methodChannel.setMethodCallHandler { call, result ->
            if (call.method == "FAIL") {
                showAlert(this, "Error", "Issue retrieving positions...")
                finishActivity(OPEN_LM_ACTIVITY)
            } else if (call.method == "Close") {
                NavigateToFragment(Fragments.Main_Menu)
                finishActivity(OPEN_LM_ACTIVITY)
            } else {

                // The arguments must be a map; a missing serviceID becomes an empty string.
                val map: Map<String, Any> = call.arguments as Map<String, Any>
                val serviceId = if (map["serviceID"]==null) "" else map["serviceID"] as String
                System.out.print("service_id is $serviceId")
                val fragmentManager = supportFragmentManager
                // Requires a fragment tagged with the Live_Map name to be attached, which
                // NavigateToFragment does when it commits the live map.
                val liveMapFlutterFragment: LiveMapFlutterFragment =
                    fragmentManager.findFragmentByTag(Fragments.Live_Map.name) as LiveMapFlutterFragment
                // Hands the chosen service ID to the native live map before the Flutter screen
                // closes.
                liveMapFlutterFragment.setTelematics(serviceId)
                // Stored for onActivityResult, which runs once the Flutter activity finishes and
                // dispatches on this name.
                method = call.method
                finishActivity(OPEN_LM_ACTIVITY)
            }
        }
    }

    /**
     * Ensures a cached engine exists under a key built from the current customer ID, then launches
     * the Flutter live map activity on it for a result. setupFlutter runs again only when the
     * customer differs from the one last set up; resetFlutter clears flutterCustomerID so the next
     * launch always pushes fresh values.
     */
    fun setupFlutterEngine() {
        val customerID = SettingHelper
            .getInstance()
            .readString(SettingsConstants.SettingsKeys.Customer_ID)

        // The key is a string template, so each customer gets its own cache entry.
        if (FlutterEngineCache.getInstance().get("TelematicsFlutterEngine_$customerID") == null) (application as KinesisApplication).setFlutterEngine(customerID)
        val builder: FlutterActivity.CachedEngineIntentBuilder =
            FlutterActivity.withCachedEngine("TelematicsFlutterEngine_$customerID")
        val flutterIntent: Intent = builder.build(this)
        // OPEN_LM_ACTIVITY is the request code that finishActivity in the channel handler and
        // onActivityResult rely on.
        startActivityForResult(Intent(flutterIntent), OPEN_LM_ACTIVITY)
        if (customerID != flutterCustomerID) {
            flutterCustomerID = customerID
            setupFlutter()
        }
    }

    /**
     * Instance fields, so a recreated activity registers plugins again and re-sends the channel
     * values.
     */
    private var flutterInitialised = false
    private var flutterCustomerID: String? = null
    private var flutterFragment: LiveMapFlutterFragment? = null

    /**
     * Screens listed here are always rebuilt instead of reused; currently only Street_View, which
     * picks between two implementations on each build.
     */
    private fun fragmentNeedsRefresh(fragmentID: Fragments): Boolean {
        val list = arrayOf(
            Fragments.Street_View,
        )
        return list.contains(fragmentID)
    }

    /**
     * Set only from onActivityResult and cleared by every NavigateToFragment call; see onResume.
     */
    var isCallingDriver = false

    /**
     * Central navigation: it reuses a fragment found by tag or builds a new one, replaces the
     * content with it on the back stack, updates the trail, and records the new currentFragment.
     * Navigating to the screen already shown replaces nothing and leaves the trail unchanged.
     */
    fun NavigateToFragment(fragmentID: Fragments) {
        isCallingDriver = false
        // Runs before the same-screen check, so asking for Live_Map always launches the Flutter
        // activity, even when it is already current.
        if (fragmentID == Fragments.Live_Map) setupFlutterEngine()
        log.Log("Navigating to " + fragmentID.name)
        // Shows the title mask during every switch; SetNavigation decides later whether it stays
        // visible.
        mask.visibility = View.VISIBLE
        stopSpinner()
        if (currentFragment != fragmentID) {
            log.Log("Not on itself")

            // Leaving customer selection removes every attached fragment, so the tag lookup below
            // builds new instances for the chosen customer.
            if (currentFragment == Fragments.Select_Customer) {
                val frags = supportFragmentManager?.fragments ?: emptyList()
                for (f in frags) {
                    supportFragmentManager?.beginTransaction()?.remove(f)?.commitAllowingStateLoss()
                }
            }
            // Fragments committed earlier stay findable by their enum name tag and are reused,
            // keeping their state.
            var frag = supportFragmentManager?.findFragmentByTag(fragmentID.name)
            if (frag != null && fragmentNeedsRefresh(fragmentID)) {
                supportFragmentManager?.beginTransaction()?.remove(frag)
                    ?.commitAllowingStateLoss()
                frag = null
            }

            // A reused live map fetches telematics again; a new one fetches inside
            // getLiveMapFragment.
            if (frag != null && frag is LiveMapFlutterFragment) {
                frag.fetchTelematics()
            }
            // Builds a new fragment for the id; ids with no case get NoFragment.
            if (frag == null) {
                log.Log("Frag is null")
                //set the fragment
                when (fragmentID) {
                    Fragments.Splash_Fragment -> frag = SplashFragment.newInstance(fragmentID)
                    Fragments.Login_Fragment -> frag = LoginFragment.newInstance(fragmentID)
                    Fragments.Select_Customer -> {
                        frag = SelectCustomerListFragment.newInstance(fragmentID)
                    }
                    Fragments.Main_Menu -> frag = MainMenuFragment.newInstance(fragmentID)
                    Fragments.Live_Map -> frag = getLiveMapFragment(fragmentID)
                    Fragments.Old_Live_Map -> frag =
                        TraditionalLiveMapFragment.newInstance(fragmentID)
                    Fragments.Street_View -> frag = if (CoreVehicleDriverHelper.getInstance().ShouldSeeNewUI()) StreetViewFragment.newInstance(fragmentID) else TraditionalStreetViewFragment.newInstance(fragmentID)
                    Fragments.ETA -> frag = ETAFragment.newInstance(fragmentID)
                    Fragments.Driver_Journey_History -> frag =
                        JourneyHistoryFragment.newInstance(fragmentID)
                    Fragments.Driver_Full_Journey_History_Map -> frag =
                        JourneyHistoryFullMapFragment.newInstance(fragmentID)
                    Fragments.Journey_Map -> frag = JourneyHistoryMapFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Marketing_Page -> frag = MarketingFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Select_Driver -> frag =
                        DriverPerformanceDriverSelectorFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance -> frag =
                        DriverPerformanceSummaryFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Graph_Fragment -> frag =
                        DriverPerformanceGraphFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Breakdown -> frag =
                        DriverPerformanceBreakdownFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Event_Selector -> frag =
                        DriverPerformanceEventSelectorFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Event_Item_Selector -> frag =
                        DriverPerformanceEventItemSelectorFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Idling_Item_Selector -> frag =
                        DriverPerformanceIdlingItemSelectorFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Event_Map -> frag =
                        DriverPerformanceEventMapFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Event_StreetView -> frag =
                        DriverPerformanceEventStreetViewFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Speed_Selector -> frag =
                        DriverPerformanceSpeedingSelectorFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Speed_Excess_Selector -> frag =
                        DriverPerformanceSpeedExcessSelectorFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Speed_Item_Selector -> frag =
                        DriverPerformanceSpeedItemSelectorFragment.newInstance(fragmentID)
                    // When usesNewContact is false, frag stays null, so the commit and trail
                    // update below are skipped while currentFragment still becomes Contact_Us.
                    Fragments.Contact_Us -> {
                        if (usesNewContact) {
                            frag = NewContactUsFragment.newInstance(fragmentID)
                        }
                    }
                    Fragments.Contact_Us_Menu -> frag = if (usesNewContact) ContactMenuFragment.newInstance(fragmentID) else ContactUsFragment.newInstance(
                        fragmentID)
                    Fragments.Live_Map_Options -> frag = OptionsFragment.newInstance(fragmentID)
                    Fragments.Select_Vehicles -> frag =
                        SelectVehicleListFragment.newInstance(fragmentID)
                    Fragments.Vehicle_Performance -> frag =
                        VehiclePerformanceFragment.newInstance(fragmentID)
                    Fragments.Vehicle_Performance_Detail -> frag =
                        VehiclePerformanceDetailFragment.newInstance(fragmentID)
                    Fragments.Journey_History_Sort_Picker_Fragment -> frag =
                        JourneyHistoryTelematicsPickerFragment.newInstance(fragmentID)
                    Fragments.Journey_History_Sort_Vehicle_Picker_Fragment -> frag =
                        DriverPerformanceTypePickerFragment.newInstance(fragmentID)
                    Fragments.Journey_History_Date_Picker_Fragment -> frag =
                        JourneyHistoryDatePickerFragment.newInstance(fragmentID)
                    Fragments.Journey_History_Driver_Picker -> frag =
                        JourneyHistoryDriverSelectorFragment.newInstance(fragmentID)
                    Fragments.Journey_History_Group_Picker_Fragment -> frag =
                        JourneyHistorySelectGroupFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Search_Type_Picker -> frag =
                        DriverPerformanceTypePickerFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Date_Picker -> frag =
                        DriverPerformanceDatePickerFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Group_Picker_Fragment -> frag =
                        DriverPerformanceSelectGroupFragment.newInstance(fragmentID)
                    Fragments.OnBoarding -> frag = OnboardingFragment.newInstance(fragmentID)
                    Fragments.Journey_History_Individual_Picker_Fragment -> frag =
                        JourneyHistorySelectIndividualsFragment.newInstance(fragmentID)
                    Fragments.Driver_Performance_Individual_Picker_Fragment -> frag =
                        DriverPerformanceSelectIndividualsFragment.newInstance(fragmentID)
                    Fragments.Vehicle_Performance_Date_Picker_Fragment -> frag =
                        VehiclePerformanceDatePickerFragment.newInstance(fragmentID)
                    Fragments.Vehicle_Performance_Group_Picker_Fragment -> frag =
                        VehiclePerformanceSelectGroupFragment.newInstance(fragmentID)
                    Fragments.Vehicle_Performance_Sort_Picker_Fragment -> frag =
                        VehiclePerformanceSelectTypeFragment.newInstance(fragmentID)
                    Fragments.Vehicle_Performance_Vehicle_Picker_Fragment -> frag =
                        VehiclePerformanceSelectVehiclesFragment.newInstance(fragmentID)
                    Fragments.Invoice_Tiles -> frag = InvoiceTileFragment.newInstance(fragmentID)
                    Fragments.Invoice_View_Latest_Invoices -> frag =
                        InvoicePickerFragment.newInstance(fragmentID)
                    Fragments.Invoice_Search_Invoices -> frag =
                        InvoiceSearchByFragment.newInstance(fragmentID)
                    Fragments.Invoice_Search_By_Amount -> frag =
                        InvoiceSearchFragment.newInstance(fragmentID)
                    Fragments.Invoice_Search_By_Date_Range -> frag =
                        InvoiceDatePickerFragment.newInstance(fragmentID)
                    Fragments.Invoice_Search_By_Invoice_Number -> frag =
                        InvoiceSearchFragment.newInstance(fragmentID)
                    Fragments.Invoice_Search_By_Month -> frag =
                        InvoiceSearchFragment.newInstance(fragmentID)
                    Fragments.Invoice_View_PDF -> frag = ShowPDFFragment.newInstance(fragmentID)
                    Fragments.Invoice_View_PDF_From_Search -> frag =
                        ShowPDFFragment.newInstance(fragmentID)
                    Fragments.Invoice_View_Invoice_List -> frag =
                        InvoiceListFragment.newInstance(fragmentID)
                    Fragments.NotificationList -> frag =
                        SelectNotificationFragment.newInstance(fragmentID)
                    Fragments.NotificationMap -> frag =
                        NotificationMapFragment.newInstance(fragmentID)
                    Fragments.GDPR_Fragment -> frag = GDPRFragment.newInstance(fragmentID)
                    Fragments.Server_Fragment -> frag = ServerFragment.newInstance(fragmentID)
                    Fragments.Notification_Menu -> frag =
                        NotificationMenuFragment.newInstance(fragmentID)
                    Fragments.Barcode_Fragment -> frag = BarcodeQRFragment.newInstance(fragmentID)
                    Fragments.Speeding_Search_Type_Picker -> {
                        frag = SpeedTypePickerFragment.newInstance(fragmentID)
                    }
                    Fragments.Speeding_Date_Picker -> frag =
                        SpeedDatePickerFragment.newInstance(fragmentID)
                    Fragments.Speeding_Select_Driver -> frag =
                        SpeedDriverSelectorFragment.newInstance(fragmentID)
                    Fragments.Speeding_Breakdown -> frag =
                        SpeedBreakdownFragment.newInstance(fragmentID)
                    Fragments.Speeding_Group_Picker_Fragment -> frag =
                        SpeedSelectGroupFragment.newInstance(fragmentID)
                    Fragments.Speeding_Individual_Picker_Fragment -> frag =
                        SpeedSelectIndividualsFragment.newInstance(fragmentID)
                    Fragments.Speeding_Graph_Fragment -> frag =
                        SpeedingGraphFragment.newInstance(fragmentID)
                    Fragments.Dashcam_Journey_History -> frag =
                        DashcamHistoryFragment.newInstance(fragmentID)
                    Fragments.Dashbcam_Sort_Picker_Fragment -> frag =
                        DashcamTelematicsPickerFragment.newInstance(fragmentID)
                    Fragments.Dashbcam_Sort_Vehicle_Picker_Fragment -> frag =
                        DashcamTypePickerFragment.newInstance(fragmentID)
                    Fragments.Dashbcam_Date_Picker_Fragment -> frag =
                        DashcamDatePickerFragment.newInstance(fragmentID)
                    Fragments.Dashbcam_Driver_Picker -> frag =
                        DashcamDriverSelectorFragment.newInstance(fragmentID)
                    Fragments.Dashbcam_Group_Picker_Fragment -> frag =
                        DashcamSelectGroupFragment.newInstance(fragmentID)
                    Fragments.Dashbcam_Individual_Picker_Fragment -> frag =
                        DashcamSelectIndividualsFragment.newInstance(fragmentID)
                    Fragments.Dashbcam_Event_Tiles -> frag = DashcamTileFragment.newInstance(fragmentID)
                    Fragments.Dashbcam_Map -> frag = DashcamMapFragment.newInstance(fragmentID)
                    Fragments.Dashcam_Marketing_Page -> frag = MarketingFragment.newInstance(fragmentID)
                    else -> frag = NoFragment.newInstance(fragmentID)
                }
            }

            // Skipped while the activity is finishing. commitAllowingStateLoss lets this run after
            // onSaveInstanceState, for example from onActivityResult, where a plain commit throws
            // IllegalStateException.
            if (frag != null && !isFinishing) {
                //Replace the old one with the new one
                supportFragmentManager?.beginTransaction()?.replace(R.id.content,
                    frag,
                    fragmentID.name)?.addToBackStack(fragmentID.name)?.commitAllowingStateLoss()
                // Runs before currentFragment is updated, so breadcrumb filtering in
                // SortNavigationPath still sees the screen being left.
                SortNavigationPath(fragmentID)
            }
        }
        // Set even when nothing was committed, so later same-screen checks compare against this
        // id.
        currentFragment = fragmentID
    }


    /**
     * Starts the telematics fetch as soon as the fragment is created, before it is attached.
     */
    fun getLiveMapFragment(fragmentID: Fragments): Fragment {
        val liveMapFlutterFragment: LiveMapFlutterFragment = LiveMapFlutterFragment.newInstance(fragmentID)
        liveMapFlutterFragment.fetchTelematics()
        return liveMapFlutterFragment
    }

    /**
     * Keeps the trail in step with navigation. Splash adds a Login_Fragment entry, not itself.
     * Otherwise, if the target is already in the trail, every entry after it is removed; if it is
     * not, it is appended. From A, B, C going to B leaves A, B; going to D gives A, B, C, D. The
     * breadcrumb rows are then rebuilt, except on the splash path.
     */
    fun SortNavigationPath(fragmentID: Fragments) {
        if (fragmentID == Fragments.Splash_Fragment) {
            currentPath.add(FragmentModel(Fragments.Login_Fragment))
        } else {
            var found = false
            val lastPaths = ArrayList<FragmentModel>()
            for (frag in currentPath) {
                if (!found) {
                    if (frag.fragment == fragmentID) {
                        found = true
                    }
                } else {
                    lastPaths.add(frag)
                }
            }
            if (lastPaths.isEmpty()) {
                currentPath.add(FragmentModel(fragmentID))
            } else {
                // With the target already in the trail, only the entries after it are dropped and
                // nothing is appended, so the target stays last.
                currentPath.removeAll(lastPaths)
            }
            breadcrumbMenu?.removeAllViews()
            var breadCrumbCount = 0
            for (frag in currentPath) {
                if (!noBreadcrumbs.contains(frag.fragment) && frag != currentPath.last() && (currentFragment != Fragments.Driver_Performance_Graph_Fragment || frag.fragment != Fragments.Driver_Performance_Select_Driver)) {
                    breadCrumbCount += 1
                    AddBreadcrumb(frag, breadCrumbCount)
                }
            }
            if (breadCrumbCount > 0) {
                breadcrumbArrow?.visibility = View.VISIBLE
            } else {
                breadcrumbArrow?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Back goes to the second-to-last trail entry, which SortNavigationPath then makes last:
     * Main_Menu, Invoice_Tiles, Invoice_Search_Invoices becomes Main_Menu, Invoice_Tiles. With one
     * entry or none, login and splash close the activity and any other screen clears Logged_In and
     * goes to login. super is not called, so the FragmentManager back stack is never popped here.
     */
    override fun onBackPressed() {
        if (currentPath.size > 1) {
            NavigateToFragment(currentPath.get(currentPath.size - 2).fragment)
        } else {
            if (currentFragment == Fragments.Login_Fragment || currentFragment == Fragments.Splash_Fragment) {
                finish()
            } else {
                SettingHelper.getInstance().writeBool(SettingsConstants.SettingsKeys.Logged_In,
                    false)
                NavigateToFragment(Fragments.Login_Fragment)
            }
        }
    }


    /**
     * Finds the Lottie view on first use, then shows the spinner container on the UI thread so the
     * method can be called from any thread.
     */
    fun startSpinner() {
        if (animationView == null) {
            animationView = findViewById(R.id.spinner_view)
            animationView?.let {
                it.setImageAssetsFolder("images/velsplash/")
            }
        }
        runOnUiThread {
            animationLayout?.visibility = View.VISIBLE
        }

    }

    /**
     * Posts to the UI thread, so callers on any thread can hide the spinner; NavigateToFragment
     * calls it on every switch.
     */
    fun stopSpinner() {
        runOnUiThread {
            animationLayout?.visibility = View.GONE
        }
    }

    /**
     * Resolves the resource id and defers to the String overload.
     */
    fun AddTitle(title: Int) {
        val value = getString(title)
        AddTitle(value)
    }

    /**
     * Stores the title on the current trail entry and shows it in the bar. With an empty trail,
     * last() throws NoSuchElementException before the text is set, and the empty catch leaves the
     * bar unchanged.
     */
    fun AddTitle(title: String) {
        try {
            currentPath.last().title = title
            navBarText?.text = title
        } catch (e: Exception) {
        }
    }

    /**
     * Picks the bar title for a screen; unlisted screens get the blank string. For
     * NotificationList with a type outside the listed six, no AddTitle call is made, so the
     * previous title stays.
     */
    fun AddTitle(fragment: Fragments) {
        when (fragment) {
            Fragments.Select_Customer -> AddTitle(R.string.text_ab_scf_title)
            Fragments.Main_Menu -> AddTitle(R.string.menu_title)
            Fragments.Main_Menu_1 -> AddTitle(R.string.menu_title)
            Fragments.Main_Menu_2 -> AddTitle(R.string.menu_title)
            Fragments.Live_Map -> AddTitle(R.string.live_map_title)
            Fragments.Old_Live_Map -> AddTitle(R.string.live_map_title)
            Fragments.Street_View -> AddTitle(R.string.wrd_streetview)
            Fragments.ETA -> AddTitle(R.string.text_ab_ejtf_title)
            Fragments.Driver_Journey_History -> AddTitle(R.string.individual_journeys_title)
            Fragments.Driver_Full_Journey_History_Map -> AddTitle(R.string.wrd_map_view)
            Fragments.Driver_Performance_Select_Driver -> AddTitle(R.string.select_driver)
            Fragments.Contact_Us -> AddTitle(R.string.contact_us)
            Fragments.Contact_Us_Menu -> AddTitle(R.string.contact_us)
            Fragments.Contacts_1 -> AddTitle(R.string.contact_us)
            Fragments.Contacts_2 -> AddTitle(R.string.contact_us)
            Fragments.Live_Map_Options -> AddTitle(R.string.text_lmf_options)
            Fragments.GDPR_Fragment -> AddTitle(R.string.yourrightsexplained)
            Fragments.Select_Vehicles -> AddTitle(R.string.text_ab_svf_title)
            Fragments.Journey_History_Date_Picker_Fragment -> AddTitle(R.string.date_range)
            Fragments.Journey_History_Sort_Picker_Fragment -> AddTitle(R.string.journey_history_title)
            Fragments.Journey_History_Driver_Picker -> AddTitle(R.string.select_driver)
            Fragments.Journey_History_Group_Picker_Fragment -> AddTitle(R.string.select_groups)
            Fragments.Journey_History_Individual_Picker_Fragment -> AddTitle(R.string.select_drivers)
            Fragments.Driver_Performance_Breakdown -> AddTitle(R.string.wrd_detailed_report)
            Fragments.Driver_Performance_Search_Type_Picker -> AddTitle(R.string.wrd_text_driver_performance)
            Fragments.Driver_Performance_Date_Picker -> AddTitle(R.string.date_range)
            Fragments.Driver_Performance_Individual_Picker_Fragment -> AddTitle(R.string.select_drivers)
            Fragments.Driver_Performance_Group_Picker_Fragment -> AddTitle(R.string.select_groups)
            Fragments.Driver_Performance_Graph_Fragment -> AddTitle(R.string.wrd_performance_graph_title)
            Fragments.Driver_Performance_Speed_Selector -> AddTitle(R.string.score_details)
            Fragments.Driver_Performance_Speed_Excess_Selector -> AddTitle(R.string.event_severity)
            Fragments.Driver_Performance_Event_Selector -> AddTitle(R.string.event_severity)
            Fragments.Vehicle_Performance -> AddTitle(R.string.wrd_text_vehicle_performance)
            Fragments.Vehicle_Performance_Detail -> AddTitle(R.string.wrd_text_vehicle_performance)
            Fragments.Vehicle_Performance_Group_Picker_Fragment -> AddTitle(R.string.select_vehicle_group)
            Fragments.Vehicle_Performance_Date_Picker_Fragment -> AddTitle(R.string.date_range)
            Fragments.Vehicle_Performance_Sort_Picker_Fragment -> AddTitle(R.string.wrd_text_vehicle_performance)
            Fragments.Vehicle_Performance_Vehicle_Picker_Fragment -> AddTitle(R.string.select_individual_vehicles)
            Fragments.Invoice_View_Latest_Invoices -> AddTitle(R.string.selectinvoice)
            Fragments.Invoice_Search_Invoices -> AddTitle(R.string.searchinvoices)
            Fragments.Invoice_Search_By_Amount -> AddTitle(R.string.invoiceamount)
            Fragments.Invoice_Search_By_Date_Range -> AddTitle(R.string.date_range)
            Fragments.Invoice_Search_By_Invoice_Number -> AddTitle(R.string.invoicenumber)
            Fragments.Invoice_Search_By_Month -> AddTitle(R.string.invoicemonth)
            Fragments.Invoice_View_PDF -> AddTitle(R.string.invoicepdf)
            Fragments.Invoice_View_PDF_From_Search -> AddTitle(R.string.invoicepdf)
            Fragments.Invoice_View_Invoice_List -> AddTitle(R.string.selectinvoice)
            Fragments.Invoice_Tiles -> AddTitle(R.string.invoice_title)
            Fragments.Server_Fragment -> AddTitle(R.string.select_server)
            Fragments.Notification_Menu -> AddTitle(R.string.notification_menu_title)
            Fragments.NotificationList -> {
                when (NotificationHelper.getInstance().selectedNotificationType) {
                    1 -> AddTitle(R.string.speeding_alerts_title)
                    2 -> AddTitle(R.string.idle_alerts_title)
                    3 -> AddTitle(R.string.ooh_alerts_title)
                    4 -> AddTitle(R.string.power_alerts_title)
                    6 -> AddTitle(R.string.geo_alerts_title)
                    14 -> AddTitle(R.string.mileage_alerts_title)
                }
            }
            Fragments.Speeding_Search_Type_Picker -> AddTitle(R.string.speeding_events_short)
            Fragments.Speeding_Date_Picker -> AddTitle(R.string.date_range)
            Fragments.Speeding_Select_Driver -> AddTitle(R.string.text_lmf_select_vehicle)
            Fragments.Speeding_Group_Picker_Fragment -> AddTitle(R.string.select_groups)
            Fragments.Speeding_Individual_Picker_Fragment -> AddTitle(R.string.text_ab_svf_title)
            Fragments.Driver_Performance_Marketing_Page -> AddTitle(R.string.wrd_text_driver_performance)
            Fragments.Speeding_Graph_Fragment -> AddTitle(R.string.wrd_performance_graph_title)
            Fragments.Dashbcam_Sort_Picker_Fragment -> AddTitle(R.string.dashcam_menu_title)
            else -> AddTitle(R.string.blank)
        }
    }

    /**
     * Resets the bar to the defaults (both buttons and icons shown, home icon right, back arrow
     * left, texts and badge hidden), then applies the overrides for the given screen and sets its
     * title. Each call undoes the changes made for the previous screen.
     */
    fun SetNavigation(fragmentID: Fragments) {
        log.Log("Setting Navigation for " + fragmentID.name)
        navBar?.visibility = View.VISIBLE
        leftNavBarButton?.visibility = View.VISIBLE
        rightNavBarButton?.visibility = View.VISIBLE
        leftNavBarText?.visibility = View.GONE
        rightNavBarText?.visibility = View.GONE
        leftNavBarImage?.visibility = View.VISIBLE
        rightNavBarImage?.visibility = View.VISIBLE
        badge?.visibility = View.GONE
        //set the default to the home button
        rightNavBarImage?.setImageResource(R.drawable.home_button)
        leftNavBarImage?.setImageResource(R.drawable.navarrow)
        if (obfuscatedTitles.contains(fragmentID)) {
            log.Log("Obfuscating $fragmentID title")
            mask.visibility = View.VISIBLE
        } else {
            mask.visibility = View.GONE
            log.Log("Showing $fragmentID title")
        }
        when (fragmentID) {
            // These screens hide the whole bar.
            Fragments.Splash_Fragment, Fragments.Login_Fragment, Fragments.Server_Fragment, Fragments.NPS_Fragment, Fragments.OnBoarding -> {
                navBar?.visibility = View.GONE
            }
            Fragments.Main_Menu, Fragments.Main_Menu_1, Fragments.Main_Menu_2 -> {
                // On a single-customer account the left icon shows log out; the button still calls
                // onBackPressed, which logs out when the trail has one entry.
                if (SettingHelper.getInstance()
                        .readBoolean(SettingsConstants.SettingsKeys.Single_Customer)
                ) {
                    leftNavBarImage?.setImageResource(R.drawable.log_out)
                }
                rightNavBarImage?.setImageResource(R.drawable.whatsnew)
                rightNavBarButton?.visibility = View.INVISIBLE
            }
            // GDPR shows a close icon on the right, whose press leads to login in
            // RightButtonPressed, and hides the back button.
            Fragments.GDPR_Fragment -> {
                rightNavBarImage?.setImageResource(R.drawable.obclose)
                leftNavBarButton?.visibility = View.INVISIBLE
            }
            Fragments.Select_Customer -> {
                rightNavBarButton?.visibility = View.INVISIBLE
                leftNavBarImage?.setImageResource(R.drawable.log_out)
            }
            else -> {}
        }

        // Called last so the title matches the screen just configured.
        AddTitle(fragmentID)
    }

    /**
     * Request code shared by startActivityForResult in setupFlutterEngine, finishActivity in the
     * channel handler, and this result handler.
     */
    val OPEN_LM_ACTIVITY = 123
    /**
     * Acts on the name the Flutter side sent back, whatever the request or result code. An empty
     * method, as when the Flutter screen is left without a reply, returns to the main menu; names
     * other than the five handled do nothing. resetFlutter runs in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (method != "") {
            val fragmentManager = supportFragmentManager
            // Requires the live map fragment to be attached under the Live_Map tag.
            val liveMapFlutterFragment: LiveMapFlutterFragment =
                fragmentManager.findFragmentByTag(Fragments.Live_Map.name) as LiveMapFlutterFragment
            when (method) {
                "P" -> {
                    liveMapFlutterFragment.callDriver()
                    // Android delivers onActivityResult before onResume, so setting the flag 800
                    // ms later lets the onResume right after the Flutter screen closes pass
                    // without reopening the live map; a later resume does reopen it.
                    Handler().postDelayed(Runnable {
                        isCallingDriver = true
                    }, 800)
                }
                "DP" -> liveMapFlutterFragment.showDP()
                "JH" -> liveMapFlutterFragment.showJH()
                "SV" -> liveMapFlutterFragment.showStreetView()
                "ETA" -> liveMapFlutterFragment.showETA()

            }
        } else {
            NavigateToFragment(Fragments.Main_Menu)
        }
        resetFlutter()
    }

    var method = ""

    /**
     * Clears the stored reply, asks the application to set an engine for the current customer, and
     * blanks flutterCustomerID so the next setupFlutterEngine call runs setupFlutter again.
     */
    fun resetFlutter() {
        method = ""
        (application as KinesisApplication).setFlutterEngine(SettingHelper.getInstance()
            .readString(SettingsConstants.SettingsKeys.Customer_ID))
        flutterCustomerID = ""
    }

    //endregion

    //region Permission Management

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the camera request is handled, and only the first result is checked. If the barcode
        // screen is still current it must be attached under its tag, and it is set up again now
        // that access is granted.
        if (requestCode == Constants.REQUEST_CAMERA_ACCESS) {
            // Received permission result for camera permission.
            // Check if the only required permission has been granted
            if ((grantResults.size > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED)
            ) {
                if (currentFragment == Fragments.Barcode_Fragment) {
                    (supportFragmentManager?.findFragmentByTag(currentFragment.name) as BarcodeQRFragment).forceSetup()
                }
            }
        }
    }

    //endregion

    override fun refreshTotals() {
        // Observer callback: the button gets the helper's current node, or an empty map when
        // either the helper or its node is null. It does nothing while notificationButton is null.
        notificationButton?.refreshBadgeTotal(realtimeDatabaseHelper?.currentNode
            ?: mapOf())
    }

    /**
     * Public and not assigned in this class; until something sets it, refreshTotals passes an
     * empty map and setNotificationRead does nothing.
     */
    var realtimeDatabaseHelper: RealtimeDatabaseHelper? = null

    var notificationButton: KinesisNotificationButton? = null

    /**
     * Forwards the type ID to the realtime helper's add; a no-op while the helper is null.
     */
    fun setNotificationRead(notificationTypeID: Int) {
        realtimeDatabaseHelper?.add(notificationTypeID)
    }

    /**
     * Public slot for the chosen telematics object; this class never reads or writes it.
     */
    var selectedTelematic: TelematicsObject? = null
}
