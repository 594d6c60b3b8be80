/*
 * Sets up a Google Analytics tracker from an XML configuration when the application is created,
 * and keeps it for the life of the process. On demand, it starts a Flutter engine on the default
 * Dart entrypoint and registers it in the global engine cache under a key built from a customer
 * ID.
 */
package com.ixlavio.kinesis.application

import androidx.multidex.MultiDexApplication

import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.ixlavio.kinesis.R

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

class KinesisApplication : MultiDexApplication() {

    private lateinit var sAnalytics: GoogleAnalytics
    private lateinit var sTracker: Tracker

    /**
     * Set only by setFlutterEngine, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var flutterEngine : FlutterEngine

    override fun onCreate() {
        super.onCreate()

        sAnalytics = GoogleAnalytics.getInstance(this)
        sTracker = sAnalytics.newTracker(R.xml.app_tracker_analytics)
    }

    // Function to instantiate the Flutter Engine
    fun setFlutterEngine(customerID : String) {
        flutterEngine = FlutterEngine(this)

        //Start executing Dart entrypoint
        flutterEngine.dartExecutor.executeDartEntrypoint(
            DartExecutor.DartEntrypoint.createDefault()
        )

        // For example, customer ID "42" gives the key "TelematicsFlutterEngine_42". Calling again
        // with the same ID replaces the cached engine under that key.
        FlutterEngineCache.getInstance().put("TelematicsFlutterEngine_" + customerID, flutterEngine)

    }

    /**
     * The JvmName keeps this property's getter from clashing on the JVM with the explicit
     * getDefaultTracker method.
     */
    @get:JvmName("trackerProperty") val defaultTracker: Tracker get() = getDefaultTracker()

    @Synchronized
    fun getDefaultTracker(): Tracker {
        return sTracker
    }
}
