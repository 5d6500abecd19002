/*
 * Robolectric tests of the left, right and bottom edge pages opened from home. Stored actions
 * become labels, and seek bars snap to fixed steps and store the value. The preview bar and
 * threshold line resize or move to match, and changes send broadcasts. Gesture rows open the
 * picker with their own key.
 */
package com.ixledor.fullscreengestures

import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.SeekBar
import android.widget.TextView
import com.ixledor.fullscreengestures.util.ScreenUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EdgePagesTest {

    private lateinit var activity: MainActivity
    /**
     * The preference file that PreferenceHelper.init opens for this package.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("com.ixledor.fullscreengestures_preferences", 0)
    private fun <T : View> v(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    private fun px(dimen: Int) = activity.resources.getDimensionPixelSize(dimen)
    /**
     * Each broadcast's action is cut after its last dot, so an action ending in config becomes
     * config. Tests compare only the entries that follow a saved count.
     */
    private fun sent() = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.map { it.action!!.substringAfterLast('.') }

    private fun openEdge(row: Int, shown: Int) {
        ScreenUtil.isFirstLaunch = false
        activity = launchMain()
        idleUntil { v<View>(R.id.contentFrame).isShown }
        v<View>(row).performClick()
        idleUntil { activity.findViewById<View>(shown) != null }
    }

    /**
     * Calls the listener as a user drag (fromUser true) and returns the progress the page leaves,
     * which shows where the value snapped.
     */
    private fun slide(id: Int, value: Int): Int {
        val bar = v<SeekBar>(id)
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, value, true)
        return bar.progress
    }

    /**
     * Returns the gesture key that the picker received under FRAGMENT_DATA.
     */
    private fun pickerGesture(): String? {
        idleUntil { activity.supportFragmentManager.findFragmentByTag("GESTURES_TAG") != null }
        return activity.supportFragmentManager.findFragmentByTag("GESTURES_TAG")!!.arguments!!.getString("FRAGMENT_DATA")
    }

    @Test
    fun leftPageSizesThresholdLabelsAndPicker() {
        openEdge(ViewIds.leftLayout, ViewIds.leftSwipeText)
        assertEquals("Left edge", text(R.id.mainToolbarTitle))
        // Nothing is stored, so these are the default labels.
        assertEquals("Recent apps", text(ViewIds.leftSwipeText))
        assertEquals("None", text(ViewIds.leftHoldText))
        val before = sent().size

        // Size and height snap to steps of 10 and thresholds to steps of 20, with halfway rounding
        // up: 27 goes to 30, 66 to 70 and 33 to 40.
        assertEquals(30, slide(ViewIds.seekBarSize, 27))
        assertEquals(70, slide(ViewIds.seekBarHeight, 66))
        assertEquals(40, slide(ViewIds.seekBarThresholdLeft, 33))
        assertEquals(30, prefs.getInt("SEN_LEFT", -1))
        assertEquals(70, prefs.getInt("SIZE_LEFT", -1))
        assertEquals(40, prefs.getInt("THRESHOLD_LEFT", -1))
        val bar = v<View>(ViewIds.gestureBar)
        assertEquals(View.VISIBLE, bar.visibility)
        // Each step of 10 adds one offset: a size of 30 adds 3 bar_size_offset, and a height of 70
        // adds 7 bar_height_offset.
        assertEquals(px(R.dimen.bar_size_standard) + 3 * px(R.dimen.bar_size_offset), bar.layoutParams.width)
        assertEquals(px(R.dimen.bar_height_standard) + 7 * px(R.dimen.bar_height_offset), bar.layoutParams.height)
        val line = v<View>(ViewIds.leftThresholdLine)
        assertEquals(View.VISIBLE, line.visibility)
        // A threshold of 40 sets the left margin to 0.75 of the screen width.
        assertEquals((ScreenUtil.getScreenWidth(activity) * 0.75).toInt(), (line.layoutParams as MarginLayoutParams).leftMargin)
        // The left page sends five broadcasts for three slides and the right page sends three;
        // this order pins down which bar sends what.
        assertEquals(listOf("left", "config", "left", "config", "config"), sent().drop(before))

        v<View>(ViewIds.leftHoldLayout).performClick()
        assertEquals("LEFT_HOLD", pickerGesture())
    }

    @Test
    fun rightPageSizesThresholdLabelsAndPicker() {
        // Action 100 with a stored name is an app, shown as Open plus the name.
        prefs.edit().putInt("RIGHT_HOLD", 100).putString("RIGHT_HOLD_NAME", "Maps").apply()
        openEdge(ViewIds.rightLayout, ViewIds.rightSwipeActionText)
        assertEquals("Right edge", text(R.id.mainToolbarTitle))
        assertEquals("Back", text(ViewIds.rightSwipeActionText))
        assertEquals("Open Maps", text(ViewIds.rightHoldActionText))
        val before = sent().size

        // 45 goes to 50 and 50 to 60, rounding up at halfway; 14 drops to 10.
        assertEquals(50, slide(ViewIds.rightSizeSeekBar, 45))
        assertEquals(10, slide(ViewIds.rightHeightSeekBar, 14))
        assertEquals(60, slide(ViewIds.rightThresholdSeekBar, 50))
        assertEquals(50, prefs.getInt("SEN_RIGHT", -1))
        assertEquals(10, prefs.getInt("SIZE_RIGHT", -1))
        assertEquals(60, prefs.getInt("THRESHOLD_RIGHT", -1))
        val bar = v<View>(ViewIds.rightBarPreview)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(px(R.dimen.bar_size_standard) + 5 * px(R.dimen.bar_size_offset), bar.layoutParams.width)
        assertEquals(px(R.dimen.bar_height_standard) + px(R.dimen.bar_height_offset), bar.layoutParams.height)
        val line = v<View>(ViewIds.rightThresholdView)
        assertEquals(View.VISIBLE, line.visibility)
        // The right line is measured from the right edge: a threshold of 60 gives a margin of
        // 0.875 of the width.
        assertEquals((ScreenUtil.getScreenWidth(activity) * 0.875).toInt(), (line.layoutParams as MarginLayoutParams).rightMargin)
        assertEquals(listOf("right", "right", "config"), sent().drop(before))

        v<View>(ViewIds.rightSwipeLayout).performClick()
        assertEquals("RIGHT_SWIPE", pickerGesture())
    }

    @Test
    fun bottomPageSizeThresholdLabelsAndPicker() {
        openEdge(ViewIds.bottomLayout, ViewIds.bottomCenterHoldText)
        assertEquals("Bottom edge", text(R.id.mainToolbarTitle))
        val before = sent().size

        assertEquals(20, slide(ViewIds.seekBarSize, 16))
        assertEquals(100, slide(ViewIds.seekBarThresholdBottom, 95))
        assertEquals(20, prefs.getInt("SEN_BOTTOM", -1))
        assertEquals(100, prefs.getInt("THRESHOLD_BOTTOM", -1))
        val bar = v<View>(ViewIds.gestureBar)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(px(R.dimen.bar_size_standard) + 2 * px(R.dimen.bar_size_offset), bar.layoutParams.height)
        val line = v<View>(ViewIds.bottomThresholdLine)
        assertEquals(View.VISIBLE, line.visibility)
        // A threshold of 100 gives a bottom margin of 100/180 + 0.3, about 0.856, of the screen
        // height.
        assertEquals((ScreenUtil.getScreenHeight(activity) * (100 / 180f + 0.3)).toInt(), (line.layoutParams as MarginLayoutParams).bottomMargin)
        assertEquals(listOf("bottom", "config"), sent().drop(before))

        v<View>(ViewIds.bottomCenterHoldLayout).performClick()
        assertEquals("BOTTOM_CENTER_HOLD", pickerGesture())
    }

    @Test
    fun seekBarSnapsToNearestStepAndReactsOnlyToNewUserSteps() {
        openEdge(ViewIds.leftLayout, ViewIds.leftSwipeText)
        val before = sent().size
        // 29 goes to 20 and 30 to 40. 45 lands on 40 again, so the three slides produce only two
        // config broadcasts.
        assertEquals(20, slide(ViewIds.seekBarThresholdLeft, 29))
        assertEquals(40, slide(ViewIds.seekBarThresholdLeft, 30))
        assertEquals(40, slide(ViewIds.seekBarThresholdLeft, 45))
        assertEquals(listOf("config", "config"), sent().drop(before))

        // Setting progress in code is not a user step, so the stored threshold stays 40.
        v<SeekBar>(ViewIds.seekBarThresholdLeft).progress = 80
        assertEquals(40, prefs.getInt("THRESHOLD_LEFT", -1))
        // 5 rounds up to 10 and 4 down to 0, and 0 is stored as is.
        assertEquals(10, slide(ViewIds.seekBarSize, 5))
        assertEquals(0, slide(ViewIds.seekBarSize, 4))
        assertEquals(0, prefs.getInt("SEN_LEFT", -1))
    }

    @Test
    fun labelsShowStoredActionOrOpenWithStoredAppName() {
        // BOTTOM_LEFT_HOLD is 15, not 100, so its stored name is ignored and the label shows
        // action 15. BOTTOM_RIGHT_SWIPE is unset and falls back to Back.
        prefs.edit()
            .putInt("BOTTOM_LEFT_SWIPE", 100).putString("BOTTOM_LEFT_SWIPE_NAME", "Maps")
            .putInt("BOTTOM_LEFT_HOLD", 15).putString("BOTTOM_LEFT_HOLD_NAME", "Unused")
            .putInt("BOTTOM_CENTER_SWIPE", 100).putString("BOTTOM_CENTER_SWIPE_NAME", "Camera")
            .putInt("BOTTOM_CENTER_HOLD", 100).putString("BOTTOM_CENTER_HOLD_NAME", "Clock")
            .putInt("BOTTOM_RIGHT_HOLD", 100).putString("BOTTOM_RIGHT_HOLD_NAME", "Notes")
            .apply()
        openEdge(ViewIds.bottomLayout, ViewIds.bottomCenterHoldText)
        assertEquals("Open Maps", text(ViewIds.bottomLeftSwipeText))
        assertEquals("Split screen", text(ViewIds.bottomLeftHoldText))
        assertEquals("Open Camera", text(ViewIds.bottomCenterSwipeText))
        assertEquals("Open Clock", text(ViewIds.bottomCenterHoldText))
        assertEquals("Back", text(ViewIds.bottomRightSwipeText))
        assertEquals("Open Notes", text(ViewIds.bottomRightHoldText))
    }
}
