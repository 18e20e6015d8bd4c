/*
 * Walks the driver module through one session as JavaScript would: saving credentials, going
 * online, updating trips and going offline, then a launch intent and a tapped chat notification.
 * Each module call only queues a service start. runStartedService hands that queued intent to a
 * service built once, so the notification printed after each step shows how the service handled
 * it. Results come from JsBridgeStandIn.resolved, which answers what each promise resolved, and
 * events come from its recorded list.
 */
package com.evledex.jetcitaxi

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Example: the module as the app's JavaScript uses it, with React Native's part done by the
 * stand-in in stubs/ and Android's by Robolectric. It prints each result and asserts nothing.
 * Run: mvn -q test -Dtest=DriverBackgroundExample
 */
@RunWith(RobolectricTestRunner::class)
class DriverBackgroundExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // One service instance takes every start command, so its foreground notification carries
        // over from step to step.
        val service = Robolectric.buildService(DriverForegroundService::class.java).create()
        // Android runs the service with the intent that the module started it with.
        fun runStartedService() = service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
        fun shown() = shadowOf(notifications).allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT) }

        // use closes the bridge even if a step throws, which releases its static Arguments mock.
        JsBridgeStandIn(app).use { js ->
            val module = DriverBackgroundPackage().createNativeModules(js).single() as DriverBackgroundModule
            println("module: ${module.name}")
            println("saveDriverCredentials -> " +
                js.resolved { module.saveDriverCredentials("driver-42", "jwt", "", true, "driver", true, it) })
            println("startServiceWithRole -> " +
                js.resolved { module.startServiceWithRole("driver-42", "jwt", "", "driver", "", it) })
            runStartedService()
            println("isServiceRunning -> ${js.resolved(module::isServiceRunning)}, notification: ${shown()}")
            println("updateActiveTripIds -> " + js.resolved { module.updateActiveTripIds("trip-7", it) })
            runStartedService()
            println("notification: ${shown()}")
            println("stopService -> " + js.resolved(module::stopService))
            // The delivered stop action makes the service shut itself down, so the next print
            // shows it offline with no notification.
            runStartedService()
            println("isServiceRunning -> ${js.resolved(module::isServiceRunning)}, notification: ${shown()}")

            val launch = Intent().putExtra("action", "incoming_trip").putExtra("tripId", "trip-8")
                .putExtra("tripJson", "{\"id\":\"trip-8\"}")
            val activity = Robolectric.buildActivity(Activity::class.java, launch).setup().get()
            // getInitialTrip reads the intent of the activity made current here, so the launch
            // extras above become its answer.
            js.onHostResume(activity)
            println("getInitialTrip -> " + js.resolved(module::getInitialTrip))

            js.onNewIntent(activity, Intent().putExtra("action", "chat_message").putExtra("tripId", "trip-8")
                .putExtra("senderName", "Sara").putExtra("text", "I am at the gate"))
            println("events that reached JavaScript: ${js.events}")
        }
    }
}
