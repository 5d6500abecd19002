/*
 * Robolectric tests of the gesture action picker. Each test opens an edge page from home and taps
 * a gesture row. It then checks the picker's rows, what a tapped row saves to the shared
 * preferences, the edge page's label afterwards and the broadcast that is sent.
 */
package com.ixledor.fullscreengestures

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ixledor.fullscreengestures.fragment.main.ActionsFragment
import com.ixledor.fullscreengestures.fragment.main.AppsFragment
import com.ixledor.fullscreengestures.util.ScreenUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * The h2000dp screen is tall enough for the RecyclerView to lay out all 16 action rows at once,
 * which rows waits for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ActionPickerTest {

    private lateinit var activity: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is the same file that PreferenceHelper.init opens (package name plus _preferences), so
     * the test reads what the app writes.
     */
    private val prefs get() = app.getSharedPreferences("com.ixledor.fullscreengestures_preferences", 0)
    private fun label(id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * Null once a choice has closed the picker.
     */
    private fun picker() = activity.supportFragmentManager.findFragmentByTag("GESTURES_TAG")

    /**
     * Clearing the first-launch flag makes MainActivity open home instead of welcome. The gesture
     * row is tapped only after the edge page has added it.
     */
    private fun openPicker(edgeRow: Int, gestureRow: Int) {
        ScreenUtil.isFirstLaunch = false
        activity = launchMain()
        idleUntil { activity.findViewById<View>(R.id.contentFrame).isShown }
        activity.findViewById<View>(edgeRow).performClick()
        idleUntil { activity.findViewById<View>(gestureRow) != null }
        activity.findViewById<View>(gestureRow).performClick()
    }

    /**
     * F is reified so the filter can pick the child fragment by type. The poll ends only when that
     * list holds exactly count children, and the rows come back in adapter-position order.
     */
    private inline fun <reified F> rows(count: Int): List<View> {
        var list: RecyclerView? = null
        idleUntil {
            list = picker()?.childFragmentManager?.fragments?.firstOrNull { it is F }?.view?.findViewById(ViewIds.recyclerView)
            list?.childCount == count
        }
        return (0 until count).map { list!!.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Makes the package manager answer a MAIN/LAUNCHER query with an activity from pkg, labelled
     * name.
     */
    private fun addLauncher(pkg: String, name: String) {
        val info = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = pkg; this.name = "$pkg.Main"; nonLocalizedLabel = name
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
    }

    @Test
    fun actionsTabChecksStoredActionAndSavesTappedRow() {
        openPicker(ViewIds.leftLayout, ViewIds.leftSwipeLayout)
        val rows = rows<ActionsFragment>(16)
        assertEquals("Gesture action", label(R.id.mainToolbarTitle))
        assertEquals(activity.resources.getStringArray(R.array.listActions).toList(), rows.map { it.findViewById<TextView>(R.id.name).text.toString() })
        // With nothing stored for LEFT_SWIPE, only row 3 is checked.
        assertEquals(listOf(3), rows.indices.filter { rows[it].findViewById<RadioButton>(R.id.selected).isChecked })

        // Row 13 is Screenshot; its index is the value that gets stored.
        rows[13].performClick()
        idleUntil { picker() == null }
        assertEquals(13, prefs.getInt("LEFT_SWIPE", -1))
        assertEquals("Screenshot", label(ViewIds.leftSwipeText))
        assertEquals("com.ixledor.fullscreengestures.config", shadowOf(app).broadcastIntents.last().action)
    }

    @Test
    fun appsTabListsOtherLaunchableAppsByNameAndStoresTappedApp() {
        addLauncher("z.zebra", "Zebra")
        // The app's own entry must not appear, and sorting ignores case, so alpha comes first.
        addLauncher(app.packageName, "Edge Gestures")
        addLauncher("a.alpha", "alpha")
        addLauncher("m.mango", "Mango")
        prefs.edit().putString("RIGHT_SWIPE_APP", "m.mango").apply()
        openPicker(ViewIds.rightLayout, ViewIds.rightSwipeLayout)
        idleUntil { picker()?.view != null }
        // Tab 1 holds the app list.
        picker()!!.requireView().findViewById<TabLayout>(ViewIds.tabLayout).getTabAt(1)!!.view.performClick()

        val rows = rows<AppsFragment>(3)
        assertEquals(listOf("alpha", "Mango", "Zebra"), rows.map { it.findViewById<TextView>(R.id.app_name).text.toString() })
        // The check mark follows the stored RIGHT_SWIPE_APP.
        assertEquals(listOf(false, true, false), rows.map { it.findViewById<ImageView>(R.id.checked).isShown })

        rows[2].performClick()
        idleUntil { picker() == null }
        // An app choice stores 100 as the action, plus the package and label, and the row then
        // reads Open Zebra.
        assertEquals(100, prefs.getInt("RIGHT_SWIPE", -1))
        assertEquals("z.zebra", prefs.getString("RIGHT_SWIPE_APP", null))
        assertEquals("Zebra", prefs.getString("RIGHT_SWIPE_NAME", null))
        assertEquals("Open Zebra", label(ViewIds.rightSwipeActionText))
    }

    @Test
    fun actionsNeedingNewerAndroidOnlyShowVersionMessage() {
        openPicker(ViewIds.bottomLayout, ViewIds.bottomLeftHoldLayout)
        val rows = rows<ActionsFragment>(16)
        val sdk = Build.VERSION.SDK_INT
        // Lowers SDK_INT to 23 by reflection; the finally block restores it so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        try {
            // Row 15 gives one version message and rows 12 and 13 give the other.
            // ShadowToast.reset keeps each check on its own toast.
            rows[15].performClick()
            assertEquals(activity.getString(R.string.support_android_nup_only), ShadowToast.getTextOfLatestToast())
            for (row in listOf(12, 13)) {
                ShadowToast.reset()
                rows[row].performClick()
                assertEquals(activity.getString(R.string.support_android_pup_only), ShadowToast.getTextOfLatestToast())
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        // idleUntil gets a condition that never holds, so it only stops at its 300 limit. After
        // that, the checks confirm that nothing was stored and the picker title still shows.
        idleUntil(300) { false }
        assertFalse(prefs.contains("BOTTOM_LEFT_HOLD"))
        assertEquals("Gesture action", label(R.id.mainToolbarTitle))
    }
}
