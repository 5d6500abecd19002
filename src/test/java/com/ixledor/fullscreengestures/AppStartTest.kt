/*
 * Robolectric tests of what MainActivity shows after launch. On first launch, the welcome page
 * appears with the action bar hidden and no loading view. On later launches, the home page sits
 * under a loading view that later gives way to the content and a titled action bar.
 */
package com.ixledor.fullscreengestures

import android.view.View
import android.widget.TextView
import com.ixledor.fullscreengestures.util.ScreenUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstLaunchShowsWelcomeWithoutActionBar() {
        val activity = launchMain()
        idleUntil { activity.findViewById<View>(R.id.contentFrame).visibility == View.VISIBLE }

        assertNotNull(activity.supportFragmentManager.findFragmentByTag("WELCOME_TAG_ROOT"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingView).visibility)
        assertFalse(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun laterLaunchShowsHomeUnderTitledActionBarAfterDelay() {
        // Set before launch so MainActivity picks the home page.
        ScreenUtil.isFirstLaunch = false
        val activity = launchMain()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("HOME_TAG_ROOT"))
        // Home is added at once, but the loading view covers it until the delay passes.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loadingView).visibility)

        assertTrue(idleUntil { activity.findViewById<View>(R.id.contentFrame).visibility == View.VISIBLE })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingView).visibility)
        assertTrue(activity.supportActionBar!!.isShowing)
        assertEquals(activity.getString(R.string.app_name), activity.findViewById<TextView>(R.id.mainToolbarTitle).text.toString())
    }
}
