package com.ixledor.fullscreengestures.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback

/**
 * Shows a full-screen ad each time the app comes to the front, unless the user is premium or ads
 * are not due. It registers itself for the activity callbacks when it is built.
 */
class AppOpenManager(application: Application, private val context: Context) : Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AdManagerInterstitialAd? = null
    private var loading = false
    private var startedActivities = 0
    private var changingConfigurations = false

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    private fun adsDue(): Boolean = !ScreenUtil.isPremium(context) && ScreenUtil.shouldShowAd(context)

    private fun fetchAd() {
        if (loading || appOpenAd != null || !adsDue()) return
        loading = true
        AdManagerInterstitialAd.load(
            context,
            "YOUR_APP_OPEN_AD_UNIT_ID",
            AdManagerAdRequest.Builder().build(),
            object : AdManagerInterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                    appOpenAd = interstitialAd
                    loading = false
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    loading = false
                }
            })
    }

    private fun showAdIfAvailable(activity: Activity) {
        val ad = appOpenAd
        if (ad == null || !adsDue()) {
            fetchAd()
            return
        }
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                appOpenAd = null
                fetchAd()
            }
        })
        ad.show(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // The first started activity means the app has come to the front, unless it is one that
        // was recreated for a configuration change such as a turn of the device.
        startedActivities++
        if (startedActivities == 1 && !changingConfigurations) showAdIfAvailable(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        changingConfigurations = activity.isChangingConfigurations
        startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
