/*
 * Tests the app's core paths: auto-login on relaunch, login refusals, the login menu panel,
 * customer choice, tiles per customer features, server change, log out, the GDPR page and a
 * rejected token. Each test starts through AppTestBase. The state it checks is read from
 * SettingHelper, from backend.tokens (one entry per token issued) and from the latest alert
 * dialog. The local tiles() differs from the base class's: it walks only the current screen's own
 * view and keeps visible, tagged tiles, so the list is what the user sees.
 */
package com.ixlavio.kinesis

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.constants.MenuItem
import com.ixlavio.kinesis.constants.SettingsConstants.SettingsKeys
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.helperclasses.SettingHelper
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.ixlavio.kinesis.views.fragments.GDPRFragment
import com.ixlavio.kinesis.views.fragments.LoginFragment
import com.ixlavio.kinesis.views.fragments.MainMenuFragment
import com.ixlavio.kinesis.views.fragments.SelectCustomerListFragment
import com.ixlavio.kinesis.views.fragments.ServerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class CoreTest : AppTestBase() {
    /**
     * This is a getter, so each use reads the current SettingHelper instance.
     */
    private val settings get() = SettingHelper.getInstance()

    private fun loginScreen(): LoginFragment {
        launch()
        waitFor("login screen") { current() is LoginFragment && current()!!.view != null }
        return current() as LoginFragment
    }

    private fun tiles(): List<KinesisMenuButton> {
        val out = ArrayList<KinesisMenuButton>()
        fun walk(v: View) {
            // Hidden tiles and tiles tagged No_Tag are left out.
            if (v is KinesisMenuButton && v.visibility == View.VISIBLE && v.menuType.buttonType != MenuItem.No_Tag) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(current()!!.view!!)
        return out
    }

    /**
     * Null when no dialog has been shown or the dialog has no message.
     */
    private fun alertMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * The nav buttons are in the activity's layout, outside the current fragment's view, so find()
     * would miss them.
     */
    private fun clickNav(id: Int) { activity.findViewById<View>(id).performClick() }

    @Test
    fun splashAutoLogsInOnRelaunchWithStoredCredentials() {
        login()
        waitForScreen<MainMenuFragment>()
        assertTrue(settings.readBoolean(SettingsKeys.Logged_In))
        // One token per successful login.
        assertEquals(1, backend.tokens.size)

        // A new process: the activity is destroyed and the in-memory server and token are gone.
        controller.pause().stop().destroy()
        // A new URLConstructor drops the server set by launch(), so the relaunch reaches the
        // backend only through the server stored in settings.
        URLConstructor.constructor = URLConstructor()
        controller = Robolectric.buildActivity(KinesisActivity::class.java).setup()
        // The auto-login may already have answered during setup(): the back stack shows that the splash came first.
        waitForScreen<MainMenuFragment>()
        val visited = (0 until activity.supportFragmentManager.backStackEntryCount).map { activity.supportFragmentManager.getBackStackEntryAt(it).name }
        // Back stack entry names, in order.
        assertEquals(listOf("Splash_Fragment", "Main_Menu"), visited)
        // A second token shows that the relaunch logged in again with the stored credentials.
        assertEquals(2, backend.tokens.size)
        assertEquals("100", settings.readString(SettingsKeys.Customer_ID))
    }

    @Test
    fun loginRefusesEmptyFieldAndWrongPassword() {
        loginScreen()
        val error = activity.getString(R.string.error_username_password_incorrect)
        find<EditText>(R.id.username).setText("fleet")
        find<EditText>(R.id.password).setText("")
        find<View>(R.id.login_button).performClick()
        // Refused on the spot: the alert is up before any answer could come and no request is pending.
        assertEquals(error, alertMessage())
        // The unchanged button label shows that no request was started.
        assertEquals(activity.getString(R.string.action_log_in), find<TextView>(R.id.login_button).text.toString())
        ShadowAlertDialog.getLatestAlertDialog().dismiss()

        find<EditText>(R.id.password).setText("wrong")
        find<View>(R.id.login_button).performClick()
        // The label changes to the logging-in text as soon as the request goes out.
        assertEquals(activity.getString(R.string.loggingin), find<TextView>(R.id.login_button).text.toString())
        waitFor("refusal") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals(error, alertMessage())
        assertTrue(current() is LoginFragment)
        // A wrong password issues no token and leaves Logged_In false.
        assertTrue(backend.tokens.isEmpty())
        assertFalse(settings.readBoolean(SettingsKeys.Logged_In))
    }

    @Test
    fun loginMenuPanelResetsPasswordInBrowserOrCancels() {
        loginScreen()
        val panel = find<View>(R.id.offer_fingerprint_view)
        // The panel holds the reset-password and cancel buttons and is hidden until the menu
        // button is tapped.
        assertEquals(View.GONE, panel.visibility)
        click(R.id.menu_button_login)
        assertEquals(View.VISIBLE, panel.visibility)
        click(R.id.button_reset_password)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The reset opens the reset_password_url string in an ACTION_VIEW intent, and the panel
        // closes.
        assertEquals(activity.getString(R.string.reset_password_url), intent.dataString)
        assertEquals(View.GONE, panel.visibility)

        click(R.id.menu_button_login)
        click(R.id.button_cancel_fingerprint)
        assertEquals(View.GONE, panel.visibility)
        // Null because the earlier intent was already taken, so cancel started nothing.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun chooseCustomerFromStoredListOpensMenuForIt() {
        login("multi", "secret2")
        val screen = waitForScreen<SelectCustomerListFragment>()
        // The adapter fills only after the customer request is answered.
        waitFor("customers") { (screen.listAdapter?.count ?: 0) == 2 }
        val list = screen.listView
        // Each name is read from a freshly built row view; both lists are sorted, so the list
        // order is not checked.
        val names = (0 until list.adapter.count).map { (list.adapter.getView(it, null, list).findViewById<TextView>(R.id.text_scf_customer)).text.toString() }
        assertEquals(listOf("Acme Haulage", "Beta Logistics").sorted(), names.sorted())
        // The user row is written to the database apart from the screen, so the test waits for it.
        waitFor("user stored") { KinesisActivity.database!!.userDao().getCurrentUserList().isNotEmpty() }
        assertEquals("multi user stored with its token", backend.tokens.keys.single(),
            KinesisActivity.database!!.userDao().getCurrentUserList().single().token)

        val beta = names.indexOf("Beta Logistics")
        // The row view, position and id are passed as a real tap would pass them.
        list.performItemClick(list.adapter.getView(beta, null, list), beta, beta.toLong())
        waitForScreen<MainMenuFragment>()
        waitFor("tiles") { tiles().isNotEmpty() }
        // 200 is Beta Logistics' id in the backend data.
        assertEquals("200", settings.readString(SettingsKeys.Customer_ID))
        // Beta has no dashcam feature: no dashcam tile.
        assertFalse(tiles().any { it.menuType.buttonType == MenuItem.Dashcam })
    }

    @Test
    fun mainMenuTilesFollowCustomerFeatures() {
        login("multi", "secret2")
        val screen = waitForScreen<SelectCustomerListFragment>()
        waitFor("customers") { (screen.listAdapter?.count ?: 0) == 2 }
        fun pick(name: String) {
            val list = (current() as SelectCustomerListFragment).listView
            // The row is found by the Customer entity's name, not by its position.
            val i = (0 until list.adapter.count).first { (list.adapter.getItem(it) as com.ixlavio.kinesis.database.entities.Customer).customer_name == name }
            list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong())
            waitForScreen<MainMenuFragment>()
            waitFor("tiles") { tiles().isNotEmpty() }
        }
        pick("Acme Haulage")
        val acme = tiles().map { it.menuType.buttonType }
        assertTrue(MenuItem.Dashcam in acme)
        assertTrue(tiles().none { it.isLocked })

        // For this user with two customers the left button leads back to the customer list; for
        // the single-customer user in logOutIconReturnsToLogin it logs out.
        clickNav(R.id.left_nav_button)
        waitFor("customer list") { current() is SelectCustomerListFragment && ((current() as SelectCustomerListFragment).listAdapter?.count ?: 0) == 2 }
        pick("Beta Logistics")
        val beta = tiles().map { it.menuType.buttonType }
        // The same tiles in the same order, Dashcam removed.
        assertEquals(acme - MenuItem.Dashcam, beta)
    }

    @Test
    fun serverChoiceSendsLaterRequestsToTheNewServer() {
        // A second backend on a free port of its own; it is stopped in finally even when an
        // assertion fails.
        val other = Backend(0)
        other.start()
        try {
            loginScreen()
            click(R.id.logo_button)
            val server = waitForScreen<ServerFragment>()
            // The server screen shows the current server, which launch() set to backend.url.
            assertEquals(backend.url, server.serverFreetext.text.toString())
            server.serverFreetext.setText(other.url)
            click(R.id.button_update_server)
            waitForScreen<LoginFragment>()
            // The new server is stored in settings, not only held in memory.
            assertEquals(other.url, settings.readString(SettingsKeys.Server))
            find<EditText>(R.id.username).setText("fleet")
            find<EditText>(R.id.password).setText("secret1")
            click(R.id.login_button)
            waitForScreen<MainMenuFragment>()
            assertEquals(1, other.tokens.size)
            // The login went to the new server alone.
            assertTrue(backend.tokens.isEmpty())
        } finally {
            other.stop()
        }
    }

    @Test
    fun logOutIconReturnsToLogin() {
        login()
        waitForScreen<MainMenuFragment>()
        assertTrue(settings.readBoolean(SettingsKeys.Logged_In))
        clickNav(R.id.left_nav_button)
        waitForScreen<LoginFragment>()
        assertFalse(settings.readBoolean(SettingsKeys.Logged_In))
        // The nav bar is hidden on the login screen.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nav_bar).visibility)
        // The user name is offered again, the password is neither shown nor kept
        assertEquals("fleet", find<EditText>(R.id.username).text.toString())
        assertEquals("", find<EditText>(R.id.password).text.toString())
        // The stored password is emptied on log out.
        assertEquals("", settings.readString(SettingsKeys.Pass))
    }

    @Test
    fun gdprPageOpensFromLoginAndClosesBack() {
        loginScreen()
        click(R.id.gdpr_button)
        waitForScreen<GDPRFragment>()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nav_bar).visibility)
        // ifBlank turns empty or whitespace text into null, so the assertion fails on it.
        assertNotNull(find<TextView>(R.id.gdpr_text).text.toString().ifBlank { null })
        clickNav(R.id.right_nav_button)
        waitForScreen<LoginFragment>()
    }

    @Test
    fun rejectedTokenSendsUserBackToLogin() {
        login()
        waitForScreen<MainMenuFragment>()
        waitFor("tiles") { tiles().isNotEmpty() }
        // With its tokens cleared, the backend refuses the token the app holds, so the next
        // request is rejected.
        backend.tokens.clear()
        tiles().first { it.menuType.buttonType == MenuItem.Dashcam }.performClick()
        waitForScreen<LoginFragment>()
        // A rejected token also clears the logged-in flag.
        assertFalse(settings.readBoolean(SettingsKeys.Logged_In))
    }
}
