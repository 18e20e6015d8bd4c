package com.evledex.jetcitaxi

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat

/**
 * 🚗 DriverForegroundService - سرویس پیش‌زمینه‌ی آنلاین بودن راننده
 *
 * DriverBackgroundModule starts, updates and stops it through its actions. After the system
 * kills it, it comes back with no intent and restarts from the saved preferences.
 */
class DriverForegroundService : Service() {

    companion object {
        private const val TAG = "DriverFgService"
        const val ACTION_START = "com.evledex.jetcitaxi.ACTION_START_DRIVER_SERVICE"
        private const val ACTION_UPDATE_TRIPS = "com.evledex.jetcitaxi.ACTION_UPDATE_TRIPS"
        private const val ACTION_STOP = "com.evledex.jetcitaxi.ACTION_STOP_DRIVER_SERVICE"
        private const val CHANNEL_ID = "driver_online_service"
        private const val NOTIFICATION_ID = 4001

        /** True while the service is online, in this process */
        @Volatile
        private var running = false

        fun isServiceRunning(): Boolean = running
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "سرویس آنلاین راننده", NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The device-protected copy can be read before the user's first unlock after boot.
        val prefs = createDeviceProtectedStorageContext()
            .getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
        when (intent?.action) {
            ACTION_START -> {}
            // An update for a service that is not online goes no further.
            ACTION_UPDATE_TRIPS -> if (!running) return shutdown()
            ACTION_STOP -> return shutdown()
            // A sticky restart after the system killed the service comes with no intent.
            else -> if (!prefs.getBoolean("is_online", false)) return shutdown()
        }
        val activeTripIds = intent?.getStringExtra("extra_active_trip_ids")
            ?: prefs.getString("active_trip_ids", "") ?: ""
        Log.i(TAG, "Driver service online: action=${intent?.action}, activeTrips=$activeTripIds")

        val text = if (activeTripIds.isBlank()) "شما آنلاین هستید و منتظر سفر" else "شما آنلاین هستید و سفر فعال دارید"
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
        running = true
        return START_STICKY
    }

    /** The service's own shutdown: the notification goes, the service stops, the flag turns false. */
    private fun shutdown(): Int {
        Log.i(TAG, "Driver service going offline")
        running = false
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }
}
