/*
 * Checks the maker checks, the battery-optimisation query and which settings screen
 * openAutoStartSettings opens, all through the module's promises. ShadowBuild sets
 * Build.MANUFACTURER, and activities added to the package manager control what resolves, so each
 * branch can be reached.
 */
package com.evledex.jetcitaxi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.PowerManager
import android.provider.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class XiaomiAutoStartUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    private val js = JsBridgeStandIn(app)
    private val module = DriverBackgroundPackage().createNativeModules(js).single() as DriverBackgroundModule
    private val miuiAutoStart =
        ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")

    @After
    fun closeBridge() = js.close()

    @Test
    fun makersAreToldApart() {
        // Mixed-case names check the lowercasing. The first name is in XIAOMI_BRANDS, the second
        // only in OTHER_RESTRICTED_MAKERS, and the third in neither.
        for ((maker, xiaomi, restricted) in listOf(
            Triple("POCO", true, true), Triple("HUAWEI", false, true), Triple("Google", false, false),
        )) {
            ShadowBuild.setManufacturer(maker)
            assertEquals(maker, xiaomi, js.resolved(module::isXiaomiDevice))
            assertEquals(maker, restricted, js.resolved(module::isRestrictedDevice))
        }
    }

    @Test
    fun batteryOptimisationIsAskedForThisPackage() {
        // The test expects false until this package is marked as ignoring optimisations.
        assertEquals(false, js.resolved(module::isIgnoringBatteryOptimizations))
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(true, js.resolved(module::isIgnoringBatteryOptimizations))
    }

    private fun openedScreen(): Intent {
        assertEquals(true, js.resolved(module::openAutoStartSettings))
        // With no activity in front, the test expects the screen to be started from the
        // application, so the intent is taken from the application's queue.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun xiaomiPhoneOpensMiuiAutostartWhereItResolves() {
        ShadowBuild.setManufacturer("Xiaomi")
        // Before the autostart activity is registered it does not resolve, so even a matching
        // maker gets the details screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, openedScreen().action)

        shadowOf(app.packageManager).addActivityIfNotPresent(miuiAutoStart)
        val opened = openedScreen()
        assertEquals(miuiAutoStart, opened.component)
        // An intent started from a non-Activity context must carry FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun otherPhonesOpenThisAppsDetailsFromTheActivityInFront() {
        ShadowBuild.setManufacturer("Samsung")
        // The autostart activity resolves here, so only the maker check sends this phone to the
        // details screen.
        shadowOf(app.packageManager).addActivityIfNotPresent(miuiAutoStart)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        js.onHostResume(activity)

        assertEquals(true, js.resolved(module::openAutoStartSettings))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.action)
        assertEquals("package:com.evledex.jetcitaxi", opened.dataString)
        // The screen is started from the resumed activity, so no new-task flag is added.
        assertEquals(0, opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun noScreenToOpenAnswersFalse() {
        // checkActivities makes starting an unresolvable activity throw, and the caught failure
        // answers false.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertEquals(false, js.resolved(module::openAutoStartSettings))
    }
}
