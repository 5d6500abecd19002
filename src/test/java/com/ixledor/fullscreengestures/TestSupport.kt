package com.ixledor.fullscreengestures

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixledor.fullscreengestures.util.ScreenUtil
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

/**
 * Starts MainActivity as the launcher does. Frames are held until the clock moves, since the
 * welcome screen's edge animations repeat without end.
 */
fun launchMain(): MainActivity {
    ShadowChoreographer.setPaused(true)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Starts MainActivity past the first launch and waits until home's content shows. */
fun startHome(): ActivityController<MainActivity> {
    ScreenUtil.isFirstLaunch = false
    ShadowChoreographer.setPaused(true)
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    idleUntil { controller.get().findViewById<View>(R.id.contentFrame).visibility == View.VISIBLE }
    return controller
}

/** Runs the main looper, with short real sleeps for work on Rx threads, until done() holds. */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** Texts of the shown TextViews under view, in layout order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
