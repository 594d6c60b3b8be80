package com.ixlavio.kinesis

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import backend.Backend
import com.ixlavio.kinesis.communications.URLConstructor
import com.ixlavio.kinesis.customcomponents.KinesisMenuButton
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.willowrod.kotlinplayground.Communications.OKHTTPInstance
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Starts the backend stand-in on a free port, launches KinesisActivity as the launcher would and
 * points the app at the backend through its own server setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var backend: Backend
    lateinit var controller: ActivityController<KinesisActivity>
    val activity: KinesisActivity get() = controller.get()

    @Before
    fun startBackend() {
        // Flutter engines are cached process-wide, but each test has a fresh application that must make its own.
        io.flutter.embedding.engine.FlutterEngineCache.getInstance().clear()
        // Port 0 takes a free port, so tests don't clash; backend.url carries the one chosen.
        backend = Backend(0)
        backend.start()
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    fun launch(): KinesisActivity {
        controller = Robolectric.buildActivity(KinesisActivity::class.java).setup()
        // Set after setup() has returned; requests from then on go to this test's backend.
        URLConstructor.constructor.updateServer(backend.url)
        return activity
    }

    /** Runs the main looper (and the app's network threads) until [done] holds. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // The message lists what was on screen, to show where the app stopped.
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what; screen: ${screenText()}")
            // idleFor moves the paused main looper's clock on, so delayed posts run; the sleep
            // gives OkHttp's real threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        // Runs whatever the last callback posted before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * No network call of the app is running: a live-map fragment takes its copy of the fleet in the
     * same callback that stores it, so a stored list alone does not mean the copy is taken.
     */
    fun appCallsEnded() = OKHTTPInstance.dispatcher().runningCallsCount() == 0

    /** The attached menu tiles under [f], its child fragments' (the menu pages) included. */
    fun tiles(f: Fragment): List<KinesisMenuButton> {
        val out = ArrayList<KinesisMenuButton>()
        // Tiles taken off their parent are skipped.
        fun walk(v: View) { if (v is KinesisMenuButton && v.parent != null) out.add(v); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        f.view?.let { walk(it) }
        return out + f.childFragmentManager.fragments.flatMap { tiles(it) }
    }

    fun current(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.content)

    inline fun <reified T : Fragment> waitForScreen(): T {
        // Waits for the view as well, not only for the fragment to be added, since callers read
        // views at once.
        waitFor(T::class.java.simpleName) { current() is T && current()!!.view != null }
        return current() as T
    }

    /** Launches the app and logs in from the login screen. */
    fun login(user: String = "fleet", pass: String = "secret1") {
        launch()
        waitFor("login screen") { current()?.view?.findViewById<View>(R.id.username) != null }
        val v = current()!!.view!!
        v.findViewById<EditText>(R.id.username).setText(user)
        v.findViewById<EditText>(R.id.password).setText(pass)
        v.findViewById<View>(R.id.login_button).performClick()
    }

    fun <T : View> find(id: Int): T = current()!!.view!!.findViewById<T>(id)
    fun click(id: Int) { find<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    /** The texts of the visible text views on the screen, in layout order. */
    fun screenText(root: View? = if (::controller.isInitialized) activity.window.decorView else null): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // A hidden view's whole subtree is skipped.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        root?.let { walk(it) }
        return out
    }
}
