/*
 * Builds the home screen. Rows post navigation or request events to the shared view model, three
 * switches flip the stored enable flag for the left, right and bottom edges and broadcast a
 * matching action, and further rows open other apps by package name. onResume resyncs the switches
 * with the stored flags, turning every flag off first when permission setup is still needed, and
 * may request a native ad. viewCreated and nativeAd tie each ad's lifetime to the view:
 * onViewCreated and onDestroyView flip the flag, and onNativeAdLoaded either attaches or destroys
 * each ad against it. The ready state is signalled only from the first onActivityCreated of a
 * fragment instance, through a delayed Rx chain.
 */
package com.ixledor.fullscreengestures.ui.home

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.ixledor.fullscreengestures.MainActivity
import com.ixledor.fullscreengestures.R
import com.ixledor.fullscreengestures.ViewIds
import com.ixledor.fullscreengestures.base.BaseFragment
import com.ixledor.fullscreengestures.cusview.SwitchButton
import com.ixledor.fullscreengestures.util.GestureEvent
import com.ixledor.fullscreengestures.util.ScreenUtil
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class HomeFragment : BaseFragment() {

    /**
     * True only between onViewCreated and onDestroyView; onNativeAdLoaded checks it because ad
     * loads finish asynchronously.
     */
    private var viewCreated = false

    /**
     * Lives on the fragment instance rather than the view, so a recreated view does not schedule
     * the ready signal again.
     */
    private var initialLoad: Boolean = true
    /**
     * The ad currently attached; it is destroyed when a newer ad replaces it or when the view is
     * destroyed.
     */
    private var nativeAd: NativeAd? = null

    override fun getLayoutId(): Int = R.layout.fragment_home

    /**
     * onResume calls this every time the ad conditions hold, so one fragment can make several
     * requests; each loaded ad goes to onNativeAdLoaded, which destroys the previous one.
     */
    private fun loadNativeAd() {
        val builder = AdLoader.Builder(requireContext(), "YOUR_NATIVE_AD_UNIT_ID")

        builder.forNativeAd { ad -> onNativeAdLoaded(ad) }

        // Any video in the ad starts muted.
        val adOptions = NativeAdOptions.Builder().setVideoOptions(VideoOptions.Builder().setStartMuted(true).build()).build()

        builder.withNativeAdOptions(adOptions)

        val adListener = object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // The load can fail after the view is gone, so view is null-checked here; a
                // failure hides both the container and its section.
                view?.findViewById<FrameLayout>(ViewIds.adContainer)?.visibility = View.GONE
                view?.findViewById<View>(ViewIds.adSection)?.visibility = View.GONE
            }

            // Success only reveals the container and section; the ad view itself is added in
            // onNativeAdLoaded.
            override fun onAdLoaded() {
                super.onAdLoaded()
                view?.findViewById<FrameLayout>(ViewIds.adContainer)?.visibility = View.VISIBLE
                view?.findViewById<View>(ViewIds.adSection)?.visibility = View.VISIBLE
            }
        }
        builder.withAdListener(adListener).build().loadAd(AdRequest.Builder().build())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
    }

    /**
     * An ad can arrive after the view is destroyed, so it is only attached while viewCreated is
     * true, and destroyed at once otherwise. The field keeps it for onDestroyView, and the ad it
     * replaces is destroyed.
     */
    private fun onNativeAdLoaded(nativeAd: NativeAd) {
        if (viewCreated) {
            this.nativeAd?.destroy()
            this.nativeAd = nativeAd
            // Inflated without a parent so it can be populated first and then added to the
            // container.
            val adView = layoutInflater.inflate(R.layout.ad_unified, null) as NativeAdView
            (requireActivity() as MainActivity).populateNativeAdView(nativeAd, adView)
            val frameLayout = view?.findViewById<FrameLayout>(ViewIds.adContainer)
            // Clearing first keeps a single ad view in the container when a later load replaces an
            // earlier ad.
            frameLayout?.removeAllViews()
            frameLayout?.addView(adView)
        } else {
            nativeAd.destroy()
        }
    }

    private fun navigateFeedback(view: View) {
        mainViewModel.ratingRequestEvent.call()
    }

    private fun openFocusIosApp(view: View) {
        ScreenUtil.openApp(context, "com.grice.focusios")
    }
    private fun openAutoClickerApp(view: View) {
        ScreenUtil.openApp(context, "com.northriver.clickassistant.autoclicker")
    }

    private fun openDataUsageApp(view: View) {
        ScreenUtil.openApp(context, "com.ixledor.datausage")
    }

    private fun openQrScannerApp(view: View) {
        ScreenUtil.openApp(context, "com.mobile.qrcodescanner.barcodescanner")
    }

    private fun openUnseenChatApp(view: View) {
        ScreenUtil.openApp(context, "com.mobile.unseenchat.nolastseen")
    }

    private fun onLeftTagClick(view: View) {
        mainViewModel.navigateEvent.setValue(GestureEvent("LEFT_TAG", null))
    }

    private fun onRightTagClick(view: View) {
        mainViewModel.navigateEvent.setValue(GestureEvent("RIGHT_TAG", null))
    }

    private fun onBottomTagClick(view: View) {
        mainViewModel.navigateEvent.setValue(GestureEvent("BOTTOM_TAG", null))
    }

    private fun onDisplayTagClick(view: View) {
        mainViewModel.navigateEvent.setValue(GestureEvent("DISPLAY_TAG", null))
    }

    private fun onBehaviorTagClick(view: View) {
        mainViewModel.navigateEvent.setValue(GestureEvent("BEHAVIOR_TAG", null))
    }

    private fun onLanguageTagClick(view: View) {
        mainViewModel.navigateEvent.setValue(GestureEvent("LANGUAGE_TAG", null))
    }

    private fun onAboutTagClick(view: View) {
        mainViewModel.navigateEvent.setValue(GestureEvent("ABOUT_TAG", null))
    }

    private fun onMoreClick(view: View) {
        mainViewModel.upgradeRequestEvent.call()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // provideUnit runs on a computation thread and its Unit result is delayed, then delivered
        // on the main thread so markReadyState sets visibleState from there; the subscription is
        // added to compositeDisposable.
        if (initialLoad) {
            // Signals the ready state once, half a second after the first creation
            compositeDisposable.add(Observable
                .fromCallable { provideUnit() }
                .subscribeOn(Schedulers.computation())
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { u -> markReadyState(u) }
            )
        }
        // Cleared after the check even when no chain was started, so only the first
        // onActivityCreated of this instance schedules one.
        initialLoad = false

        requireView().findViewById<RelativeLayout>(ViewIds.leftLayout).setOnClickListener { onLeftTagClick(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.rightLayout).setOnClickListener { onRightTagClick(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.bottomLayout).setOnClickListener { onBottomTagClick(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.displayLayout).setOnClickListener { onDisplayTagClick(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.behaviorLayout).setOnClickListener { onBehaviorTagClick(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.languageLayout).setOnClickListener { onLanguageTagClick(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.aboutLayout).setOnClickListener { onAboutTagClick(it) }

        // Each switch toggles the stored flag rather than reading its own state, with the same
        // default of true that onResume uses for display: with no stored LEFT_ENABLE the read
        // gives true, false is saved, and then the left action is broadcast.
        requireView().findViewById<SwitchButton>(ViewIds.leftSwitch).setOnClickSwitchListener(object : SwitchButton.OnClickSwitchListener {
            override fun onSwitchClick() {
                val isLeftEnabled = ScreenUtil.getBoolean(requireContext(), "LEFT_ENABLE", true)
                ScreenUtil.saveBoolean(requireContext(), "LEFT_ENABLE", !(isLeftEnabled))
                ScreenUtil.sendBroadcastAction(requireContext(), "com.ixledor.fullscreengestures.left")
            }
        })

        requireView().findViewById<SwitchButton>(ViewIds.rightSwitch).setOnClickSwitchListener(object : SwitchButton.OnClickSwitchListener {
            override fun onSwitchClick() {
                val isRightEnabled = ScreenUtil.getBoolean(requireContext(), "RIGHT_ENABLE", true)
                ScreenUtil.saveBoolean(requireContext(), "RIGHT_ENABLE", !(isRightEnabled))
                ScreenUtil.sendBroadcastAction(requireContext(), "com.ixledor.fullscreengestures.right")
            }
        })

        requireView().findViewById<SwitchButton>(ViewIds.bottomSwitch).setOnClickSwitchListener(object : SwitchButton.OnClickSwitchListener {
            override fun onSwitchClick() {
                val isBottomEnabled = ScreenUtil.getBoolean(requireContext(), "BOTTOM_ENABLE", true)
                ScreenUtil.saveBoolean(requireContext(), "BOTTOM_ENABLE", !(isBottomEnabled))
                ScreenUtil.sendBroadcastAction(requireContext(), "com.ixledor.fullscreengestures.bottom")
            }
        })

        requireView().findViewById<RelativeLayout>(ViewIds.moreLayout).setOnClickListener { onMoreClick(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.feedbackLayout).setOnClickListener { navigateFeedback(it) }

        // Each of these rows opens another app by its package name through ScreenUtil.openApp.
        requireView().findViewById<RelativeLayout>(ViewIds.focusAppLayout).setOnClickListener { openFocusIosApp(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.autoClickerLayout).setOnClickListener { openAutoClickerApp(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.dataUsageLayout).setOnClickListener { openDataUsageApp(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.qrScannerLayout).setOnClickListener { openQrScannerApp(it) }
        requireView().findViewById<RelativeLayout>(ViewIds.unseenChatLayout).setOnClickListener { openUnseenChatApp(it) }
    }

    /**
     * Has no body; it only gives fromCallable a Unit to emit, so the delayed chain has one item to
     * deliver.
     */
    private fun provideUnit() {

    }

    /**
     * The Unit argument is ignored, and receiving it is the only trigger for setting visibleState
     * to true.
     */
    private fun markReadyState(u: Unit) {
        mainViewModel.visibleState.setValue(true)
    }

    override fun onDestroyView() {
        // The current ad is destroyed and viewCreated cleared before super, so any ad that
        // finishes loading after this point is destroyed in onNativeAdLoaded instead of being
        // attached.
        nativeAd?.destroy()
        viewCreated = false
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // When setup is needed, all three flags are forced off before the switches read them, so
        // every switch shows off; otherwise a flag that was never stored reads as true.
        if (ScreenUtil.needsPermissionSetup(requireContext())) {
            ScreenUtil.saveBoolean(requireContext(), "BOTTOM_ENABLE", false)
            ScreenUtil.saveBoolean(requireContext(), "LEFT_ENABLE", false)
            ScreenUtil.saveBoolean(requireContext(), "RIGHT_ENABLE", false)
        }

        requireView().findViewById<SwitchButton>(ViewIds.leftSwitch).setChecked(
            ScreenUtil.getBoolean(requireContext(), "LEFT_ENABLE", true))

        requireView().findViewById<SwitchButton>(ViewIds.rightSwitch).setChecked(
            ScreenUtil.getBoolean(requireContext(), "RIGHT_ENABLE", true))

        requireView().findViewById<SwitchButton>(ViewIds.bottomSwitch).setChecked(
            ScreenUtil.getBoolean(requireContext(), "BOTTOM_ENABLE", true))

        Log.d("GESTURE_DEBUG", "T1")
        context?.let {
            Log.d("GESTURE_DEBUG", "T2")
            // A request is made only when all four checks pass; if any fails, nothing is loaded
            // and the ad container keeps whatever visibility it already had.
            if (!ScreenUtil.isPremium(it) && ScreenUtil.shouldShowAd(it) && !ScreenUtil.canDrawOverlays(it) && ScreenUtil.isAccessibilityServiceEnabled(it)) {
                Log.d("GESTURE_DEBUG", "T3")
                loadNativeAd()
            }
        }
    }
}
