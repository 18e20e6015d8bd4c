/*
 * Checks how DriverBackgroundModule turns notification intents into JavaScript events and one-time
 * initial intents, and how it stores driver credentials. Intents reach the module through
 * JsBridgeStandIn in two ways: onNewIntent stands for a tap while the app runs, and onHostResume
 * with the activity's launch intent stands for a cold start. Events are read from the recorded
 * list as (name, map) pairs. Maps come back as JavaOnlyMap, so numbers compare as Double.
 */
package com.evledex.jetcitaxi

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.JavaOnlyMap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DriverBackgroundModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val js = JsBridgeStandIn(app)
    private val module = DriverBackgroundPackage().createNativeModules(js).single() as DriverBackgroundModule
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun closeBridge() = js.close()

    /**
     * Builds an intent with String, Int and Boolean extras only. A value of any other type is
     * silently dropped.
     */
    private fun tap(vararg extras: Pair<String, Any>): Intent {
        val intent = Intent()
        for ((key, value) in extras) {
            when (value) {
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
            }
        }
        return intent
    }

    /**
     * The launch intent is set before resuming because the initial-intent getters read the resumed
     * activity's intent.
     */
    private fun launchedWith(intent: Intent) {
        activity.intent = intent
        js.onHostResume(activity)
    }

    /**
     * toHashMap turns the resolved JavaOnlyMap into a plain map, so whole payloads compare with
     * mapOf. A non-map value fails the cast.
     */
    private fun map(value: Any?) = (value as JavaOnlyMap).toHashMap()

    @Test
    fun packageRegistersTheModuleUnderItsName() {
        assertEquals("DriverBackgroundModule", module.name)
        assertTrue(DriverBackgroundPackage().createViewManagers(js).isEmpty())
    }

    @Test
    fun chatTapWhileRunningOpensTheChat() {
        // No senderName extra is sent, so the payload carries the module's default name, and
        // isIntercity defaults to false.
        js.onNewIntent(activity, tap("action" to "chat_message", "tripId" to "t1", "text" to "سلام"))

        val (name, data) = js.events.single()
        assertEquals("onIncomingChatClick", name)
        assertEquals(
            mapOf("action" to "open_chat", "tripId" to "t1", "senderName" to "مسافر", "text" to "سلام", "isIntercity" to false),
            map(data)
        )
    }

    @Test
    fun intercityTapsSendTheirClickEvents() {
        js.onNewIntent(activity, tap("action" to "seat_booked", "tripId" to "t2", "passengerName" to "Ali"))
        js.onNewIntent(activity, tap("action" to "driver_assigned", "tripId" to "t3", "driverName" to "Reza", "carModel" to "Pride"))
        js.onNewIntent(activity, tap("action" to "trip_status", "tripId" to "t4", "status" to "arrived"))

        assertEquals(listOf("onSeatBookedClick", "onDriverAssignedClick", "onTripStatusClick"), js.events.map { it.first })
        // seats was not sent, so it defaults to 1, and as a map number it reads as 1.0.
        assertEquals(mapOf("action" to "open_trip", "tripId" to "t2", "passengerName" to "Ali", "seats" to 1.0), map(js.events[0].second))
        assertEquals("Pride", map(js.events[1].second)["carModel"])
        assertEquals("arrived", map(js.events[2].second)["status"])
    }

    @Test
    fun incomingTripTapSendsTheRideRequestOnlyWithAPayload() {
        // An incoming_trip tap with only a trip ID sends onTripAction with action view and no
        // onNewRideRequest.
        js.onNewIntent(activity, tap("action" to "incoming_trip", "tripId" to "t5"))
        assertEquals(listOf("onTripAction"), js.events.map { it.first })
        assertEquals(mapOf("action" to "view", "tripId" to "t5"), map(js.events[0].second))

        js.events.clear()
        // A tripJson extra alone still yields onTripAction, followed by onNewRideRequest carrying
        // that JSON and a timestamp.
        js.onNewIntent(activity, tap("tripJson" to "{\"id\":\"t6\"}"))
        assertEquals(listOf("onTripAction", "onNewRideRequest"), js.events.map { it.first })
        val request = map(js.events[1].second)
        assertEquals("{\"id\":\"t6\"}", request["tripJson"])
        assertTrue((request["timestamp"] as Double) > 1.7e12)

        js.events.clear()
        // An intent with no action, trip ID or tripJson sends no event at all.
        js.onNewIntent(activity, tap("senderName" to "x"))
        assertTrue(js.events.isEmpty())
    }

    @Test
    fun initialTripIsReadFromTheLaunchIntent() {
        launchedWith(tap("action" to "incoming_trip", "tripId" to "t7", "tripJson" to "{}"))
        // The first call answers the launch payload and the second answers null, so a launch trip
        // is handed out once.
        assertEquals(mapOf("action" to "view", "tripId" to "t7", "tripJson" to "{}"), map(js.resolved(module::getInitialTrip)))
        assertNull(js.resolved(module::getInitialTrip))

        launchedWith(Intent(Intent.ACTION_MAIN))
        assertNull(js.resolved(module::getInitialTrip))
    }

    @Test
    fun initialChatIntentIsReadOnce() {
        launchedWith(tap("action" to "chat_message", "tripId" to "t8", "senderName" to "Sara", "isIntercity" to true))
        // A chat launch answers only through getInitialChatIntent. The other getters answer null
        // both before and after the chat payload is taken.
        assertNull(js.resolved(module::getInitialIntercityIntent))
        assertNull(js.resolved(module::getInitialTrip))
        assertEquals(
            mapOf("action" to "open_chat", "tripId" to "t8", "senderName" to "Sara", "text" to "", "isIntercity" to true),
            map(js.resolved(module::getInitialChatIntent))
        )
        assertNull(js.resolved(module::getInitialChatIntent))
        assertNull(js.resolved(module::getInitialTrip))
    }

    @Test
    fun initialIntercityIntentKeepsItsRawAction() {
        // The map keeps action seat_booked as sent, passengerName defaults to empty, and the Int
        // seats 3 reads as 3.0.
        launchedWith(tap("action" to "seat_booked", "tripId" to "t9", "seats" to 3))
        assertNull(js.resolved(module::getInitialChatIntent))
        assertEquals(
            mapOf("action" to "seat_booked", "tripId" to "t9", "passengerName" to "", "seats" to 3.0),
            map(js.resolved(module::getInitialIntercityIntent))
        )
        assertNull(js.resolved(module::getInitialIntercityIntent))
        assertNull(js.resolved(module::getInitialTrip))
    }

    @Test
    fun dismissCancelsTheIncomingTripNotification() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A notification is posted under id 4002 so the test can see
        // dismissIncomingTripNotification cancel that id.
        manager.notify(4002, Notification())
        assertEquals(true, js.resolved(module::dismissIncomingTripNotification))
        assertNull(shadowOf(manager).getNotification(4002))
    }

    @Test
    fun credentialsAreSavedInBothStoresAndBlankOnesKeepTheEarlier() {
        js.resolved { module.saveDriverCredentials("d1", "tok1", "", true, "driver", true, it) }
        // The second save passes an empty driver ID and a blank token, which leave d1 and tok1 in
        // place. Its server URL, online flag, role and autostart flag replace the first save's
        // values.
        assertEquals(true, js.resolved { module.saveDriverCredentials("", " ", "https://x.test", false, "passenger", false, it) })

        val normal = app.getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
        val deviceProtected = app.createDeviceProtectedStorageContext()
            .getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
        // Both the normal and the device-protected preference files must hold the same values,
        // because the boot receiver and the service read the device-protected one.
        for (prefs in listOf(normal, deviceProtected)) {
            assertEquals("d1", prefs.getString("driver_id", null))
            assertEquals("tok1", prefs.getString("token", null))
            assertEquals("https://x.test", prefs.getString("server_url", null))
            assertEquals(false, prefs.getBoolean("is_online", true))
            assertEquals("passenger", prefs.getString("app_role", null))
            assertEquals(false, prefs.getBoolean("autostart_on_boot", true))
        }
    }
}
