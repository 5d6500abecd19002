/*
 * Runs as an accessibility service that keeps up to three translucent overlay strips at the left,
 * right and bottom screen edges and turns gestures on them into system actions. onCreate loads
 * settings, inflates the three views and registers a broadcast receiver; onServiceConnected then
 * attaches each bar whose *_ENABLE preference is on. During a swipe the views call back through
 * SwipeListener: onSwipeBegin grows the touched window to full screen, the getters supply values
 * cached by loadSettings, reportGesture runs the chosen action, and onSwipeEnd shrinks the window
 * back. Window-state events record the last two foreground apps for the switch-to-previous-app
 * action.
 */
package com.ixledor.fullscreengestures.service

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.view.accessibility.AccessibilityEvent

import androidx.core.content.ContextCompat

import com.ixledor.fullscreengestures.MainActivity
import com.ixledor.fullscreengestures.R
import com.ixledor.fullscreengestures.cusview.BgBottomView
import com.ixledor.fullscreengestures.cusview.BgLeftView
import com.ixledor.fullscreengestures.cusview.BgRightView
import com.ixledor.fullscreengestures.cusview.SwipeListener
import com.ixledor.fullscreengestures.util.GestureDispatcher
import com.ixledor.fullscreengestures.util.ScreenUtil

class FSGService : AccessibilityService(), SwipeListener {
    private var leftParams: LayoutParams? = null

    private var rightParams: LayoutParams? = null

    /**
     * True while rightView is attached to windowManager; set by showRightBar, cleared by
     * hideRightBar, and checked before any updateViewLayout or removeView on that view.
     */
    private var rightShown = false

    /**
     * Same attach flag for bottomView.
     */
    private var bottomShown = false

    private lateinit var windowManager: WindowManager

    /**
     * Guards registerReceiver and unregisterReceiver so the receiver is registered at most once
     * and only unregistered while registered.
     */
    private var receiverRegistered = false

    /**
     * Same attach flag for leftView.
     */
    private var leftShown = false

    private var bottomParams: LayoutParams? = null

    /**
     * This field and the float fields below are filled by loadSettings, so the SwipeListener
     * getters return cached values without reading preferences.
     */
    private var bgColor = 0

    private var peakHeight = 0f

    private var bottomThreshold = 0f

    private var leftThreshold = 0f

    private var rightThreshold = 0f

    private var iconPadding = 0f

    private var bottomWidth = 0f
    private lateinit var rightView: BgRightView
    private lateinit var leftView: BgLeftView
    private lateinit var bottomView: BgBottomView

    /**
     * Last two distinct foreground packages and their classes, kept by onAccessibilityEvent;
     * prevPackage and prevClassName hold the entry that lastPackage displaced.
     */
    private var lastPackage = ""

    private var lastClassName = ""

    private var prevPackage = ""

    private var prevClassName = ""

    /**
     * Package of the most recent window-state event, set even for the launcher and system UI,
     * unlike lastPackage.
     */
    private var currentPackage = ""

    /**
     * Each edge action re-reads its enable flag, then either recomputes that bar's params and
     * shows it or removes it. The keyboard action recomputes all three and re-shows the enabled
     * ones; config does nothing itself and only falls through to loadSettings. Unknown actions
     * return early.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context != null && intent != null && intent.action != null) {
                when (intent.action.toString()) {
                    "com.ixledor.fullscreengestures.left" -> {
                        if (ScreenUtil.getBoolean(context, "LEFT_ENABLE", true)) {
                            updateLeftParams()
                            showLeftBar()
                        } else {
                            hideLeftBar()
                        }
                    }
                    "com.ixledor.fullscreengestures.bottom" -> {
                        if (ScreenUtil.getBoolean(context, "BOTTOM_ENABLE", true)) {
                            updateBottomParams()
                            showBottomBar()
                        } else {
                            hideBottomBar()
                        }
                    }
                    "com.ixledor.fullscreengestures.right" -> {
                        if (ScreenUtil.getBoolean(context, "RIGHT_ENABLE", true)) {
                            updateRightParams()
                            showRightBar()
                        } else {
                            hideRightBar()
                        }
                    }

                    "com.ixledor.fullscreengestures.keyboard" -> {
                        updateBottomParams()
                        updateLeftParams()
                        updateRightParams()
                        if (ScreenUtil.getBoolean(context, "BOTTOM_ENABLE", true)) {
                            showBottomBar()
                        }
                        if (ScreenUtil.getBoolean(context, "LEFT_ENABLE", true)) {
                            showLeftBar()
                        }
                        if (ScreenUtil.getBoolean(context, "RIGHT_ENABLE", true)) {
                            showRightBar()
                        }
                        // Returning here skips loadSettings, so this broadcast changes only window
                        // flags and sizes.
                        return
                    }
                    "com.ixledor.fullscreengestures.config" -> {
                    }
                    else -> return
                }
                // Reached for the three edge actions and config, so thresholds, colour and icons
                // are refreshed after any of them.
                loadSettings()
            }
        }
    }

    /**
     * Recomputes leftParams flags and size without touching the window; callers must follow with
     * addView or updateViewLayout for the change to show. Width grows in whole steps per ten
     * sensitivity points because the division is integer: sensitivity 25 gives 25 / 10 = 2, so
     * width = bar_size_standard + 2 × bar_size_offset. Height follows the same rule with the size
     * preference. Nothing changes while leftParams is null.
     */
    private fun updateLeftParams() {
        // FLAG_NOT_FOCUSABLE keeps the bar from taking key focus; with PAUSE_KEYBOARD on,
        // FLAG_ALT_FOCUSABLE_IM is added, which changes how the window is layered against the
        // input method.
        if (ScreenUtil.getBoolean(this, "PAUSE_KEYBOARD", false)) {
            leftParams?.flags = LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_LAYOUT_IN_SCREEN or LayoutParams.FLAG_ALT_FOCUSABLE_IM
        } else {
            leftParams?.flags = LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_LAYOUT_IN_SCREEN
        }
        leftParams?.width = resources.getDimensionPixelSize(R.dimen.bar_size_standard) + ScreenUtil.getSensitivityLeft(this) / 10 * resources.getDimensionPixelSize(R.dimen.bar_size_offset)
        leftParams?.height = resources.getDimensionPixelSize(R.dimen.bar_height_standard) + ScreenUtil.getSizeLeft(this) / 10 * resources.getDimensionPixelSize(R.dimen.bar_height_offset)
    }

    /**
     * Mirror of updateLeftParams using the right-side sensitivity and size preferences.
     */
    private fun updateRightParams() {
        if (ScreenUtil.getBoolean(this, "PAUSE_KEYBOARD", false)) {
            rightParams?.flags = LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_LAYOUT_IN_SCREEN or LayoutParams.FLAG_ALT_FOCUSABLE_IM
        } else {
            rightParams?.flags = LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_LAYOUT_IN_SCREEN
        }
        rightParams?.width = resources.getDimensionPixelSize(R.dimen.bar_size_standard) + ScreenUtil.getSensitivityRight(this) / 10 * resources.getDimensionPixelSize(R.dimen.bar_size_offset)
        rightParams?.height = resources.getDimensionPixelSize(R.dimen.bar_height_standard) + ScreenUtil.getSizeRight(this) / 10 * resources.getDimensionPixelSize(R.dimen.bar_height_offset)
    }

    /**
     * Stretches the bottom window to fill the screen for the length of a swipe so the view can
     * draw beyond the thin strip. Runs only while attached, because updateViewLayout on a view not
     * in the window manager throws IllegalArgumentException. refreshBottom restores the strip size
     * afterwards.
     */
    private fun fullscreenBottom() {
        if (bottomShown) {
            bottomParams?.width = LayoutParams.MATCH_PARENT
                bottomParams?.height = LayoutParams.MATCH_PARENT
            windowManager.updateViewLayout(bottomView, bottomParams)
        }
    }

    /**
     * Same as fullscreenBottom for the right bar.
     */
    private fun fullscreenRight() {
        if (rightShown) {
            rightParams?.width = LayoutParams.MATCH_PARENT
            rightParams?.height = LayoutParams.MATCH_PARENT
            windowManager.updateViewLayout(rightView, rightParams)
        }
    }

    /**
     * Same as fullscreenBottom for the left bar.
     */
    private fun fullscreenLeft() {
        if (leftShown) {
            leftParams?.width = LayoutParams.MATCH_PARENT
            leftParams?.height = LayoutParams.MATCH_PARENT
            windowManager.updateViewLayout(leftView, leftParams)
        }
    }

    /**
     * Undoes fullscreenBottom by recomputing the normal strip size from preferences and applying
     * it; skipped while hidden, so a later showBottomBar does the add instead.
     */
    private fun refreshBottom() {
        if (bottomShown) {
            updateBottomParams()
            windowManager.updateViewLayout(bottomView, bottomParams)
        }
    }

    private fun refreshRight() {
        if (rightShown) {
            updateRightParams()
            windowManager.updateViewLayout(rightView, rightParams)
        }
    }

    private fun refreshLeft() {
        if (leftShown) {
            updateLeftParams()
            windowManager.updateViewLayout(leftView, leftParams)
        }
    }

    /**
     * Must run before any show, hide or fullscreen call, since those use the lateinit views and
     * windowManager. Each bar gets its own LayoutParams with an overlay window type, translucent
     * format and edge gravity; the side bars are lifted by bar_size_margin through y, which with
     * BOTTOM gravity counts up from the bottom edge. Views are created here but not attached.
     */
    private fun initViews() {
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        leftView = LayoutInflater.from(this).inflate(R.layout.bar_left, null) as BgLeftView
        leftView.setListener(this)
        // TYPE_PHONE can no longer be used for app overlays from Android O on, so newer versions
        // use TYPE_APPLICATION_OVERLAY.
        leftParams = LayoutParams(if (ScreenUtil.isAndroidOreoOrLater) LayoutParams.TYPE_APPLICATION_OVERLAY else LayoutParams.TYPE_PHONE)
        leftParams?.format = PixelFormat.TRANSLUCENT
        updateLeftParams()
        leftParams?.y = resources.getDimensionPixelSize(R.dimen.bar_size_margin)
        leftParams?.gravity = Gravity.START or Gravity.BOTTOM

        rightView = LayoutInflater.from(this).inflate(R.layout.bar_right, null) as BgRightView
        rightView.setListener(this)
        rightParams = LayoutParams(if (ScreenUtil.isAndroidOreoOrLater) LayoutParams.TYPE_APPLICATION_OVERLAY else LayoutParams.TYPE_PHONE)
        rightParams?.format = PixelFormat.TRANSLUCENT
        updateRightParams()
        rightParams?.y = resources.getDimensionPixelSize(R.dimen.bar_size_margin)
        rightParams?.gravity = Gravity.END or Gravity.BOTTOM

        bottomView = LayoutInflater.from(this).inflate(R.layout.bar_bottom, null) as BgBottomView
        bottomView.init(this)
        bottomParams = LayoutParams(if (ScreenUtil.isAndroidOreoOrLater) LayoutParams.TYPE_APPLICATION_OVERLAY else LayoutParams.TYPE_PHONE)
        bottomParams?.format = PixelFormat.TRANSLUCENT
        updateBottomParams()
        bottomParams?.gravity = Gravity.CENTER or Gravity.BOTTOM
    }

    /**
     * The bottom bar always spans the full width; only its height follows sensitivity, e.g.
     * sensitivity 20 adds 2 × bar_size_offset to bar_size_standard.
     */
    private fun updateBottomParams() {
        if (ScreenUtil.getBoolean(this, "PAUSE_KEYBOARD", false)) {
            bottomParams?.flags = LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_LAYOUT_IN_SCREEN or LayoutParams.FLAG_ALT_FOCUSABLE_IM
        } else {
            bottomParams?.flags = LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_LAYOUT_IN_SCREEN
        }
        bottomParams?.width = LayoutParams.MATCH_PARENT
        bottomParams?.height = resources.getDimensionPixelSize(R.dimen.bar_size_standard) + ScreenUtil.getSensitivityBottom(this) / 10 * resources.getDimensionPixelSize(R.dimen.bar_size_offset)
    }

    /**
     * Preference keys for the ten gesture slots; each key also selects an icon through
     * ScreenUtil.getActionIcon.
     */
    private val actionNames: List<String> = listOf(
        "LEFT_SWIPE",
        "LEFT_HOLD",
        "RIGHT_SWIPE",
        "RIGHT_HOLD",
        "BOTTOM_LEFT_SWIPE",
        "BOTTOM_LEFT_HOLD",
        "BOTTOM_RIGHT_SWIPE",
        "BOTTOM_RIGHT_HOLD",
        "BOTTOM_CENTER_SWIPE",
        "BOTTOM_CENTER_HOLD"
    )

    // Default action value for each entry of actionNames
    private val actionDefaults: List<Int> = listOf(3, 0, 1, 0, 3, 0, 1, 0, 2, 0)

    /**
     * Filled in step with actionNames, one entry per key; empty until the first loadSettings.
     */
    private val actionBitmaps = ArrayList<Bitmap>()

    private val actionValues = ArrayList<Int>()

    /**
     * Reads all tunables into fields. With defaults: bottomThreshold = 0.3 + 20/180 ≈ 0.411;
     * leftThreshold and rightThreshold = 0.5 + 0/160 = 0.5; peakHeight, iconPadding and
     * bottomWidth scale their dimens by 1 + 20/40 = 1.5. Float divisors keep fractions here,
     * unlike the integer steps in the update*Params methods.
     */
    private fun loadSettings() {
        bottomThreshold = 0.3F + ScreenUtil.getInt(this, "THRESHOLD_BOTTOM", 20) / 180.0F
        leftThreshold = 0.5F + ScreenUtil.getInt(this, "THRESHOLD_LEFT", 0) / 160.0F
        rightThreshold = 0.5F + ScreenUtil.getInt(this, "THRESHOLD_RIGHT", 0) / 160.0F
        peakHeight = resources.getDimension(R.dimen.display_peak_height) * (1.0F + ScreenUtil.getInt(this, "PEAK_HEIGHT", 20) / 40.0F)
        bgColor = ScreenUtil.getInt(this, "BG_COLOR", ContextCompat.getColor(this, R.color.black))

        // iconPadding reuses the PEAK_HEIGHT preference, so the icon offset scales together with
        // the peak.
        iconPadding = resources.getDimension(R.dimen.display_ic_padding) * (1.0F + ScreenUtil.getInt(this, "PEAK_HEIGHT", 20) / 40.0F)
        bottomWidth = resources.getDimension(R.dimen.display_bottom_width) * (1.0F + ScreenUtil.getInt(this, "BOTTOM_WIDTH", 20) / 40.0F)

        // actionBitmaps and actionValues are rebuilt in actionNames order, and getIcon and
        // countGestures index into them by that position. Reordering actionNames changes which
        // gesture each index means.
        actionBitmaps.clear()
        actionValues.clear()
        for (i in actionNames.indices) {
            actionBitmaps.add(ScreenUtil.getActionIcon(this, actionNames[i]))
            actionValues.add(ScreenUtil.getInt(this, actionNames[i], actionDefaults[i]))
        }
    }

    /**
     * Each getter returns a field cached by loadSettings: getSwipeThreshold gives peakHeight,
     * getHoldRatio rightThreshold, getMinSwipeDistance bottomThreshold, getCornerRadius
     * bottomWidth and getLongSwipeRatio leftThreshold.
     */
    override fun getSwipeThreshold(): Float {
        return peakHeight
    }

    /**
     * Returns the stored value for the slot at that actionNames position; an index outside 0..9
     * throws IndexOutOfBoundsException.
     */
    override fun countGestures(action: Int): Int {
        return actionValues[action]
    }

    override fun getColor(): Int {
        return bgColor
    }

    /**
     * The gesture string is used directly as a preference key by executeAction.
     */
    override fun reportGesture(gesture: String) {
        executeAction(gesture)
    }

    /**
     * swipeType 0 is the left bar and 1 the right; any other value, not just 2, is treated as the
     * bottom bar. Restores the strip size that onSwipeBegin expanded.
     */
    override fun onSwipeEnd(swipeType: Int) {
        when (swipeType) {
            0 -> refreshLeft()
            1 -> refreshRight()
            else -> refreshBottom()
        }
    }

    /**
     * Expands the matching window when a swipe starts, using the same 0, 1, other mapping as
     * onSwipeEnd.
     */
    override fun onSwipeBegin(swipeType: Int) {
        when (swipeType) {
            0 -> fullscreenLeft()
            1 -> fullscreenRight()
            else -> fullscreenBottom()
        }
    }

    override fun getHoldRatio(): Float {
        return rightThreshold
    }

    override fun getMinSwipeDistance(): Float {
        return bottomThreshold
    }

    override fun getCornerRadius(): Float {
        return bottomWidth
    }

    override fun getLongSwipeRatio(): Float {
        return leftThreshold
    }

    /**
     * Keeps a two-entry history of foreground apps for action 4. Components for which
     * isActivityEnabled is false are ignored, and events from lastPackage itself, the default
     * launcher or com.android.systemui leave the history unchanged. Example: opening app A then
     * app B gives prevPackage = A, lastPackage = B; a later visit to the launcher keeps both but
     * sets currentPackage to the launcher.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event != null && event.packageName != null && event.className != null) {
            currentPackage = event.packageName.toString()
            val className = event.className.toString()
            val component = ComponentName(currentPackage, className)
            if (ScreenUtil.isActivityEnabled(this, component)) {
                if (lastPackage == currentPackage) {
                    return
                }
                if (ScreenUtil.isDefaultLauncher(this, currentPackage) || currentPackage == "com.android.systemui") {
                    return
                }
                prevPackage = lastPackage
                prevClassName = lastClassName
                lastPackage = currentPackage
                lastClassName = className
            }
        }
    }

    override fun getIconOffset(): Float {
        return iconPadding
    }

    override fun onInterrupt() {

    }

    /**
     * Index follows actionNames order; an index out of range throws.
     */
    override fun getIcon(index: Int): Bitmap {
        return actionBitmaps[index]
    }

    /**
     * loadSettings runs before initViews so cached values exist before any view can query them;
     * the bars are attached in onServiceConnected, not here.
     */
    override fun onCreate() {
        super.onCreate()
        loadSettings()
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        initViews()

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.ixledor.fullscreengestures.left")
        intentFilter.addAction("com.ixledor.fullscreengestures.bottom")
        intentFilter.addAction("com.ixledor.fullscreengestures.right")
        intentFilter.addAction("com.ixledor.fullscreengestures.keyboard")
        intentFilter.addAction("com.ixledor.fullscreengestures.config")
        if (!receiverRegistered) {
            registerReceiver(receiver, intentFilter)
            receiverRegistered = true
        }
        // isFirstLaunch = false runs right after this check, so MainActivity is started at most
        // once this way. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
        // context.
        if (ScreenUtil.isFirstLaunch) {
            val launchIntent = Intent(this, MainActivity::class.java)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(launchIntent)
        }
        ScreenUtil.isFirstLaunch = false
    }


    /**
     * Removes every attached overlay before the receiver goes, so no window stays on screen after
     * the service ends; each hide does nothing for a bar that was not shown.
     */
    override fun onDestroy() {
        hideBottomBar()
        hideLeftBar()
        hideRightBar()
        if (receiverRegistered) {
            unregisterReceiver(receiver)
        }
        receiverRegistered = false
        super.onDestroy()
    }

    /**
     * Replaces the service configuration at runtime so only window-state changes arrive, which is
     * what onAccessibilityEvent handles, then attaches each enabled bar.
     */
    override fun onServiceConnected() {
        val info = AccessibilityServiceInfo()
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC
        info.flags = AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS
        serviceInfo = info
        if (ScreenUtil.getBoolean(this, "BOTTOM_ENABLE", true)) {
            showBottomBar()
        }
        if (ScreenUtil.getBoolean(this, "LEFT_ENABLE", true)) {
            showLeftBar()
        }
        if (ScreenUtil.getBoolean(this, "RIGHT_ENABLE", true)) {
            showRightBar()
        }
    }

    /**
     * Without overlay permission nothing happens and bottomShown stays false. The first call adds
     * the view; later calls only reapply bottomParams, since adding an already attached view
     * throws.
     */
    fun showBottomBar() {
        if (ScreenUtil.canDrawOverlays(this) && bottomParams != null) {
            if (!bottomShown) {
                windowManager.addView(bottomView, bottomParams)
            } else {
                windowManager.updateViewLayout(bottomView, bottomParams)
            }
            bottomShown = true
        }
    }

    /**
     * Same add-or-update logic as showBottomBar for the left bar.
     */
    fun showLeftBar() {
        if (ScreenUtil.canDrawOverlays(this) && leftParams != null) {
            if (!leftShown) {
                windowManager.addView(leftView, leftParams)
            } else {
                windowManager.updateViewLayout(leftView, leftParams)
            }
            leftShown = true
        }
    }

    /**
     * Same add-or-update logic for the right bar.
     */
    fun showRightBar() {
        if (ScreenUtil.canDrawOverlays(this)) {
            if (!rightShown) {
                windowManager.addView(rightView, rightParams)
            } else {
                windowManager.updateViewLayout(rightView, rightParams)
            }
            rightShown = true
        }
    }

    /**
     * Looks up the value stored under the gesture key, falling back to
     * ScreenUtil.getDefaultAction; an empty key does nothing. Values mapped to GLOBAL_ACTION
     * constants reach a single performGlobalAction call at the end, while helper-based actions
     * return before it. Example: value 3 vibrates, becomes GLOBAL_ACTION_RECENTS and opens
     * recents.
     */
    fun executeAction(action: String) {
        if (action.isNotEmpty()) {
            var actionValue = ScreenUtil.getInt(this, action, ScreenUtil.getDefaultAction(action))
            // Vibration happens only for positive values. Value 0 returns silently. Negative
            // values skip vibration and fall to GestureDispatcher.launchSavedApp.
            if (actionValue > 0) {
                ScreenUtil.vibrate(this, ScreenUtil.getInt(this, "VIBRATION", 20))
            }
            // Values 1 to 15 map either to a performGlobalAction constant or to a helper that
            // returns early. Any other value is handed to GestureDispatcher.launchSavedApp with the original action
            // key.
            when (actionValue) {
                0 -> {
                    return
                }
                1 -> actionValue = GLOBAL_ACTION_BACK
                2 -> actionValue = GLOBAL_ACTION_HOME
                3 -> actionValue = GLOBAL_ACTION_RECENTS
                4 -> {
                    // Switch back to the previously used app
                    val packageName = if (ScreenUtil.isDefaultLauncher(this, currentPackage)) lastPackage else prevPackage
                    GestureDispatcher.launchPackage(this, packageName)
                    return
                }
                5 -> {
                    actionValue = GLOBAL_ACTION_POWER_DIALOG
                }
                6 -> {
                    GestureDispatcher.increaseVolume(this)
                    return
                }
                7 -> {
                    GestureDispatcher.decreaseVolume(this)
                    return
                }
                8 -> actionValue = GLOBAL_ACTION_NOTIFICATIONS
                9 -> actionValue = GLOBAL_ACTION_QUICK_SETTINGS
                10 -> {
                    GestureDispatcher.startVoiceCommand(this)
                    return
                }
                11 -> {
                    GestureDispatcher.startAssistant(this)
                    return
                }
                12 -> actionValue = GLOBAL_ACTION_LOCK_SCREEN
                13 -> actionValue = GLOBAL_ACTION_TAKE_SCREENSHOT
                14 -> {
                    GestureDispatcher.toggleFlashlight(this)
                    return
                }
                15 -> actionValue = GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN
                else -> {
                    GestureDispatcher.launchSavedApp(this, action)
                    return
                }
            }
            performGlobalAction(actionValue)
        }
    }

    /**
     * Removing only while attached avoids the IllegalArgumentException removeView throws for an
     * unattached view; clearing the flag lets a later show add the view again.
     */
    fun hideBottomBar() {
        if (bottomShown) {
            windowManager.removeView(bottomView)
            bottomShown = false
        }
    }

    /**
     * Same guarded removal for the left bar.
     */
    fun hideLeftBar() {
        if (leftShown) {
            windowManager.removeView(leftView)
            leftShown = false
        }
    }

    /**
     * Same guarded removal for the right bar.
     */
    fun hideRightBar() {
        if (rightShown) {
            windowManager.removeView(rightView)
            rightShown = false
        }
    }
}
