/*
 * Robolectric tests drive FSGService as the system would: connect() creates the service with
 * overlay permission set and then invokes onServiceConnected, after which the views recorded by
 * the shadow window manager are the gesture bars. Each test stores settings through ScreenUtil,
 * then connects or broadcasts a change, which the service handles once the main looper idles.
 * Gestures are synthetic MotionEvents on a bar or direct reportGesture calls. Results are read
 * from shadows: global actions, the last vibration, started activities and pixels of a drawn
 * frame.
 */
package com.ixledor.fullscreengestures.service

import android.accessibilityservice.AccessibilityService.*
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.view.accessibility.AccessibilityEvent
import com.ixledor.fullscreengestures.MainActivity
import com.ixledor.fullscreengestures.cusview.BgBottomView
import com.ixledor.fullscreengestures.cusview.BgLeftView
import com.ixledor.fullscreengestures.cusview.BgRightView
import com.ixledor.fullscreengestures.util.ScreenUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

/** Screen 320 x 470 px at density 1: swipes need 54 px, side holds 160 px, bottom holds 193 px. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GestureServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: FSGService

    /**
     * The overlay flag sets what canDrawOverlays answers. onServiceConnected is normally called by
     * the system after binding, so it is reached by reflection.
     */
    private fun connect(overlay: Boolean = true) {
        ShadowSettings.setCanDrawOverlays(overlay)
        service = Robolectric.buildService(FSGService::class.java).create().get()
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")
    }

    /**
     * These are the views added through the service's WindowManager. Removing a window shrinks the
     * list, as the RIGHT_ENABLE steps show.
     */
    private fun bars(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java)).views

    private inline fun <reified T : View> bar(): T = bars().filterIsInstance<T>().single()

    private fun params(view: View) = view.layoutParams as LayoutParams

    /**
     * Idling the main looper delivers the broadcast to the service's receiver before the next
     * assertion.
     */
    private fun broadcast(name: String) {
        ScreenUtil.sendBroadcastAction(app, "com.ixledor.fullscreengestures.$name")
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /**
     * A single MOVE jumps straight to the end point, so distance alone decides between swipe and
     * hold. For example, 465 to 200 on the bottom bar is 265 px, past the 193 px hold, while 465
     * to 400 is 65 px, a swipe.
     */
    private fun swipe(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0)
        touch(view, MotionEvent.ACTION_MOVE, x1, y1)
        touch(view, MotionEvent.ACTION_UP, x1, y1)
        frame(view)
    }

    private fun frame(view: View) = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    /**
     * Global action ids in the order they were performed; the list is mutable, so a test can clear
     * it.
     */
    private fun performed() = shadowOf(service).globalActionsPerformed

    private fun vibrated() = shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds

    /**
     * Registers an activity answering ACTION_MAIN with the given categories, so package manager
     * queries find it.
     */
    private fun addApp(pkg: String, vararg categories: String): ComponentName {
        val component = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        val filter = IntentFilter(Intent.ACTION_MAIN).apply { categories.forEach { addCategory(it) } }
        shadowOf(app.packageManager).addIntentFilterForActivity(component, filter)
        return component
    }

    @Test
    fun connectedServiceShowsSizedBarsThatBroadcastsAndSwipesReshape() {
        // Both values are stored before connecting, so the first layout gives bottom height 18 and
        // right height 176, beside the left bar's 12 x 192.
        ScreenUtil.setSensitivityBottom(app, 30)
        ScreenUtil.setSizeRight(app, 20)
        connect()
        assertEquals(listOf(12 to 192, 12 to 176, LayoutParams.MATCH_PARENT to 18),
            listOf(bar<BgLeftView>(), bar<BgRightView>(), bar<BgBottomView>()).map { params(it).width to params(it).height })
        assertEquals(80, params(bar<BgLeftView>()).y)

        ScreenUtil.setSensitivityLeft(app, 25)
        ScreenUtil.setSizeLeft(app, 50)
        broadcast("left")
        assertEquals(16 to 200, params(bar<BgLeftView>()).let { it.width to it.height })

        ScreenUtil.saveBoolean(app, "RIGHT_ENABLE", false)
        broadcast("right")
        assertEquals(2, bars().size)
        ScreenUtil.saveBoolean(app, "RIGHT_ENABLE", true)
        broadcast("right")
        assertEquals(3, bars().size)

        // True for each bar whose window carries FLAG_ALT_FOCUSABLE_IM, which is expected only
        // after PAUSE_KEYBOARD is stored and the keyboard broadcast is handled.
        val behindKeyboard = { bars().map { params(it).flags and LayoutParams.FLAG_ALT_FOCUSABLE_IM != 0 } }
        assertEquals(listOf(false, false, false), behindKeyboard())
        ScreenUtil.saveBoolean(app, "PAUSE_KEYBOARD", true)
        broadcast("keyboard")
        assertEquals(listOf(true, true, true), behindKeyboard())

        // While a gesture is in progress the bottom window grows to full height; after UP and a
        // drawn frame it is 18 px again.
        val bottom = bar<BgBottomView>()
        touch(bottom, MotionEvent.ACTION_DOWN, 160f, 465f)
        touch(bottom, MotionEvent.ACTION_MOVE, 160f, 400f)
        assertEquals(LayoutParams.MATCH_PARENT, params(bottom).height)
        touch(bottom, MotionEvent.ACTION_UP, 160f, 400f)
        frame(bottom)
        assertEquals(18, params(bottom).height)
    }

    @Test
    fun swipeOnBarRunsStoredActionWithVibrationAndDrawsCurveWithIcon() {
        ScreenUtil.saveInt(app, "RIGHT_SWIPE", 8)
        ScreenUtil.saveInt(app, "VIBRATION", 45)
        connect()
        val right = bar<BgRightView>()
        // The frame is taken mid-gesture, after MOVE and before UP: it needs black at x 290 and at
        // least one white pixel among x 302 to 319 on row 300.
        touch(right, MotionEvent.ACTION_DOWN, 318f, 300f)
        touch(right, MotionEvent.ACTION_MOVE, 220f, 300f)
        val picture = frame(right)
        assertEquals(Color.BLACK, picture.getPixel(290, 300))
        assertTrue((302..319).any { x -> picture.getPixel(x, 300) == Color.WHITE })
        touch(right, MotionEvent.ACTION_UP, 220f, 300f)

        // The 98 px move passes the 54 px swipe threshold but not the 160 px side hold, so the
        // stored swipe action runs.
        assertEquals(listOf(GLOBAL_ACTION_NOTIFICATIONS), performed())
        assertEquals(45L, vibrated())
    }

    @Test
    fun windowStateEventsKeepLastTwoAppsForPreviousApp() {
        ScreenUtil.saveInt(app, "LEFT_SWIPE", 4)
        val first = addApp("com.example.first", Intent.CATEGORY_LAUNCHER)
        val second = addApp("com.example.second", Intent.CATEGORY_LAUNCHER)
        val launcher = addApp("com.example.launcher", Intent.CATEGORY_HOME, Intent.CATEGORY_DEFAULT)
        val systemUi = addApp("com.android.systemui")
        connect()
        // Connecting also starts MainActivity on first launch, which would otherwise be the next
        // started activity read below.
        shadowOf(app).clearNextStartedActivities()
        fun show(component: ComponentName) = service.onAccessibilityEvent(
            AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply {
                packageName = component.packageName
                className = component.className
            })

        // Only first and second should be remembered: the launcher answers HOME, while systemui
        // and the event whose class is a framework widget are passed over. The previous app is
        // therefore first.
        listOf(first, launcher, systemUi, second, ComponentName("com.example.other", "android.widget.FrameLayout")).forEach { show(it) }
        swipe(bar<BgLeftView>(), 2f, 300f, 100f, 300f)
        assertEquals("com.example.first", shadowOf(app).nextStartedActivity.component?.packageName)

        // Opening first makes it the latest app, so the next swipe returns to second even though
        // the launcher was shown in between.
        show(launcher)
        swipe(bar<BgLeftView>(), 2f, 300f, 100f, 300f)
        assertEquals("com.example.second", shadowOf(app).nextStartedActivity.component?.packageName)
    }

    @Test
    fun firstCreatedServiceOpensMainActivityOnce() {
        connect()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertFalse(ScreenUtil.isFirstLaunch)

        connect()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun bottomThirdsPickTheirGestureAndHoldWinsOnceFarEnoughWithAnAction() {
        connect()
        val bottom = bar<BgBottomView>()
        // Each third gets a 265 px move, past the bottom hold, yet with no hold actions stored the
        // swipe actions run: recents, home, back.
        listOf(50f, 160f, 270f).forEach { swipe(bottom, it, 465f, it, 200f) }
        assertEquals(listOf(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_HOME, GLOBAL_ACTION_BACK), performed())

        ScreenUtil.saveInt(app, "BOTTOM_LEFT_HOLD", 9)
        ScreenUtil.saveInt(app, "BOTTOM_CENTER_HOLD", 12)
        ScreenUtil.saveInt(app, "BOTTOM_RIGHT_HOLD", 15)
        ScreenUtil.saveInt(app, "LEFT_HOLD", 5)
        ScreenUtil.saveInt(app, "RIGHT_HOLD", 13)
        broadcast("config")
        performed().clear()
        // In order, the expected actions are: the three bottom holds; a 65 px center move that
        // stays a swipe (home); a 198 px left hold (power dialog); a 98 px left swipe (default
        // recents); and a 198 px right hold (screenshot).
        listOf(50f, 160f, 270f).forEach { swipe(bottom, it, 465f, it, 200f) }
        swipe(bottom, 160f, 465f, 160f, 400f)
        swipe(bar<BgLeftView>(), 2f, 300f, 200f, 300f)
        swipe(bar<BgLeftView>(), 2f, 300f, 100f, 300f)
        swipe(bar<BgRightView>(), 318f, 300f, 120f, 300f)
        assertEquals(listOf(GLOBAL_ACTION_QUICK_SETTINGS, GLOBAL_ACTION_LOCK_SCREEN, GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN,
            GLOBAL_ACTION_HOME, GLOBAL_ACTION_POWER_DIALOG, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_TAKE_SCREENSHOT), performed())
    }

    @Test
    fun unsetGesturesRunTheirDefaultActionsAndHoldsNothing() {
        connect()
        // Holds default to nothing, so the five expected actions belong to the five swipe keys in
        // turn.
        listOf("LEFT_SWIPE", "LEFT_HOLD", "RIGHT_SWIPE", "RIGHT_HOLD", "BOTTOM_LEFT_SWIPE", "BOTTOM_LEFT_HOLD",
            "BOTTOM_CENTER_SWIPE", "BOTTOM_CENTER_HOLD", "BOTTOM_RIGHT_SWIPE", "BOTTOM_RIGHT_HOLD").forEach { service.reportGesture(it) }
        assertEquals(listOf(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_BACK, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_HOME, GLOBAL_ACTION_BACK), performed())
    }

    @Test
    fun storedActionsRunSystemActionsIntentsOrTheStoredApp() {
        addApp("com.example.mail", Intent.CATEGORY_LAUNCHER)
        connect()
        shadowOf(app).clearNextStartedActivities()
        // Vibration is 0 during this loop, so the later 0 ms reading shows that the action-0
        // gesture did not vibrate for the 20 ms set before it.
        ScreenUtil.saveInt(app, "VIBRATION", 0)
        (1..15).forEach {
            ScreenUtil.saveInt(app, "LEFT_SWIPE", it)
            service.reportGesture("LEFT_SWIPE")
        }
        assertEquals(listOf(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_POWER_DIALOG,
            GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_QUICK_SETTINGS, GLOBAL_ACTION_LOCK_SCREEN,
            GLOBAL_ACTION_TAKE_SCREENSHOT, GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN), performed())
        assertEquals(Intent.ACTION_ASSIST, shadowOf(app).nextStartedActivity.action)
        assertEquals(Intent.ACTION_VOICE_COMMAND, shadowOf(app).nextStartedActivity.action)

        ScreenUtil.saveInt(app, "VIBRATION", 20)
        ScreenUtil.saveInt(app, "LEFT_SWIPE", 0)
        service.reportGesture("LEFT_SWIPE")
        assertEquals(0L, vibrated())

        // Action 100 launches the package stored under LEFT_SWIPE_APP and vibrates for the stored
        // 20 ms.
        ScreenUtil.saveInt(app, "LEFT_SWIPE", 100)
        ScreenUtil.saveString(app, "LEFT_SWIPE_APP", "com.example.mail")
        service.reportGesture("LEFT_SWIPE")
        assertEquals("com.example.mail", shadowOf(app).nextStartedActivity.component?.packageName)
        assertEquals(20L, vibrated())
    }

    @Test
    fun barDrawsTheStoredAppsIconDuringTheGesture() {
        addApp("com.example.red", Intent.CATEGORY_LAUNCHER)
        // The red ColorDrawable serves as the app icon, so a red pixel at x 30, y 300 shows the
        // icon drawn mid-gesture.
        shadowOf(app.packageManager).setApplicationIcon("com.example.red", ColorDrawable(Color.RED))
        ScreenUtil.saveInt(app, "LEFT_SWIPE", 100)
        ScreenUtil.saveString(app, "LEFT_SWIPE_APP", "com.example.red")
        connect()
        val left = bar<BgLeftView>()
        touch(left, MotionEvent.ACTION_DOWN, 2f, 300f)
        touch(left, MotionEvent.ACTION_MOVE, 100f, 300f)
        assertEquals(Color.RED, frame(left).getPixel(30, 300))
    }

    @Test
    fun disabledBarsAndBarsWithoutOverlayPermissionAreNotAdded() {
        ScreenUtil.saveBoolean(app, "LEFT_ENABLE", false)
        ScreenUtil.saveBoolean(app, "BOTTOM_ENABLE", false)
        connect()
        assertEquals(listOf(BgRightView::class.java), bars().map { it.javaClass })
        service.onDestroy()

        ScreenUtil.saveBoolean(app, "LEFT_ENABLE", true)
        // Without overlay permission, neither connecting nor the left and keyboard broadcasts adds
        // a bar, even with the left bar enabled again.
        connect(overlay = false)
        broadcast("left")
        broadcast("keyboard")
        assertTrue(bars().isEmpty())
    }
}
