/*
 * Drives DriverForegroundService through the module's start, update and stop calls, and through
 * sticky restarts that come with no intent. A module call only queues a start intent on the
 * application. deliverStartedIntent passes that intent to one ServiceController-built service, as
 * Android would, so state is checked after delivery. The running flag lives in the companion
 * object, and tearDown destroys the service, whose onDestroy sets that flag false.
 */
package com.evledex.jetcitaxi

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.anyString
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class DriverForegroundServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val js = JsBridgeStandIn(app)
    private val module = DriverBackgroundPackage().createNativeModules(js).single() as DriverBackgroundModule
    private val service: ServiceController<DriverForegroundService> =
        Robolectric.buildService(DriverForegroundService::class.java).create()
    private val deviceProtectedPrefs = app.createDeviceProtectedStorageContext()
        .getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)

    @After
    fun tearDown() {
        service.destroy()
        js.close()
    }

    /** Lets Android deliver the intent that the module started the service with. */
    private fun deliverStartedIntent(): Intent {
        // The queued intent must target the service before it is delivered, so a start aimed
        // elsewhere fails here.
        val intent = shadowOf(app).nextStartedService
        assertEquals(DriverForegroundService::class.java.name, intent.component?.className)
        service.withIntent(intent).startCommand(0, 1)
        return intent
    }

    /** The text of the notification that the phone shows, if any */
    private fun shownText(): String? =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
            .singleOrNull()?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    private fun isRunning() = js.resolved(module::isServiceRunning)

    @Test
    fun startServiceGoesOnlineAsDriver() {
        assertEquals(false, isRunning())
        // startService passes an empty server URL and no role. The test expects the role driver
        // and a default server URL to be stored.
        assertEquals(true, js.resolved { module.startService("d1", "tok", "", it) })
        deliverStartedIntent()

        assertEquals(true, isRunning())
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("JetciTaxi", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        // There are no active trips, so the service shows its text for a blank trip list.
        assertEquals("شما آنلاین هستید و منتظر سفر", shownText())
        assertEquals("driver", deviceProtectedPrefs.getString("app_role", null))
        assertEquals("https://server.example", deviceProtectedPrefs.getString("server_url", null))
    }

    @Test
    fun startServiceWithRoleShowsTheActiveTrip() {
        // The non-blank trip list t1,t2 makes the service pick its active-trip text.
        js.resolved { module.startServiceWithRole("d1", "tok", "https://x.test", "intercity_driver", "t1,t2", it) }
        deliverStartedIntent()

        assertEquals(true, isRunning())
        assertEquals("شما آنلاین هستید و سفر فعال دارید", shownText())
        assertEquals("t1,t2", deviceProtectedPrefs.getString("active_trip_ids", null))
        assertEquals("intercity_driver", deviceProtectedPrefs.getString("app_role", null))
    }

    @Test
    fun runningServiceTakesUpdatedTripsAndLeavesThePreferences() {
        js.resolved { module.startServiceWithRole("d1", "tok", "", "driver", "", it) }
        deliverStartedIntent()

        // The update carries the trip IDs in the intent extra. The running service shows the
        // active-trip text, while the stored active_trip_ids keeps the empty value from the start.
        assertEquals(true, js.resolved { module.updateActiveTripIds("t9", it) })
        deliverStartedIntent()
        assertEquals("شما آنلاین هستید و سفر فعال دارید", shownText())
        assertEquals("", deviceProtectedPrefs.getString("active_trip_ids", null))
    }

    @Test
    fun updateForAServiceThatIsNotOnlineStopsIt() {
        // The service was never started, so running is false and the delivered update goes
        // straight to shutdown.
        js.resolved { module.updateActiveTripIds("t9", it) }
        deliverStartedIntent()

        assertEquals(false, isRunning())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun updateIsRejectedWhenAndroidRefusesTheStart() {
        // This context's startService throws and it is its own application context, so the
        // module's start attempt fails as it does for an app in the background.
        val background = object : ContextWrapper(app) {
            override fun getApplicationContext() = this
            override fun startService(service: Intent?): ComponentName = throw IllegalStateException("app is in background")
        }
        val promise = Mockito.mock(Promise::class.java)
        DriverBackgroundModule(ReactApplicationContext(background)).updateActiveTripIds("t9", promise)
        // The failure must reach JavaScript as a rejection with code UPDATE_TRIPS_ERROR.
        Mockito.verify(promise).reject(eq("UPDATE_TRIPS_ERROR"), anyString(), any(Throwable::class.java))
    }

    @Test
    fun stopServiceGoesOfflineThroughTheServicesOwnShutdown() {
        js.resolved { module.startServiceWithRole("d1", "tok", "", "driver", "t1", it) }
        deliverStartedIntent()

        // stopService only queues the stop action. The service goes offline once that intent is
        // delivered.
        assertEquals(true, js.resolved(module::stopService))
        deliverStartedIntent()

        assertEquals(false, isRunning())
        assertNull(shownText())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        // Stopping clears the online flag and trip IDs in both preference files but keeps the
        // driver ID.
        for (prefs in listOf(deviceProtectedPrefs, app.getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE))) {
            assertFalse(prefs.getBoolean("is_online", true))
            assertEquals("", prefs.getString("active_trip_ids", null))
            assertEquals("d1", prefs.getString("driver_id", null))
        }
    }

    @Test
    fun stickyRestartComesBackFromThePreferencesOnlyWhenOnline() {
        js.resolved { module.startServiceWithRole("d1", "tok", "", "driver", "t3", it) }
        // A null intent is the sticky restart. With is_online saved, the service answers
        // START_STICKY and shows trip t3 taken from the preferences.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 2))
        assertEquals(true, isRunning())
        assertEquals("شما آنلاین هستید و سفر فعال دارید", shownText())

        js.resolved(module::stopService)
        // After stopService has saved is_online false, the same null restart shuts the service
        // down and answers START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, 0, 3))
        assertEquals(false, isRunning())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }
}
