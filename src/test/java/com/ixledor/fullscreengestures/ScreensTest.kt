/*
 * Drives MainActivity under Robolectric through its welcome, home and settings pages, and checks
 * what each tap leaves behind. The checks cover shared preferences, sent broadcasts, started
 * intents, dialogs, toasts and toolbar state. The tests share private helpers built on the main
 * looper. They grant permissions, open a page by its fragment tag, feed SeekBar listeners and read
 * the intents the activity started. Each helper that waits advances the paused looper clock in 16
 * ms frames, so work posted with a delay runs before the asserts read its result.
 */
package com.ixledor.fullscreengestures

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.view.animation.Transformation
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.RecyclerView
import com.ixledor.fullscreengestures.cusview.SwitchButton
import com.ixledor.fullscreengestures.util.ScreenUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Reads the app's default preferences file. The getter fetches it again on each use, so the
     * tests always see what the activity last committed.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("com.ixledor.fullscreengestures_preferences", 0)

    /**
     * Makes the app see both permissions as granted. It allows overlays and lists the app's
     * FSGService as an enabled accessibility service in the shadow AccessibilityManager.
     */
    private fun grantBoth() {
        ShadowSettings.setCanDrawOverlays(true)
        val info = AccessibilityServiceInfo()
        // setComponentName is looked up and invoked by reflection here, while the other test class
        // calls it directly.
        AccessibilityServiceInfo::class.java.getMethod("setComponentName", ComponentName::class.java)
            .invoke(info, ComponentName(app.packageName, "${app.packageName}.service.FSGService"))
        shadowOf(app.getSystemService(AccessibilityManager::class.java)).setEnabledAccessibilityServiceList(listOf(info))
    }

    private fun home() = startHome().get()

    /**
     * Taps a home row and waits until the fragment with that tag is resumed. A timeout is not
     * asserted here, so a page that never opens fails at the caller's next check. Returns the
     * activity so calls can be chained.
     */
    private fun MainActivity.open(row: Int, tag: String): MainActivity {
        findViewById<View>(row).performClick()
        idleUntil { supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
        return this
    }

    /**
     * Runs the looper in 16 ms frames covering at least ms. For example, idle(10) is 1 frame and
     * idle(400) is 26 frames, about 416 ms.
     */
    private fun idle(ms: Long) = repeat((ms / 16 + 1).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.title() = text(R.id.mainToolbarTitle)
    /**
     * Calls the bar's change listener directly with fromUser true. The SeekBar's own progress is
     * left as it was, so only the page's handling of the raw value is tested.
     */
    private fun MainActivity.slide(id: Int, value: Int) {
        val bar = findViewById<SeekBar>(id)
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, value, true)
    }
    /**
     * Lists the actions of every broadcast the app has sent so far, oldest first, so last() is the
     * newest.
     */
    private fun broadcasts() = shadowOf(app).broadcastIntents.map { it.action }
    /**
     * Takes the next intent from the started-activity queue, so each call uses up one intent.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity
    /**
     * Finds the colour swatch whose content description matches desc. single() throws unless
     * exactly one view in the dialog matches.
     */
    private fun swatch(dialog: AlertDialog, desc: String): View =
        ArrayList<View>().also { dialog.window!!.decorView.findViewsWithText(it, desc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.single()

    /**
     * Gives the view's animation its size and a 0×0 parent, samples the transform at time 0, and
     * returns its X translation. A value of -width means the view starts fully off the left edge.
     */
    private fun startX(v: View): Float {
        val t = Transformation()
        v.animation.apply { initialize(v.width, v.height, 0, 0) }.getTransformation(0, t)
        return FloatArray(9).also { t.matrix.getValues(it) }[Matrix.MTRANS_X]
    }

    @Test
    fun welcomeAsksForBothPermissionsThenGoesHome() {
        val activity = launchMain()
        // The welcome page's content is shown only after it becomes visible, so taps before this
        // point could hit hidden rows.
        idleUntil { activity.findViewById<View>(R.id.contentFrame).visibility == View.VISIBLE }

        activity.findViewById<View>(R.id.accessibilityRow).performClick()
        idle(10)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.accessibility_service), shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(10)
        // The positive button must both set ScreenUtil.requestAccess and open the system
        // accessibility settings screen.
        assertTrue(ScreenUtil.requestAccess)
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", activity.started().action)

        activity.findViewById<View>(R.id.overlayRow).performClick()
        val overlay = activity.started()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals("package:com.ixledor.fullscreengestures", overlay.dataString)

        // Both edge views start their animation one width outside the screen, left to the negative
        // side and right to the positive side.
        val left = activity.findViewById<View>(R.id.wcLeftView)
        val right = activity.findViewById<View>(R.id.wcRightView)
        assertTrue(left.width > 0)
        assertEquals(-left.width.toFloat(), startX(left))
        assertEquals(right.width.toFloat(), startX(right))

        // Neither permission is granted yet, so tapping the guide only shows a toast and the
        // welcome fragment stays.
        activity.findViewById<View>(R.id.guideText).performClick()
        idle(10)
        assertEquals(activity.getString(R.string.guide_activate), ShadowToast.getTextOfLatestToast())
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("WELCOME_TAG_ROOT"))

        grantBoth()
        activity.findViewById<View>(R.id.guideText).performClick()
        // With both permissions granted, the same tap must reach home. idleUntil's result is
        // asserted, so a timeout fails the test.
        assertTrue(idleUntil { activity.supportFragmentManager.findFragmentByTag("HOME_TAG_ROOT") != null })
    }

    @Test
    fun homeSwitchesShowAndFlipStoredFlags() {
        grantBoth()
        // Only RIGHT is stored as off. LEFT and BOTTOM are missing and read with default true, so
        // the loop checks both directions. For example, RIGHT goes from false to true and LEFT
        // from true to false.
        prefs.edit().putBoolean("RIGHT_ENABLE", false).commit()
        val activity = home()
        for ((edge, id) in listOf("LEFT" to R.id.leftSwitch, "RIGHT" to R.id.rightSwitch, "BOTTOM" to R.id.bottomSwitch)) {
            val switch = activity.findViewById<SwitchButton>(id)
            val stored = prefs.getBoolean("${edge}_ENABLE", true)
            assertEquals(stored, switch.isChecked)
            switch.performClick()
            // Gives the click 26 frames of looper time before the flag, the switch and the
            // broadcast are read.
            idle(400)
            assertEquals(!stored, prefs.getBoolean("${edge}_ENABLE", true))
            assertEquals(!stored, switch.isChecked)
            // Each toggle must send an action named after the edge in lower case. For example,
            // BOTTOM sends the action ending in ".bottom".
            assertEquals("com.ixledor.fullscreengestures.${edge.lowercase()}", broadcasts().last())
        }
    }

    @Test
    fun homeTurnsEdgesOffOnResumeUntilBothPermissionsAreGranted() {
        // Only overlays are allowed here and accessibility is not enabled, so home must force
        // every edge flag to false even though the default read is true.
        ShadowSettings.setCanDrawOverlays(true)
        val activity = home()
        for ((edge, id) in listOf("LEFT" to R.id.leftSwitch, "RIGHT" to R.id.rightSwitch, "BOTTOM" to R.id.bottomSwitch)) {
            assertFalse(prefs.getBoolean("${edge}_ENABLE", true))
            assertFalse(activity.findViewById<SwitchButton>(id).isChecked)
        }
        activity.findViewById<SwitchButton>(R.id.leftSwitch).performClick()
        idle(400)
        assertTrue(prefs.getBoolean("LEFT_ENABLE", false))
        // Leaving for About and coming back resumes home, which must clear the LEFT flag that was
        // just turned on.
        activity.open(R.id.aboutLayout, "ABOUT_TAG")
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idleUntil { activity.supportFragmentManager.findFragmentByTag("HOME_TAG_ROOT")?.isResumed == true }
        assertFalse(prefs.getBoolean("LEFT_ENABLE", true))
        assertFalse(activity.findViewById<SwitchButton>(R.id.leftSwitch).isChecked)
    }

    @Test
    fun homeRowsOpenTitledPagesAndDialogsAndStoreListings() {
        val activity = home()
        val pages = listOf(
            Triple(R.id.leftLayout, "LEFT_TAG", R.string.left_edge),
            Triple(R.id.rightLayout, "RIGHT_TAG", R.string.right_edge),
            Triple(R.id.bottomLayout, "BOTTOM_TAG", R.string.bottom_edge),
            Triple(R.id.displayLayout, "DISPLAY_TAG", R.string.display),
            Triple(R.id.behaviorLayout, "BEHAVIOR_TAG", R.string.behavior),
            Triple(R.id.languageLayout, "LANGUAGE_TAG", R.string.language),
            Triple(R.id.aboutLayout, "ABOUT_TAG", R.string.about))
        for ((row, tag, title) in pages) {
            activity.open(row, tag)
            assertEquals(activity.getString(title), activity.title())
            // Each sub-page shows the toolbar's up arrow, and home must clear it again after back.
            assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
            shadowOf(activity).clickMenuItem(android.R.id.home)
            assertTrue(idleUntil { activity.supportFragmentManager.findFragmentByTag("HOME_TAG_ROOT")?.isResumed == true })
            assertEquals(activity.getString(R.string.app_name), activity.title())
            assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP == 0)
        }

        activity.findViewById<View>(R.id.feedbackLayout).performClick()
        idle(10)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rating_rating_bar))
        activity.findViewById<View>(R.id.moreLayout).performClick()
        idle(10)
        assertEquals(activity.getString(R.string.upgrade), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        val apps = mapOf(R.id.focusAppLayout to "com.grice.focusios",
            R.id.autoClickerLayout to "com.northriver.clickassistant.autoclicker",
            R.id.dataUsageLayout to "com.ixledor.datausage",
            R.id.qrScannerLayout to "com.mobile.qrcodescanner.barcodescanner",
            R.id.unseenChatLayout to "com.mobile.unseenchat.nolastseen")
        // Each listing row must start an ACTION_VIEW intent whose data is the store details URI
        // for that package.
        for ((row, pkg) in apps) {
            activity.findViewById<View>(row).performClick()
            val intent = shadowOf(activity.application).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("market://details?id=$pkg", intent.dataString)
        }
    }

    @Test
    fun displayPageSavesSizesAndColours() {
        // Seeds a background colour so the colour dialog has a known swatch to preselect.
        prefs.edit().putInt("BG_COLOR", 0xFF123456.toInt()).commit()
        val activity = home().open(R.id.displayLayout, "DISPLAY_TAG")
        assertEquals(activity.getString(R.string.normal), activity.text(R.id.bottomWidthText))

        // A raw value of 38 must be stored as 40 with the label "large", and a config broadcast
        // must follow. A raw value of 3 is stored as 0 with the label "small".
        activity.slide(R.id.bottomWidthSeekBar, 38)
        assertEquals(40, prefs.getInt("BOTTOM_WIDTH", -1))
        assertEquals(activity.getString(R.string.large), activity.text(R.id.bottomWidthText))
        assertEquals("com.ixledor.fullscreengestures.config", broadcasts().last())
        activity.slide(R.id.peakHeightSeekBar, 3)
        assertEquals(0, prefs.getInt("PEAK_HEIGHT", -1))
        assertEquals(activity.getString(R.string.small), activity.text(R.id.peakHeightText))

        // The seed is the swatch expected to be preselected: the stored background colour, or
        // white for the icon colour, which has no stored value.
        for ((row, key, seed) in listOf(Triple(R.id.bgColorRow, "BG_COLOR", "#FF123456"), Triple(R.id.iconColorRow, "ICON_COLOR", "#FFFFFFFF"))) {
            val before = broadcasts().size
            activity.findViewById<View>(row).performClick()
            idle(10)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(swatch(dialog, seed).isSelected)
            swatch(dialog, "#FFFF0000").performClick()
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle(10)
            assertEquals(0xFFFF0000.toInt(), prefs.getInt(key, 0))
            val preview = if (key == "BG_COLOR") R.id.bgColorPreview else R.id.iconColorPreview
            assertEquals(0xFFFF0000.toInt(), (activity.findViewById<View>(preview).background as ColorDrawable).color)
            // Only broadcasts sent after the dialog opened are compared, so exactly one config
            // broadcast must come from each colour change.
            assertEquals(listOf("com.ixledor.fullscreengestures.config"), broadcasts().drop(before))
        }
    }

    @Test
    fun displaySizeLabelsFollowTheSnappedStep() {
        prefs.edit().putInt("BOTTOM_WIDTH", 40).putInt("PEAK_HEIGHT", 0).commit()
        val activity = home().open(R.id.displayLayout, "DISPLAY_TAG")
        assertEquals(activity.getString(R.string.large), activity.text(R.id.bottomWidthText))
        assertEquals(activity.getString(R.string.small), activity.text(R.id.peakHeightText))
        // These values check the label boundaries: 9 gives small, 10 to 29 give normal, and 30
        // gives large.
        for ((value, label) in listOf(9 to R.string.small, 10 to R.string.normal, 29 to R.string.normal, 30 to R.string.large)) {
            activity.slide(R.id.peakHeightSeekBar, value)
            assertEquals(activity.getString(label), activity.text(R.id.peakHeightText))
        }
    }

    @Test
    fun behaviourPageSetsVibrationAndPausesKeyboard() {
        val activity = home().open(R.id.behaviorLayout, "BEHAVIOR_TAG")
        // The default vibration label is 20 ms. A raw value of 47 must be stored as 50, shown as
        // "50 ms" and played on the Vibrator for 50 ms.
        assertEquals("20 ms", activity.text(R.id.vibrationText))
        activity.slide(R.id.vibrationSeekBar, 47)
        assertEquals("50 ms", activity.text(R.id.vibrationText))
        assertEquals(50, prefs.getInt("VIBRATION", 0))
        assertEquals(50L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)

        activity.findViewById<View>(R.id.pauseKeyboardRow).performClick()
        // The row tap is checked with no idle in between, so toggling from the row takes effect at
        // once.
        assertTrue(prefs.getBoolean("PAUSE_KEYBOARD", false))
        assertTrue(activity.findViewById<SwitchButton>(R.id.pauseKeyboardSwitch).isChecked)
        assertEquals("com.ixledor.fullscreengestures.keyboard", broadcasts().last())
    }

    @Test
    fun behaviourSwitchTapPausesKeyboardLikeItsRow() {
        val activity = home().open(R.id.behaviorLayout, "BEHAVIOR_TAG")
        val switch = activity.findViewById<SwitchButton>(R.id.pauseKeyboardSwitch)
        // Sends a real down and up at the switch's centre in window coordinates through the decor
        // view. This tests the switch's own touch handling instead of performClick.
        val at = IntArray(2).also { switch.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(0, 0, action, at[0] + switch.width / 2f, at[1] + switch.height / 2f, 0)
            activity.window.decorView.dispatchTouchEvent(event)
        }
        idle(400)
        assertTrue(prefs.getBoolean("PAUSE_KEYBOARD", false))
        assertTrue(switch.isChecked)
        assertEquals("com.ixledor.fullscreengestures.keyboard", broadcasts().last())
    }

    @Test
    fun languagePageStoresTheChoiceAndRestartsInIt() {
        prefs.edit().putString("LANGUAGE", "de").putBoolean("AD_BLOCKER", false).commit()
        val controller = startHome()
        val activity = controller.get().open(R.id.languageLayout, "LANGUAGE_TAG")
        val list = activity.findViewById<RecyclerView>(R.id.languageList)
        // The adapter fills the list after the page opens, so the test waits for all four rows
        // before reading them.
        idleUntil { list.childCount == 4 }
        assertEquals(listOf("English", "Español", "Français", "Deutsch"), shownTexts(list))
        // After a full stop and restart the list must still show the same names. requestLayout and
        // 7 frames let the RecyclerView lay out again first.
        controller.pause().stop().restart().resume()
        list.requestLayout()
        idle(100)
        assertEquals(listOf("English", "Español", "Français", "Deutsch"), shownTexts(list))
        val marked = (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.image).visibility == View.VISIBLE }
        // Only the fourth row, for the stored "de", shows its check image.
        assertEquals(listOf(false, false, false, true), marked)

        // Picking the third row stores "fr", finishes the activity and starts MainActivity again.
        // Building an activity from that intent must give "fr" as the first locale.
        list.getChildAt(2).performClick()
        idle(10)
        assertEquals("fr", prefs.getString("LANGUAGE", null))
        assertTrue(activity.isFinishing)
        val restart = activity.started()
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        val restarted = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals("fr", restarted.resources.configuration.locales[0].language)
    }

    @Test
    fun aboutPageShowsVersionAndOpensLinks() {
        val activity = home().open(R.id.aboutLayout, "ABOUT_TAG")
        // The version label is the localized word followed by ": 1.5.2".
        assertEquals(activity.getString(R.string.version) + ": 1.5.2", activity.text(R.id.versionText))

        activity.findViewById<View>(R.id.navigationRow).performClick()
        idle(10)
        assertEquals(activity.getString(R.string.accessibility_service), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        activity.findViewById<View>(R.id.rateRow).performClick()
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", activity.started().dataString)
        activity.findViewById<View>(R.id.shareRow).performClick()
        // Share and feedback are wrapped in chooser intents, so the real intent is read from
        // EXTRA_INTENT.
        val share = activity.started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.ixledor.fullscreengestures", share.getStringExtra(Intent.EXTRA_TEXT))
        activity.findViewById<View>(R.id.feedbackRow).performClick()
        val mail = activity.started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        activity.findViewById<View>(R.id.privacyPolicyRow).performClick()
        assertEquals("https://privacy.example/policy", activity.started().dataString)
    }
}
