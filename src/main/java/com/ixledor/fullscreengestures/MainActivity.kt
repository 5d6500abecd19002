/*
 * Hosts the app's single-activity UI: it swaps fragments into R.id.container by tag, reacts to
 * events that the shared MainViewModel publishes, and runs billing, rating, accessibility and ad
 * flows around them. onCreate sets the layout, wires the observers, builds the billing processor
 * and then opens either the welcome or the home screen. Fragments steer the activity through
 * MainViewModel, and each observer maps one LiveData to a screen change, dialog, restart or ad
 * action. The ScreenUtil flag "PREMIUM_VERSION", together with ScreenUtil.shouldShowAd, gates the
 * ad requests made from onCreate and the observers. Ad state lives in fields that last only as
 * long as this activity instance.
 */
package com.ixledor.fullscreengestures

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import com.ixledor.fullscreengestures.ui.home.AboutFragment
import com.ixledor.fullscreengestures.ui.home.HomeFragment
import com.ixledor.fullscreengestures.ui.home.WelcomeFragment
import com.ixledor.fullscreengestures.fragment.language.BehaviorFragment
import com.ixledor.fullscreengestures.fragment.language.DisplayFragment
import com.ixledor.fullscreengestures.fragment.language.LanguageFragment
import com.ixledor.fullscreengestures.fragment.main.BottomGesturesFragment
import com.ixledor.fullscreengestures.fragment.main.GesturesFragment
import com.ixledor.fullscreengestures.fragment.main.LeftGesturesFragment
import com.ixledor.fullscreengestures.fragment.main.RightGestureFragment
import com.ixledor.fullscreengestures.util.GestureEvent
import com.ixledor.fullscreengestures.util.ScreenUtil
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Also acts as the billing handler, so purchase callbacks arrive here and write the premium flag
 * through ScreenUtil.
 */
class MainActivity : AppCompatActivity(), BillingProcessor.IBillingHandler {

    private lateinit var billingProcessor: BillingProcessor

    private lateinit var mainViewModel: MainViewModel
    /**
     * The native ad currently shown in adContainer. It is kept so that it can be destroyed when it
     * is replaced or when the activity ends.
     */
    private var nativeAd: NativeAd? = null
    private var interstitialAd: AdManagerInterstitialAd? = null
    /**
     * Wall-clock time in milliseconds of the last interstitial shown by this instance. Zero means
     * none has been shown yet, so the first eligible show always passes the hourly check.
     */
    private var lastInterstitialTime: Long = 0
    /**
     * Guards requestInterstitialAd against starting a second load while one is in flight. The load
     * callbacks reset it on both success and failure.
     */
    private var interstitialLoading = false

    /**
     * These getters call findViewById on every access instead of caching the view, so they only
     * resolve after setContentView has run.
     */
    private val adContainer: FrameLayout get() = findViewById(R.id.adContainer)
    private val mainToolbarTitle: TextView get() = findViewById(R.id.mainToolbarTitle)
    private val loadingView: View get() = findViewById(R.id.loadingView)
    private val contentFrame: View get() = findViewById(R.id.contentFrame)

    /**
     * Wraps the base context with the saved language before the activity reads any resources.
     * Every new instance, including one started by restartActivity, therefore picks up a language
     * change.
     */
    override fun attachBaseContext(newBase: Context) {
        val lang = ScreenUtil.getLanguage(newBase)
        val updatedContext = ScreenUtil.changeLanguage(newBase, lang)
        super.attachBaseContext(ScreenUtil.applySavedLanguage(updatedContext))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupActionBar()
        // Must run before the billing processor is built, because onProductPurchased uses the
        // lateinit mainViewModel and would throw if that field were still unset.
        observeViewModel()

        billingProcessor = BillingProcessor.newBillingProcessor(
                this,
                "YOUR_LICENSE_KEY",
                this
        )
        billingProcessor.L()

        // The first launch opens the welcome screen and later launches open home. Both tags
        // contain "ROOT", so showScreen clears the back stack for them.
        showScreen(if (ScreenUtil.isFirstLaunch) GestureEvent("WELCOME_TAG_ROOT", null) else GestureEvent("HOME_TAG_ROOT", null))

        // The interstitial is fetched ahead of time so that the subPageOpenedEvent observer can
        // show it without waiting for a load.
        if (!ScreenUtil.isPremium(this) && ScreenUtil.shouldShowAd(this)) loadInterstitialAd()

        checkReviewPrompt()

        FirebaseAnalytics.getInstance(this).logEvent("HOME_SCREEN_TAG", Bundle())
    }

    /**
     * The native ad is destroyed before super.onDestroy so that it is not held after the activity
     * is gone.
     */
    override fun onDestroy() {
        nativeAd?.destroy()
        billingProcessor.d0()
        super.onDestroy()
    }

    override fun b() {
        //Not used
    }

    /**
     * Stores the premium flag and hides the ad slot at once. The message is then posted for the
     * observer to show, and openSettingsEvent restarts the activity so the new instance starts in
     * premium state.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        ScreenUtil.saveBoolean(this, "PREMIUM_VERSION", true)
        adContainer?.visibility = View.GONE
        mainViewModel.message.setValue(getString(R.string.thank_you_very_much))
        mainViewModel.openSettingsEvent.call()
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        //Not used
    }

    /**
     * Writes the premium flag as true when P reports true for any of the three product ids used by
     * the donate dialog, and as false otherwise.
     */
    override fun h() {
        // Any of the three products unlocks the premium version
        ScreenUtil.saveBoolean(
                this,
                "PREMIUM_VERSION",
                billingProcessor.P("com.ixledor.fullscreengestures")
                        || billingProcessor.P("com.ixledor.fullscreengestures.1")
                        || billingProcessor.P("com.ixledor.fullscreengestures.2")
        )
    }

    /**
     * The up arrow behaves exactly like the system back button, so it also hides the ad container.
     * menu1 opens the upgrade and donate dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.menu1 -> {
                showDonateDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.option_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The native ad slot belongs to the current sub-page, so it is hidden whenever the user
     * navigates back.
     */
    override fun onBackPressed() {
        adContainer.visibility = View.GONE
        super.onBackPressed()
    }

    /**
     * The action bar starts hidden and shows a custom title layout. The visibleState observer
     * shows it later once content is ready.
     */
    private fun setupActionBar() {
        supportActionBar?.elevation = 0f
        supportActionBar?.hide()
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setCustomView(R.layout.action_bar_title)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * Tags that contain "ROOT" replace the whole stack, with the back stack popped inclusively and
     * no animation. Any other tag is pushed onto the back stack with slide animations, so back
     * returns to the previous screen.
     */
    private fun showScreen(event: GestureEvent) {
        // Flushes any pending commits first, so the pop and replace below act on the real current
        // state rather than racing an earlier navigation.
        supportFragmentManager.executePendingTransactions()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment: Fragment? = fragmentFactory(event.fragmentTag)

        if (!event.fragmentTag.contains("ROOT")) {
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.setCustomAnimations(
                    R.anim.enter_from_left,
                    R.anim.exit_to_right,
                    R.anim.enter_from_right,
                    R.anim.exit_to_left
            )
        } else supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // fragmentFactory returns null for a tag it does not know, so such a tag throws here.
        // event.param becomes the new fragment's arguments as given.
        fragment!!.arguments = event.param
        fragmentTransaction.replace(R.id.container, fragment, event.fragmentTag).commit()
    }

    /**
     * Maps each navigation tag to a fresh fragment instance. The same tag is passed to replace, so
     * fragments can later be found by it.
     */
    private fun fragmentFactory(tag: String): Fragment? {
        return when (tag) {
            "LEFT_TAG" -> LeftGesturesFragment()
            "BOTTOM_TAG" -> BottomGesturesFragment()
            "DISPLAY_TAG" -> DisplayFragment()
            "BEHAVIOR_TAG" -> BehaviorFragment()
            "GESTURES_TAG" -> GesturesFragment()
            "LANGUAGE_TAG" -> LanguageFragment()
            "HOME_TAG_ROOT" -> HomeFragment()
            "RIGHT_TAG" -> RightGestureFragment()
            "ABOUT_TAG" -> AboutFragment()
            "WELCOME_TAG_ROOT" -> WelcomeFragment()
            else -> null
        }
    }

    /**
     * The three rows act as a hand-made radio group. Each row's click checks its own RadioButton,
     * unchecks the others and records its index in position, which the OK handler reads when
     * tapped. For example, tapping "support team" sets position to 2, and OK then buys the ".2"
     * product.
     */
    private fun showDonateDialog() {
        FirebaseAnalytics.getInstance(this).logEvent("CALL_DONATE_TAG", Bundle())
        var position = 0
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_donate, null)
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setTitle(resources.getString(R.string.upgrade))

        val buyPremiumCheck = dialogView.findViewById<RadioButton>(R.id.buy_premium_check)
        val buyACoffeeCheck = dialogView.findViewById<RadioButton>(R.id.buy_a_coffee_check)
        val supportTeamCheck = dialogView.findViewById<RadioButton>(R.id.support_team_check)
        val buyPremium = dialogView.findViewById<LinearLayout>(R.id.buy_premium)
        val buyACoffee = dialogView.findViewById<LinearLayout>(R.id.buy_a_coffee)
        val supportTeam = dialogView.findViewById<LinearLayout>(R.id.support_team)
        // Premium is preselected to match the initial value of position, which is 0.
        buyPremiumCheck.isChecked = true

        dialogBuilder.setPositiveButton(
                getString(R.string.ok),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    // Index 0 is the base product id, 1 is ".1", and any other value falls back to
                    // ".2".
                    val sku: String = when (position) {
                        0 -> "com.ixledor.fullscreengestures"
                        1 -> "com.ixledor.fullscreengestures.1"
                        else -> "com.ixledor.fullscreengestures.2"
                    }
                    billingProcessor.b0(this, sku)
                }
        )
        buyPremium.setOnClickListener {
            buyPremiumCheck.isChecked = true
            buyACoffeeCheck.isChecked = false
            supportTeamCheck.isChecked = false
            position = 0
        }
        buyACoffee.setOnClickListener {
            buyPremiumCheck.isChecked = false
            buyACoffeeCheck.isChecked = true
            supportTeamCheck.isChecked = false
            position = 1
        }
        supportTeam.setOnClickListener {
            buyPremiumCheck.isChecked = false
            buyACoffeeCheck.isChecked = false
            supportTeamCheck.isChecked = true
            position = 2
        }


        val dialog = dialogBuilder.create()
        dialog.show()
    }

    /**
     * Explains why the accessibility service is needed and, on OK, opens the system screen for
     * enabling it.
     */
    private fun showAccessibilityDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(resources.getString(R.string.accessibility_service))
        alertDialog.setMessage(resources.getString(R.string.faq_accessibility_answer2))
        alertDialog.setPositiveButton(
                getString(R.string.ok),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                    // Set before leaving the app so that other code can tell that access was
                    // requested from here.
                    ScreenUtil.requestAccess = true
                    // On Samsung devices the vendor's own installed-services screen is tried
                    // first. If launching it throws, for example ActivityNotFoundException, the
                    // standard accessibility settings open instead.
                    if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
                        try {
                            val i = Intent("com.samsung.accessibility.installed_service")
                            startActivity(i)
                        } catch (ex: java.lang.Exception) {
                            startActivity(Intent("android.settings.ACCESSIBILITY_SETTINGS"))
                        }
                    } else {
                        startActivity(Intent("android.settings.ACCESSIBILITY_SETTINGS"))
                    }
                }
        )
        alertDialog.setNegativeButton(
                getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.cancel()
                }
        )
        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Shows a rating dialog with two paths. A rating of 4 or more sends the user to the store
     * listing, while a lower rating swaps the star view for a feedback form in the same dialog.
     */
    private fun showRatingDialog() {
        val inflater = LayoutInflater.from(this)
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val rating = inflater.inflate(R.layout.dialog_rating, null)
        builder.setView(rating)

        val dialog = builder.create()
        val title = rating.findViewById<TextView>(R.id.dialog_rating_title)
        val positive = rating.findViewById<TextView>(R.id.dialog_rating_button_positive)
        val feedback = rating.findViewById<TextView>(R.id.dialog_rating_feedback_title)
        val submit = rating.findViewById<TextView>(R.id.dialog_rating_button_feedback_submit)
        val cancel = rating.findViewById<TextView>(R.id.dialog_rating_button_feedback_cancel)
        val ratingBar = rating.findViewById<RatingBar>(R.id.dialog_rating_rating_bar)
        val icon = rating.findViewById<TextView>(R.id.dialog_rating_icon)
        val feedbackText = rating.findViewById<EditText>(R.id.dialog_rating_feedback)
        val buttons = rating.findViewById<LinearLayout>(R.id.dialog_rating_buttons)
        val fButtons = rating.findViewById<LinearLayout>(R.id.dialog_rating_feedback_buttons)

        // Fires on the first rating change. Either branch sets "REVIEW_ASK" to false, so
        // checkReviewPrompt never offers the dialog again after the user has rated once.
        ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { it, v, fromUser ->
            if (v >= 4) {
                ScreenUtil.openAppInStore(this)
                dialog.dismiss()
            } else {
                // Shows the feedback title, field and buttons, and hides the rating buttons, icon,
                // title and the rating bar itself.
                feedback.visibility = View.VISIBLE
                feedbackText.visibility = View.VISIBLE
                fButtons.visibility = View.VISIBLE
                buttons.visibility = View.GONE
                icon.visibility = View.GONE
                title.visibility = View.GONE
                it.visibility = View.GONE
            }
            ScreenUtil.saveBoolean(this, "REVIEW_ASK", false)
        }

        positive?.setOnClickListener {
            dialog.dismiss()
        }
        submit?.setOnClickListener {
            // Trims every character at or below a space, so input that is only blank counts as
            // empty.
            val str = feedbackText.text.toString().trim { it <= ' ' }
            // Empty feedback shakes the field and keeps the dialog open. Any other text shows the
            // thank-you string and closes the dialog.
            if (TextUtils.isEmpty(str)) {
                val shake = AnimationUtils.loadAnimation(this, R.anim.rate_shake)
                feedbackText.startAnimation(shake)
            } else {
                d.a.a.d.b(this, resources.getString(R.string.thank_you_very_much), Toast.LENGTH_SHORT, false).show()
                dialog.dismiss()
            }
        }
        cancel?.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun setHomeButtonEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    /**
     * Relaunches MainActivity with the current intent's extras and closes every activity in the
     * task. The new instance then goes through attachBaseContext and onCreate again, with a fade
     * in place of the default transition.
     */
    private fun restartActivity(){
        val intent = Intent(this, MainActivity::class.java)
        val bundle = getIntent().extras
        bundle?.let { intent.putExtras(it) }
        ActivityCompat.finishAffinity(this)
        ContextCompat.startActivity(this, intent, ActivityOptionsCompat.makeCustomAnimation(this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle())
    }

    /**
     * The launch counter cycles through 0..6: stored values up to 5 are incremented, and 6 wraps
     * to 0. The dialog appears when the value read is 4, which is the fifth launch of each
     * seven-launch cycle counting from a fresh install, and only while "REVIEW_ASK" is still true.
     */
    private fun checkReviewPrompt() {
        val c = ScreenUtil.getInt(this, "REVIEW_COUNT_OPEN", 0)
        ScreenUtil.saveInt(this, "REVIEW_COUNT_OPEN", if(c <= 5) c + 1 else 0)
        if(ScreenUtil.getBoolean(this, "REVIEW_ASK", true) && c == 4){
            showRatingDialog()
        }
    }

    private fun observeViewModel() {
        // The ViewModel is scoped to this activity, so fragments that request it from the activity
        // share the same instance and its events.
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)

        // In sub-page mode the action bar shows an up arrow, and onOptionsItemSelected maps that
        // arrow to back.
        mainViewModel.subPageMode.observe(this, {
            setHomeButtonEnabled(it)
        })
        mainViewModel.navigateEvent.observe(this, {
            showScreen(it)
        })
        mainViewModel.title.observe(this, {
            mainToolbarTitle.text = it
        })
        mainViewModel.message.observe(this, {
            d.a.a.d.b(this, it, Toast.LENGTH_LONG, false).show()
        })
        mainViewModel.upgradeRequestEvent.observe(this, {
            showDonateDialog()
        })
        mainViewModel.ratingRequestEvent.observe(this, {
            showRatingDialog()
        })
        // A changed action is handled by navigating back, which also hides the ad container.
        mainViewModel.actionChangedEvent.observe(this, {
            onBackPressed()
        })
        // Restarts the whole activity rather than refreshing views in place.
        mainViewModel.openSettingsEvent.observe(this, {
            restartActivity()
        })
        // Reveals the content and removes the loading view whatever the value is. The action bar
        // is only shown when the value is true.
        mainViewModel.visibleState.observe(this, {
            if (it) supportActionBar?.show()
            loadingView?.visibility = View.GONE
            contentFrame?.visibility = View.VISIBLE
        })

        // An interstitial is shown when a sub-page opens, and a native ad is loaded once the
        // sub-page is ready. Both are skipped for premium users or when ScreenUtil.shouldShowAd
        // says no.
        mainViewModel.subPageOpenedEvent.observe(this, {
            if (!ScreenUtil.isPremium(this) && ScreenUtil.shouldShowAd(this)) showInterstitialAd()
        })
        mainViewModel.subPageReadyEvent.observe(this, {
            if (!ScreenUtil.isPremium(this) && ScreenUtil.shouldShowAd(this)) loadNativeAd()
        })
        mainViewModel.accessibilityRequestEvent.observe(this, {
            showAccessibilityDialog()
        })
    }

    /**
     * Stores a loaded ad for showInterstitialAd, or clears the field on failure. Either outcome
     * ends the loading state.
     */
    private fun loadInterstitialAd() {
        AdManagerInterstitialAd.load(
                this,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                AdManagerAdRequest.Builder().build(),
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {
                        this@MainActivity.interstitialAd = interstitialAd
                        interstitialLoading = false
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                        interstitialLoading = false
                    }
                })
    }

    /**
     * Without a ready ad, or for premium users, this only starts a load, and the ad is shown on a
     * later call. Otherwise the ad is shown when more than an hour has passed since the last show.
     * For example, a call 30 minutes after a show is skipped, and the loaded ad stays in the field
     * for later.
     */
    private fun showInterstitialAd(){
        if(interstitialAd == null || ScreenUtil.isPremium(this)){
            requestInterstitialAd()
        } else {
            interstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                // Dismissal and show failure both drop the reference, so the next call to
                // showInterstitialAd starts a fresh load.
                override fun onAdDismissedFullScreenContent() {
                    interstitialAd = null
                }
                override fun onAdShowedFullScreenContent() {
                    requestInterstitialAd()
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    interstitialAd = null
                }
            })
            val now = System.currentTimeMillis()
            // Show at most one interstitial per hour
            if(now - lastInterstitialTime > 3600_000){
                interstitialAd?.show(this)
                lastInterstitialTime = now
            }
        }
    }

    /**
     * Starts a load only when none is running and no ad is held, so repeated calls do not stack
     * requests.
     */
    private fun requestInterstitialAd() {
        if (!interstitialLoading && interstitialAd == null) {
            interstitialLoading = true
            loadInterstitialAd()
        }
    }

    /**
     * Requests one native ad and places it in adContainer. The container is hidden if loading
     * fails.
     */
    private fun loadNativeAd() {
        AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID").forNativeAd { nativeAd ->
                    if (isDestroyed || isFinishing || isChangingConfigurations) {
                        nativeAd.destroy()
                        return@forNativeAd
                    }
                    // The previous ad is destroyed before its reference is overwritten, so only
                    // one native ad is held at a time.
                    this.nativeAd?.destroy()
                    this.nativeAd = nativeAd
                    val adView = layoutInflater.inflate(R.layout.ad_unified, null) as NativeAdView
                    populateNativeAdView(nativeAd, adView)
                    // The ad is placed into the container only after populateNativeAdView has
                    // filled the new view.
                    adContainer.visibility = View.VISIBLE
                    adContainer.removeAllViews()
                    adContainer.addView(adView)
                }
                .withNativeAdOptions(
                        NativeAdOptions.Builder()
                                .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                                .build())
                .withAdListener(object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        adContainer.visibility = View.VISIBLE
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        adContainer.visibility = View.GONE
                    }

                })
                .build()
                .loadAd(AdManagerAdRequest.Builder().build())
    }

    /**
     * Registers each asset view with the NativeAdView and then fills it from the ad. Missing
     * optional assets are hidden with INVISIBLE, which keeps the layout stable, except for the
     * icon, which uses GONE and frees its space.
     */
    fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media))
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline))
        adView.setBodyView(adView.findViewById(R.id.ad_body))
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action))
        adView.setIconView(adView.findViewById(R.id.ad_app_icon))
        adView.setPriceView(adView.findViewById(R.id.ad_price))
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars))
        adView.setStoreView(adView.findViewById(R.id.ad_store))
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser))

        val headlineView = adView.headlineView
        (headlineView as TextView).text = nativeAd.headline
        adView.mediaView?.setMediaContent(nativeAd.mediaContent)

        if (nativeAd.body == null) adView.bodyView?.visibility = View.INVISIBLE
        else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) adView.callToActionView?.visibility = View.INVISIBLE
        else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.icon == null) adView.iconView?.visibility = View.GONE
        else {
            (adView.iconView as ImageView).setImageDrawable(
                    nativeAd.icon?.drawable)
            adView.iconView?.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) adView.priceView?.visibility = View.INVISIBLE
        else {
            adView.priceView?.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) adView.storeView?.visibility = View.INVISIBLE
        else {
            adView.storeView?.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.starRating == null) adView.starRatingView?.visibility = View.INVISIBLE
        else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView?.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) adView.advertiserView?.visibility = View.INVISIBLE
        else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView?.visibility = View.VISIBLE
        }

        // setNativeAd is called after every asset view is registered and filled, so the SDK can
        // track the registered views.
        adView.setNativeAd(nativeAd)
        // The !! means an ad without media content throws here.
        val vc = nativeAd.mediaContent!!.videoController

        // When a video ad finishes, a new native ad is requested. Through loadNativeAd's callback,
        // that new ad destroys and replaces this one in adContainer.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    loadNativeAd()
                    super.onVideoEnd()
                }
            })
        }
    }
}
