/*
 * Checks MainActivity's upgrade purchases, the purchase history check at start, the rating prompt,
 * ad display rules and analytics events. Calls into billing, ads and analytics are seen through
 * the log lines they write under the tags "BillingStandIn", "AdsStandIn" and "AnalyticsStandIn",
 * read back with ShadowLog. Purchase state is set with BillingProcessor.setPurchased and load
 * failures with AdRequest.failLoads. Both are static state that outlives a test, so the @After
 * method resets them.
 */
package com.ixledor.fullscreengestures

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.DialogInterface
import android.content.res.Configuration
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RatingBar
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.android.gms.ads.AdRequest
import com.ixledor.fullscreengestures.util.ScreenUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpgradeRatingAdsTest {
    private val premiumSku = "com.ixledor.fullscreengestures"
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("com.ixledor.fullscreengestures_preferences", 0)

    /**
     * Clears the purchased flag for all three products and turns load failures off, so no test
     * sees another test's state.
     */
    @After
    fun resetStandIns() {
        listOf(premiumSku, "$premiumSku.1", "$premiumSku.2").forEach { BillingProcessor.setPurchased(it, false) }
        AdRequest.failLoads(false)
    }

    private fun home() = startHome().get()

    private fun log(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Taps, then always runs the looper for the full 200 ms, since the done check never holds.
     */
    private fun click(view: View) {
        view.performClick()
        idleUntil(200) { false }
    }

    /**
     * Enables only accessibility. The overlay permission stays at its default.
     */
    private fun enableAccessibility() {
        val info = AccessibilityServiceInfo()
        info.setComponentName(ComponentName(premiumSku, "$premiumSku.service.FSGService"))
        val manager = RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager::class.java)
        shadowOf(manager).setEnabledAccessibilityServiceList(listOf(info))
    }

    @Test
    fun upgradeDialogBuysCheckedProduct() {
        val activity = home()
        click(activity.findViewById(ViewIds.moreLayout))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val rows = listOf(R.id.buy_premium_check, R.id.buy_a_coffee_check, R.id.support_team_check)
        val checks = { rows.map { dialog.findViewById<RadioButton>(it).isChecked } }
        // The premium row starts checked. Tapping the support row must move the single check to
        // it.
        assertEquals(listOf(true, false, false), checks())
        dialog.findViewById<View>(R.id.support_team).performClick()
        assertEquals(listOf(false, false, true), checks())
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        // The support row buys the ".2" product. It is not marked as purchased, so the log shows
        // "unpaid", premium stays off and no restart happens.
        assertEquals("purchase $premiumSku.2: unpaid", log("BillingStandIn").last())
        assertFalse(ScreenUtil.isPremium(activity))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Marking ".1" as purchased lets the coffee row succeed below. The ad container must be
        // visible before the purchase and gone after it.
        BillingProcessor.setPurchased("$premiumSku.1", true)
        click(activity.findViewById(ViewIds.leftLayout))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.adContainer).visibility)
        shadowOf(activity).clickMenuItem(R.id.menu1)
        val upgrade = ShadowAlertDialog.getLatestAlertDialog()
        upgrade.findViewById<View>(R.id.buy_a_coffee).performClick()
        click(upgrade.getButton(DialogInterface.BUTTON_POSITIVE))
        assertTrue(prefs.getBoolean("PREMIUM_VERSION", false))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adContainer).visibility)
        assertEquals(activity.getString(R.string.thank_you_very_much), ShadowToast.getTextOfLatestToast())
        // A successful purchase restarts MainActivity and finishes the current one.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun purchaseHistoryStoresWhetherAnyProductIsBought() {
        BillingProcessor.setPurchased("$premiumSku.2", true)
        home()
        // Any purchased product sets PREMIUM_VERSION at start. When no product is purchased, the
        // next start must write false, which is why the read uses default true.
        assertTrue(prefs.getBoolean("PREMIUM_VERSION", false))
        BillingProcessor.setPurchased("$premiumSku.2", false)
        home()
        assertFalse(prefs.getBoolean("PREMIUM_VERSION", true))
    }

    @Test
    fun fifthLaunchAsksRatingAndHighRatingOpensStore() {
        // The first four launches show no dialog, and the fifth shows the rating dialog.
        repeat(4) { home() }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        val activity = home()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Setting a rating of 4 in code fires the bar's listener. That opens the store listing,
        // closes the dialog and stores REVIEW_ASK as false.
        dialog.findViewById<RatingBar>(R.id.dialog_rating_rating_bar).rating = 4f
        assertEquals("market://details?id=$premiumSku", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
        assertFalse(prefs.getBoolean("REVIEW_ASK", true))
    }

    @Test
    fun lowRatingAsksFeedbackAndEmptyFeedbackShakes() {
        // Seeding the open count at 4 makes this launch ask for a rating, like the fifth launch in
        // the test above.
        prefs.edit().putInt("REVIEW_COUNT_OPEN", 4).commit()
        val activity = home()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RatingBar>(R.id.dialog_rating_rating_bar).rating = 3f
        val feedback = dialog.findViewById<EditText>(R.id.dialog_rating_feedback)
        assertTrue(feedback.isShown)
        assertNull(shadowOf(activity).nextStartedActivity)
        val submit = dialog.findViewById<View>(R.id.dialog_rating_button_feedback_submit)
        // Submitting empty feedback starts an animation on the field and keeps the dialog open.
        submit.performClick()
        assertTrue(feedback.animation != null)
        assertTrue(dialog.isShowing)
        feedback.setText("More gestures")
        submit.performClick()
        assertEquals(activity.getString(R.string.thank_you_very_much), ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)

        // After feedback is sent, a launch with the same count must show no new dialog, so the
        // shown total stays at 1.
        prefs.edit().putInt("REVIEW_COUNT_OPEN", 4).commit()
        home()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun pageShowsInterstitialAndNativeAdUntilBack() {
        val activity = home()
        click(activity.findViewById(ViewIds.leftLayout))
        assertTrue("interstitial shown: YOUR_INTERSTITIAL_AD_UNIT_ID" in log("AdsStandIn"))
        val container = activity.findViewById<View>(R.id.adContainer)
        assertTrue("YOUR_NATIVE_AD_UNIT_ID" in shownTexts(container))
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertEquals(View.GONE, container.visibility)
    }

    @Test
    fun interstitialShowsAtMostOnceAnHour() {
        val activity = home()
        val openPageAndBack = {
            click(activity.findViewById(ViewIds.leftLayout))
            shadowOf(activity).clickMenuItem(android.R.id.home)
            idleUntil(200) { false }
        }
        // Counts interstitials shown so far, read from the log.
        val shown = { log("AdsStandIn").count { it.startsWith("interstitial shown") } }
        repeat(3) { openPageAndBack() }
        assertEquals(1, shown())
        // Moves the private lastInterstitialTime to one hour plus 1 ms ago, which must allow
        // exactly one more interstitial.
        MainActivity::class.java.getDeclaredField("lastInterstitialTime").apply { isAccessible = true }
            .setLong(activity, System.currentTimeMillis() - 3_600_001)
        openPageAndBack()
        assertEquals(2, shown())
    }

    @Test
    fun homeLoadsOwnAdAndFailedLoadHidesIt() {
        enableAccessibility()
        val controller = startHome()
        val container = controller.get().findViewById<View>(ViewIds.adContainer)
        assertTrue("YOUR_NATIVE_AD_UNIT_ID" in shownTexts(container))
        // Resuming reloads the home ad, and the previous one must be destroyed exactly once.
        controller.pause().resume()
        idleUntil(200) { false }
        assertEquals(1, log("AdsStandIn").count { it.startsWith("native ad destroyed") })
        AdRequest.failLoads(true)
        // When the load fails, the container is hidden and the whole ad section is no longer
        // shown.
        controller.pause().resume()
        idleUntil(200) { false }
        assertEquals(View.GONE, container.visibility)
        assertFalse(controller.get().findViewById<View>(ViewIds.adSection).isShown)
    }

    @Test
    fun homeAdNeedsAccessibilityOnAndOverlayOff() {
        home()
        enableAccessibility()
        ShadowSettings.setCanDrawOverlays(true)
        home()
        // Neither the launch without accessibility nor the one with overlays allowed may load the
        // home native ad.
        assertFalse("native ad loaded: YOUR_NATIVE_AD_UNIT_ID" in log("AdsStandIn"))
    }

    @Test
    fun appOpenAdShowsWhenAppComesToFrontNotOnTurn() {
        val first = startHome()
        val second = startHome()
        val shown = { "interstitial shown: YOUR_APP_OPEN_AD_UNIT_ID" in log("AdsStandIn") }
        assertFalse(shown())
        // The app-open ad must not show while the second activity changes orientation. It must
        // show only when the app comes back after every activity is stopped.
        first.pause().stop()
        second.configurationChange(Configuration(second.get().resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        idleUntil(200) { false }
        assertFalse(shown())
        second.pause().stop()
        second.restart().resume()
        idleUntil(200) { false }
        assertTrue(shown())
    }

    @Test
    fun premiumOrAdsNotDueBlocksEveryAd() {
        enableAccessibility()
        for (key in listOf("PREMIUM_VERSION", "AD_BLOCKER")) {
            // The first pass is a premium user with the product purchased. The second is a user
            // with AD_BLOCKER false and nothing purchased. Both must log no ad call at all,
            // through a full page visit and lifecycle.
            prefs.edit().clear().putBoolean(key, key == "PREMIUM_VERSION").commit()
            BillingProcessor.setPurchased(premiumSku, key == "PREMIUM_VERSION")
            val controller = startHome()
            click(controller.get().findViewById(ViewIds.leftLayout))
            controller.pause().stop().restart().resume().pause().stop().destroy()
            idleUntil(200) { false }
            assertEquals(emptyList<String>(), log("AdsStandIn"))
        }
    }

    @Test
    fun startAndUpgradeDialogLogAnalytics() {
        val activity = home()
        // Home start must log exactly one event. Opening the upgrade dialog from the menu adds the
        // donate event.
        assertEquals(listOf("logEvent HOME_SCREEN_TAG"), log("AnalyticsStandIn"))
        shadowOf(activity).clickMenuItem(R.id.menu1)
        assertEquals("logEvent CALL_DONATE_TAG", log("AnalyticsStandIn").last())
    }
}
