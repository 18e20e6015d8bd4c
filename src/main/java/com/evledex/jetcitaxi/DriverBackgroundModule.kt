/*
 * Connects the React Native JavaScript side to the driver foreground service and to notification
 * taps. Start, update and stop requests first write driver state to two SharedPreferences files
 * with the same name and keys, one in normal storage and one in device-protected storage. They
 * then send an Intent with a fixed action string to DriverForegroundService. Taps that arrive
 * while the app is running come through onNewIntent and are turned into JavaScript events by
 * handleIncomingIntent. Taps that launched the app are read on demand from the current activity's
 * intent by the getInitial* methods, which remove the extras they consumed so a second call
 * returns null. The companion object holds the most recently created module's
 * ReactApplicationContext for other code to reach.
 */
package com.evledex.jetcitaxi

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * 🚗 DriverBackgroundModule - React Native Module برای کنترل Foreground Service
 *
 * این ماژول به React Native امکان می‌دهد سرویس آنلاین راننده را کنترل کنند.
 *
 * متدهای فراهم: startService, stopService, isServiceRunning
 */
class DriverBackgroundModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ActivityEventListener {

    companion object {
        private const val TAG = "DriverBgModule"

        /** Shared React Context of the most recently created module */
        @Volatile
        var sharedReactContext: ReactApplicationContext? = null
    }

    /**
     * Each new module instance overwrites sharedReactContext, so the last one created wins.
     * Registering as an ActivityEventListener is what makes onNewIntent receive notification taps
     * while this module is alive.
     */
    init {
        sharedReactContext = reactContext
        reactContext.addActivityEventListener(this)
    }

    override fun getName(): String = "DriverBackgroundModule"

    /**
     * Unregisters the listener so a dead module stops receiving intents. The shared context is
     * cleared only if it still points to this module's context; if a newer module has already
     * replaced it, that newer value is left in place.
     */
    override fun invalidate() {
        super.invalidate()
        reactContext.removeActivityEventListener(this)
        if (sharedReactContext == reactContext) {
            sharedReactContext = null
        }
    }

    /**
     * The interface requires this method, but this module does nothing with activity results.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    /** A new intent (e.g. a notification tap) reached the running app. */
    override fun onNewIntent(intent: Intent) {
        // Only intents that reach an already running activity come here; launch intents are picked
        // up later by the getInitial* bridge methods.
        handleIncomingIntent(intent)
    }

    // ── Intent dispatcher ───────────────────────────────────────────────────

    private fun handleIncomingIntent(intent: Intent?) {
        // A null intent is ignored. Missing tripId and tripJson become empty strings, so the later
        // checks can use isBlank instead of null checks.
        intent ?: return
        val action = intent.getStringExtra("action")
        val tripId = intent.getStringExtra("tripId") ?: ""
        val tripJson = intent.getStringExtra("tripJson") ?: ""

        // ── Driver-app notification taps ──
        when {
            // Each of the four named actions emits its own event and returns, so these taps never
            // reach the incoming-trip path below, even though they also carry a tripId.
            action == "chat_message" -> {
                // A fixed fallback label is used when the sender name extra is absent.
                val senderName = intent.getStringExtra("senderName") ?: "مسافر"
                val text = intent.getStringExtra("text") ?: ""
                val isIntercity = intent.getBooleanExtra("isIntercity", false)
                Log.i(TAG, "💬 Handling chat notification intent: tripId=$tripId, sender=$senderName")
                sendEvent("onIncomingChatClick", Arguments.createMap().apply {
                    putString("action", "open_chat")
                    putString("tripId", tripId)
                    putString("senderName", senderName)
                    putString("text", text)
                    putBoolean("isIntercity", isIntercity)
                })
                // Removing only the action means this same Intent object no longer matches the
                // chat branch if it is dispatched again. tripId and the other extras stay on the
                // intent.
                intent.removeExtra("action")
                return
            }
            action == "seat_booked" -> {
                val passengerName = intent.getStringExtra("passengerName") ?: ""
                // The seats extra defaults to 1 when absent.
                val seats = intent.getIntExtra("seats", 1)
                Log.i(TAG, "💺 Handling seat booked intent: tripId=$tripId, passenger=$passengerName")
                sendEvent("onSeatBookedClick", Arguments.createMap().apply {
                    putString("action", "open_trip")
                    putString("tripId", tripId)
                    putString("passengerName", passengerName)
                    putInt("seats", seats)
                })
                intent.removeExtra("action")
                return
            }
            action == "driver_assigned" -> {
                val driverName = intent.getStringExtra("driverName") ?: ""
                val carModel = intent.getStringExtra("carModel") ?: ""
                Log.i(TAG, "🚖 Handling driver assigned intent: tripId=$tripId, driver=$driverName")
                sendEvent("onDriverAssignedClick", Arguments.createMap().apply {
                    putString("action", "open_trip")
                    putString("tripId", tripId)
                    putString("driverName", driverName)
                    putString("carModel", carModel)
                })
                intent.removeExtra("action")
                return
            }
            action == "trip_status" -> {
                val status = intent.getStringExtra("status") ?: ""
                Log.i(TAG, "📍 Handling trip status intent: tripId=$tripId, status=$status")
                sendEvent("onTripStatusClick", Arguments.createMap().apply {
                    putString("action", "open_trip")
                    putString("tripId", tripId)
                    putString("status", status)
                })
                intent.removeExtra("action")
                return
            }
        }

        // ── Incoming-trip notification ──
        if (action != "incoming_trip" && tripId.isBlank() && tripJson.isBlank()) return

        // This line is reached only when the action is none of the four above. Processing
        // continues if the action is incoming_trip or if a tripId or tripJson is present. For
        // example, action null with empty tripId and tripJson returns early. Action null with
        // tripId "42" emits onTripAction with action "view" and tripId "42".
        Log.i(TAG, "🔔 Handling incoming notification intent: action=$action, tripId=$tripId")
        val params = Arguments.createMap().apply {
            putString("action", "view")
            putString("tripId", tripId)
            if (tripJson.isNotBlank()) putString("tripJson", tripJson)
        }
        sendEvent("onTripAction", params)
        // onNewRideRequest is sent only when the full trip JSON came with the tap. The millisecond
        // timestamp is passed as a double because WritableMap has no long setter.
        if (tripJson.isNotBlank()) {
            sendEvent("onNewRideRequest", Arguments.createMap().apply {
                putString("tripJson", tripJson)
                putDouble("timestamp", System.currentTimeMillis().toDouble())
            })
        }
        intent.removeExtra("action")
    }

    // ============================================================
    // 🔔 Helper: send event safely
    // ============================================================
    private fun sendEvent(eventName: String, params: WritableMap) {
        // getJSModule can fail while the JS bridge is not ready. The exception is only logged, so
        // an event sent with no JavaScript context is dropped without reaching the caller.
        try {
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit(eventName, params)
        } catch (e: Exception) {
            Log.w(TAG, "sendEvent failed for $eventName: ${e.message}")
        }
    }

    // ============================================================
    // 🎯 getInitialTrip - read launch intent and clear it
    // ============================================================
    @ReactMethod
    fun getInitialTrip(promise: Promise) {
        // Reads the intent of the activity currently in front, which at cold start is the launch
        // intent. With no activity the intent is null, every read yields null or an empty string,
        // and the promise resolves null.
        try {
            val activity = reactApplicationContext.currentActivity
            val intent = activity?.intent
            val action = intent?.getStringExtra("action")
            val tripId = intent?.getStringExtra("tripId") ?: ""
            val tripJson = intent?.getStringExtra("tripJson") ?: ""

            // Chat and intercity taps also carry a tripId; they belong to their own getInitial* methods.
            val isNotificationAction = action !in listOf("chat_message", "seat_booked", "driver_assigned", "trip_status") &&
                (action == "incoming_trip" || tripId.isNotBlank() || tripJson.isNotBlank())
            // A null action is not in the list, so it passes the first test. For example, action
            // "chat_message" with tripId "7" resolves null and is left for getInitialChatIntent.
            // Action null with tripId "7" resolves a view map.
            if (!isNotificationAction) {
                promise.resolve(null)
                return
            }

            Log.i(TAG, "🎯 getInitialTrip found launch trip intent: tripId=$tripId")

            // Clear the action and trip extras to avoid duplicate handling
            val resultMap = Arguments.createMap().apply {
                putString("action", "view")
                putString("tripId", tripId)
                if (tripJson.isNotBlank()) putString("tripJson", tripJson)
            }
            // Removed after the map is built, because the map does not need the original values.
            intent?.removeExtra("action")
            // Clearing action, tripId and tripJson makes a repeat call fail the check above and
            // resolve null, so a JS reload does not reopen the same trip.
            intent?.removeExtra("tripId")
            intent?.removeExtra("tripJson")

            promise.resolve(resultMap)
        } catch (e: Exception) {
            Log.w(TAG, "getInitialTrip error: ${e.message}")
            // Errors resolve null instead of rejecting, so JavaScript cannot tell a failure from
            // having no launch trip.
            promise.resolve(null)
        }
    }

    /**
     * Resolves a map only when the launch intent's action is chat_message; any other intent, or
     * none, resolves null.
     */
    @ReactMethod
    fun getInitialChatIntent(promise: Promise) {
        try {
            val activity = reactApplicationContext.currentActivity
            val intent = activity?.intent
            if (intent == null || intent.getStringExtra("action") != "chat_message") {
                promise.resolve(null)
                return
            }
            val tripId = intent.getStringExtra("tripId") ?: ""
            // Uses the same fallback sender label as the running-app chat path, so both entry
            // points give JavaScript the same fields.
            val senderName = intent.getStringExtra("senderName") ?: "مسافر"
            val text = intent.getStringExtra("text") ?: ""
            val isIntercity = intent.getBooleanExtra("isIntercity", false)
            Log.i(TAG, "🎯 getInitialChatIntent found chat intent: tripId=$tripId")
            val resultMap = Arguments.createMap().apply {
                putString("action", "open_chat")
                putString("tripId", tripId)
                putString("senderName", senderName)
                putString("text", text)
                putBoolean("isIntercity", isIntercity)
            }
            // After action and tripId are removed, the action check fails on a repeat call, which
            // then resolves null. The sender and text extras stay on the intent.
            intent.removeExtra("action")
            intent.removeExtra("tripId")
            promise.resolve(resultMap)
        } catch (e: Exception) {
            Log.w(TAG, "getInitialChatIntent error: ${e.message}")
            promise.resolve(null)
        }
    }

    /**
     * Handles the three trip-update actions that handleIncomingIntent also dispatches while the
     * app runs. It passes the original action string through unchanged instead of mapping it to
     * open_trip.
     */
    @ReactMethod
    fun getInitialIntercityIntent(promise: Promise) {
        try {
            val activity = reactApplicationContext.currentActivity
            val intent = activity?.intent
            val action = intent?.getStringExtra("action")
            val isIntercityAction = action == "driver_assigned" || action == "seat_booked" || action == "trip_status"
            // The explicit null check lets Kotlin smart-cast action to a non-null String for
            // putString and the when below; a null action would already fail isIntercityAction.
            if (intent == null || action == null || !isIntercityAction) {
                promise.resolve(null)
                return
            }
            val tripId = intent.getStringExtra("tripId") ?: ""
            val resultMap = Arguments.createMap().apply {
                putString("action", action)
                putString("tripId", tripId)
                // Copies only the extras that belong to the given action, with empty-string
                // defaults and a seat count of 1 when the seats extra is absent.
                when (action) {
                    "driver_assigned" -> {
                        putString("driverName", intent.getStringExtra("driverName") ?: "")
                        putString("carModel", intent.getStringExtra("carModel") ?: "")
                    }
                    "seat_booked" -> {
                        putString("passengerName", intent.getStringExtra("passengerName") ?: "")
                        putInt("seats", intent.getIntExtra("seats", 1))
                    }
                    "trip_status" -> {
                        putString("status", intent.getStringExtra("status") ?: "")
                    }
                }
            }
            // Only action and tripId are removed, which is enough to make a repeat call resolve
            // null.
            intent.removeExtra("action")
            intent.removeExtra("tripId")
            promise.resolve(resultMap)
        } catch (e: Exception) {
            Log.w(TAG, "getInitialIntercityIntent error: ${e.message}")
            promise.resolve(null)
        }
    }

    /**
     * Cancels the incoming trip notification.
     */
    @ReactMethod
    fun dismissIncomingTripNotification(promise: Promise) {
        try {
            val notificationManager =
                reactContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // cancel matches by id with a null tag, so this id must be the one used when the
            // notification was posted. The promise resolves true even if no such notification was
            // showing; false only means an exception was thrown.
            notificationManager?.cancel(4002)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.resolve(false)
        }
    }

    /**
     * Save driver credentials to SharedPreferences.
     */
    @ReactMethod
    fun saveDriverCredentials(
        driverId: String,
        token: String,
        serverUrl: String,
        isOnline: Boolean,
        appRole: String,
        autostartOnBoot: Boolean,
        promise: Promise
    ) {
        try {
            Log.i(TAG, "Saving driver credentials: driverId=$driverId, role=$appRole, autostart=$autostartOnBoot")
            // A blank serverUrl is replaced with the built-in default, so server_url is never
            // stored blank from here.
            val finalServerUrl = if (serverUrl.isBlank()) "https://server.example" else serverUrl
            val prefs = reactContext.getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
            prefs.edit().apply {
                // Blank driverId or token values are skipped, not written, so a previously stored
                // value survives. For example, saving with token "" keeps the old token. appRole
                // and the two booleans are always written as given.
                if (driverId.isNotBlank()) putString("driver_id", driverId)
                if (token.isNotBlank()) putString("token", token)
                putString("server_url", finalServerUrl)
                putBoolean("is_online", isOnline)
                putString("app_role", appRole)
                putBoolean("autostart_on_boot", autostartOnBoot)
                // apply() queues the write to disk in the background and returns at once, so the
                // promise can resolve before the file is written.
                apply()
            }
            try {
                // Device-protected storage can be read before the user unlocks the device after
                // boot. Any failure here is swallowed, so the call still resolves true when only
                // the normal store was written.
                val deviceContext = reactContext.createDeviceProtectedStorageContext()
                val deviceSP = deviceContext.getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
                deviceSP.edit().apply {
                    if (driverId.isNotBlank()) putString("driver_id", driverId)
                    if (token.isNotBlank()) putString("token", token)
                    putString("server_url", finalServerUrl)
                    putBoolean("is_online", isOnline)
                    putString("app_role", appRole)
                    putBoolean("autostart_on_boot", autostartOnBoot)
                    apply()
                }
            } catch (_: Exception) {}
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to save credentials: ${e.message}", e)
            // Rejects only when the normal preference write throws; the device-protected copy
            // never causes a rejection.
            promise.reject("SAVE_ERROR", e.message, e)
        }
    }

    /**
     * شروع Foreground Service با مشخصات راننده
     *
     * @param driverId شناسه راننده
     * @param token توکن JWT
     * @param serverUrl آدرس سرور
     * @param promise Promise برای پاسخ
     */
    @ReactMethod
    fun startService(driverId: String, token: String, serverUrl: String, promise: Promise) {
        // Unlike saveDriverCredentials, this always stores is_online true, the role "driver" and
        // autostart_on_boot true, whatever was stored before.
        try {
            Log.i(TAG, "Starting service from React Native: driverId=$driverId, server=$serverUrl")

            // Use default server URL if empty
            val finalServerUrl = if (serverUrl.isBlank()) "https://server.example" else serverUrl

            // Save credentials before starting the service
            val prefs = reactContext.getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
            prefs.edit().apply {
                // The same blank-value rule as saveDriverCredentials applies: a blank driverId or
                // token keeps the stored value.
                putBoolean("is_online", true)
                putString("app_role", "driver")
                putBoolean("autostart_on_boot", true)
                if (driverId.isNotBlank()) putString("driver_id", driverId)
                if (token.isNotBlank()) putString("token", token)
                putString("server_url", finalServerUrl)
                apply()
            }
            // Also save to device protected storage
            try {
                val deviceContext = reactContext.createDeviceProtectedStorageContext()
                val deviceSP = deviceContext.getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
                deviceSP.edit().apply {
                    putBoolean("is_online", true)
                    putString("app_role", "driver")
                    putBoolean("autostart_on_boot", true)
                    if (driverId.isNotBlank()) putString("driver_id", driverId)
                    if (token.isNotBlank()) putString("token", token)
                    putString("server_url", finalServerUrl)
                    apply()
                }
            } catch (e: Exception) {
                // Ignore
            }

            // The intent extras carry the raw driverId and token even when blank, while the
            // preferences kept the older stored values. The service receives both copies.
            val intent = Intent(reactContext, DriverForegroundService::class.java).apply {
                action = "com.evledex.jetcitaxi.ACTION_START_DRIVER_SERVICE"
                putExtra("extra_driver_id", driverId)
                putExtra("extra_token", token)
                putExtra("extra_server_url", finalServerUrl)
                putExtra("extra_app_role", "driver")
            }

            // Android 8+ باید startForegroundService بگیرد
            ContextCompat.startForegroundService(reactContext, intent)

            // Resolving true only means the start request was handed to the system without an
            // exception; it does not confirm that the service is running.
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start service: ${e.message}", e)
            promise.reject("START_SERVICE_ERROR", e.message, e)
        }
    }

    /**
     * شروع Foreground Service با app_role و active_trip_ids
     */
    @ReactMethod
    fun startServiceWithRole(
        driverId: String,
        token: String,
        serverUrl: String,
        appRole: String,
        activeTripIds: String,
        promise: Promise
    ) {
        // Same flow as startService, except the caller chooses the role and an activeTripIds
        // string. That string is stored and forwarded verbatim; its format is not checked here.
        try {
            Log.i(TAG, "Starting service with role: driverId=$driverId, role=$appRole, activeTrips=$activeTripIds")

            val finalServerUrl = if (serverUrl.isBlank()) "https://server.example" else serverUrl

            val prefs = reactContext.getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
            prefs.edit().apply {
                putBoolean("is_online", true)
                putString("app_role", appRole)
                putBoolean("autostart_on_boot", true)
                if (driverId.isNotBlank()) putString("driver_id", driverId)
                if (token.isNotBlank()) putString("token", token)
                putString("server_url", finalServerUrl)
                putString("active_trip_ids", activeTripIds)
                apply()
            }
            try {
                val deviceContext = reactContext.createDeviceProtectedStorageContext()
                val deviceSP = deviceContext.getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
                deviceSP.edit().apply {
                    putBoolean("is_online", true)
                    putString("app_role", appRole)
                    putBoolean("autostart_on_boot", true)
                    if (driverId.isNotBlank()) putString("driver_id", driverId)
                    if (token.isNotBlank()) putString("token", token)
                    putString("server_url", finalServerUrl)
                    putString("active_trip_ids", activeTripIds)
                    apply()
                }
            } catch (_: Exception) {}

            val intent = Intent(reactContext, DriverForegroundService::class.java).apply {
                action = "com.evledex.jetcitaxi.ACTION_START_DRIVER_SERVICE"
                putExtra("extra_driver_id", driverId)
                putExtra("extra_token", token)
                putExtra("extra_server_url", finalServerUrl)
                putExtra("extra_app_role", appRole)
                putExtra("extra_active_trip_ids", activeTripIds)
            }
            ContextCompat.startForegroundService(reactContext, intent)
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start service with role: ${e.message}", e)
            promise.reject("START_SERVICE_ERROR", e.message, e)
        }
    }

    /**
     * به‌روزرسانی لیست trip های فعال در سرویس در حال اجرا
     */
    @ReactMethod
    fun updateActiveTripIds(activeTripIds: String, promise: Promise) {
        // Sends only the new trip list to the service with a separate action and leaves both
        // preference files unchanged.
        try {
            val intent = Intent(reactContext, DriverForegroundService::class.java).apply {
                action = "com.evledex.jetcitaxi.ACTION_UPDATE_TRIPS"
                putExtra("extra_active_trip_ids", activeTripIds)
            }
            // This uses plain startService rather than startForegroundService. On Android 8 and
            // later that call can throw IllegalStateException when the app is in the background,
            // and the exception is turned into an UPDATE_TRIPS_ERROR rejection.
            reactContext.startService(intent)
            promise.resolve(true)
        } catch (e: Exception) {
            Log.w(TAG, "updateActiveTripIds error: ${e.message}")
            promise.reject("UPDATE_TRIPS_ERROR", e.message, e)
        }
    }

    /**
     * توقف Foreground Service
     *
     * @param promise Promise برای پاسخ
     */
    @ReactMethod
    fun stopService(promise: Promise) {
        // Marks the driver offline and empties active_trip_ids in both stores before asking the
        // service to stop. The credentials, role and autostart_on_boot are left as they are.
        try {
            Log.i(TAG, "Stopping service from React Native")

            // Reset is_online and active_trip_ids in SharedPreferences
            val prefs = reactContext.getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
            prefs.edit().apply {
                putBoolean("is_online", false)
                putString("active_trip_ids", "")
                apply()
            }
            // Also update protected storage
            try {
                val deviceContext = reactContext.createDeviceProtectedStorageContext()
                val deviceSP = deviceContext.getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
                deviceSP.edit().apply {
                    putBoolean("is_online", false)
                    putString("active_trip_ids", "")
                    apply()
                }
            } catch (e: Exception) {
                // Ignore
            }

            val intent = Intent(reactContext, DriverForegroundService::class.java).apply {
                action = "com.evledex.jetcitaxi.ACTION_STOP_DRIVER_SERVICE"
            }

            // The stop request is sent as an Intent with the stop action through startService, not
            // as a stopService call.
            reactContext.startService(intent)

            promise.resolve(true)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop service: ${e.message}", e)
            promise.reject("STOP_SERVICE_ERROR", e.message, e)
        }
    }

    /**
     * بررسی اینکه آیا سرویس فعال است
     *
     * @param promise Promise برای پاسخ
     */
    @ReactMethod
    fun isServiceRunning(promise: Promise) {
        // No try block: this resolves whatever the service's companion function reports about its
        // running state.
        promise.resolve(DriverForegroundService.isServiceRunning())
    }

    /**
     * This and the next two methods pass through answers from the auto-start utility without
     * adding anything of their own.
     */
    @ReactMethod
    fun isXiaomiDevice(promise: Promise) {
        promise.resolve(XiaomiAutoStartUtil.isXiaomiDevice())
    }

    @ReactMethod
    fun isRestrictedDevice(promise: Promise) {
        promise.resolve(XiaomiAutoStartUtil.isRestrictedDevice())
    }

    @ReactMethod
    fun isIgnoringBatteryOptimizations(promise: Promise) {
        // The module context is passed so the utility can query system services for this package.
        promise.resolve(XiaomiAutoStartUtil.isIgnoringBatteryOptimizations(reactContext))
    }

    @ReactMethod
    fun openAutoStartSettings(promise: Promise) {
        try {
            // Prefer currentActivity; fall back to reactContext
            val context = reactApplicationContext.currentActivity ?: reactContext
            // Prefers the foreground Activity and falls back to the application context when none
            // is showing. Whatever the utility returns becomes the resolved value, and only a
            // thrown exception rejects.
            promise.resolve(XiaomiAutoStartUtil.openAutoStartSettings(context))
        } catch (e: Exception) {
            promise.reject("OPEN_SETTINGS_ERROR", e.message, e)
        }
    }
}
