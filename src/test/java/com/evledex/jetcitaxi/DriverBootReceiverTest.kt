/*
 * Checks that a locked boot restarts the driver service only when is_online and autostart_on_boot
 * are both stored true in the device-protected preferences.
 */
package com.evledex.jetcitaxi

import android.content.Context
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DriverBootReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun bootWith(isOnline: Boolean, autostartOnBoot: Boolean): Intent? {
        app.createDeviceProtectedStorageContext().getSharedPreferences("jetci_driver_service_prefs", Context.MODE_PRIVATE)
            .edit().putBoolean("is_online", isOnline).putBoolean("autostart_on_boot", autostartOnBoot).commit()
        // Idling the main looper delivers the broadcast to the receiver before the started service
        // is read.
        app.sendBroadcast(Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // null means the receiver started no service.
        return shadowOf(app).nextStartedService
    }

    @Test
    fun onlineDriverWithAutostartComesBackAfterReboot() {
        val started = bootWith(isOnline = true, autostartOnBoot = true)!!
        assertEquals(DriverForegroundService::class.java.name, started.component?.className)
        assertEquals("com.evledex.jetcitaxi.ACTION_START_DRIVER_SERVICE", started.action)
    }

    @Test
    fun offlineDriverOrAutostartOffStaysOff() {
        assertNull(bootWith(isOnline = false, autostartOnBoot = true))
        // Each call rewrites both flags, so the second boot does not depend on the first.
        assertNull(bootWith(isOnline = true, autostartOnBoot = false))
    }
}
