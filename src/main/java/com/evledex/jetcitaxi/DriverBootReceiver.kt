package com.evledex.jetcitaxi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat

/**
 * Brings the driver's service back after a reboot when autostart_on_boot and is_online were
 * saved true. It reads the device-protected copy, which is readable before the first unlock.
 */
class DriverBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val prefs = context.createDeviceProtectedStorageContext()
            .getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("autostart_on_boot", false) || !prefs.getBoolean("is_online", false)) return
        Log.i("DriverBootReceiver", "Restarting driver service after ${intent.action}")
        // The service takes the rest from the preferences.
        val serviceIntent = Intent(context, DriverForegroundService::class.java)
            .setAction(DriverForegroundService.ACTION_START)
        ContextCompat.startForegroundService(context, serviceIntent)
    }
}
