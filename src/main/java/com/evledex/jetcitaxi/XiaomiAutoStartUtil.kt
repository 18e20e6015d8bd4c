/*
 * Answers phone checks from Build.MANUFACTURER and PowerManager, and opens a settings screen where
 * the user can let the app keep running in the background. The maker checks lowercase the
 * manufacturer and look it up in fixed sets, so letter case never matters. Every name that
 * isXiaomiDevice accepts also counts as restricted. openAutoStartSettings prefers the maker's
 * autostart activity and falls back to this app's details screen.
 */
package com.evledex.jetcitaxi

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

/**
 * Phone checks for makers whose systems stop background apps unless autostart is allowed.
 */
object XiaomiAutoStartUtil {
    private const val TAG = "XiaomiAutoStartUtil"
    private val XIAOMI_BRANDS = setOf("xiaomi", "redmi", "poco")
    private val OTHER_RESTRICTED_MAKERS = setOf("huawei", "honor", "oppo", "realme", "oneplus", "vivo")

    fun isXiaomiDevice(): Boolean = Build.MANUFACTURER.lowercase() in XIAOMI_BRANDS

    fun isRestrictedDevice(): Boolean =
        isXiaomiDevice() || Build.MANUFACTURER.lowercase() in OTHER_RESTRICTED_MAKERS

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        // Android below 6 has no battery optimisation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** Opens MIUI's autostart screen on a Xiaomi phone, else this app's details screen. */
    fun openAutoStartSettings(context: Context): Boolean {
        val miuiAutoStart = Intent().setComponent(
            ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        )
        // The autostart activity is used only when isXiaomiDevice holds and the package manager
        // resolves that activity. A matching phone without it also gets the details screen.
        val intent = if (isXiaomiDevice() && miuiAutoStart.resolveActivityInfo(context.packageManager, 0) != null) {
            miuiAutoStart
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        }
        // Starting an activity from a context that is not an Activity needs a new task. An
        // Activity opens the screen in its own task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            Log.w(TAG, "No settings screen could be opened: ${e.message}")
            false
        }
    }
}
