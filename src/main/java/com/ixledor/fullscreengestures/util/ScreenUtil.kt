/*
 * Gathers the app's helpers for stored settings, permission checks, locale switching, action icons
 * and outbound intents into one object. Every stored value goes through the shared
 * PreferenceHelper preferences, keyed by fixed strings such as "SEN_LEFT" or by a gesture name, so
 * each getter and setter pair must use the same key. getActionIcon joins two of these: it reads a
 * gesture's action code, falls back to getDefaultAction, and renders either a tinted built-in
 * drawable or an installed app's icon. The locale helpers save the chosen language and return a
 * context configured for it. Most intent helpers swallow launch failures.
 */
package com.ixledor.fullscreengestures.util

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.ixledor.fullscreengestures.R
import com.ixledor.fullscreengestures.service.FSGService
import com.ixledor.preference.PreferenceHelper
import com.ixledor.preference.delegate.BooleanPreference
import com.ixledor.preference.delegate.LongPreference

import java.util.Locale

object ScreenUtil {

    fun shareApp(context: Context?) {
            // A null context does nothing. The chooser offers every app that accepts plain text,
            // with the app name as subject and a store page link built from this app's own package
            // name.
            if (context != null) {
                val appName = context.getString(R.string.app_name)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                val appPackageName = context.packageName
                val appLink = "https://play.google.com/store/apps/details?id=$appPackageName"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName)
                shareIntent.putExtra(Intent.EXTRA_TEXT, appLink)
                context.startActivity(Intent.createChooser(shareIntent, "Share via..."))
            }
    }

    fun sendBroadcastAction(context: Context, action: String) {
        // The intent carries only the action, with no target package or extras.
        context.sendBroadcast(Intent(action))
    }

    fun sendFeedbackEmail(context: Context) {
        val sendMail = "feedback@studio.example"
        // The bare mailto: URI limits ACTION_SENDTO to mail apps; the recipient comes from
        // EXTRA_EMAIL, and any launch failure is ignored.
        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(sendMail))
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        }
        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (_: Exception) { }
    }

    fun openDeveloperPage(context: Context) {
        // A missing viewer or any other launch failure is ignored; openPrivacyPolicy below behaves
        // the same way.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"))
            context.startActivity(intent)
        } catch (_: Exception) { }
    }

    fun openPrivacyPolicy(context: Context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy"))
            context.startActivity(intent)
        } catch (_: Exception) { }
    }

    // String
    fun saveString(context: Context, name: String, value: String) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after sees the new value.
        PreferenceHelper.instance.manager().preferences().edit().putString(name, value).apply()
    }

    fun getString(context: Context, name: String, defaultValue: String): String? {
        // SharedPreferences.getString returns a nullable String, which is why callers here add !!.
        return PreferenceHelper.instance.manager().preferences().getString(name, defaultValue)
    }

    // Int
    fun saveInt(context: Context, name: String, value: Int) {
        PreferenceHelper.instance.manager().preferences().edit().putInt(name, value).apply()
    }

    fun getInt(context: Context, name: String, value: Int): Int {
        return PreferenceHelper.instance.manager().preferences().getInt(name, value)
    }

    // Boolean
    fun saveBoolean(context: Context, name: String, value: Boolean) {
        PreferenceHelper.instance.manager().preferences().edit().putBoolean(name, value).apply()
    }

    fun getBoolean(context: Context, name: String, value: Boolean): Boolean {
        return PreferenceHelper.instance.manager().preferences().getBoolean(name, value)
    }

    fun isPremium(context: Context): Boolean {
        // Returns false until the "PREMIUM_VERSION" flag has been stored as true.
        return getBoolean(context, "PREMIUM_VERSION", false)
    }

    fun shouldShowAd(context: Context): Boolean {
        // Reads the "AD_BLOCKER" flag, which counts as true when it was never stored.
        return getBoolean(context, "AD_BLOCKER", true)
    }

    fun needsPermissionSetup(context: Context): Boolean {
        // True when either the overlay permission or the accessibility service is missing, so both
        // must be granted for this to be false.
        return !canDrawOverlays(context) || !isAccessibilityServiceEnabled(context)
    }

    var requestAccess by BooleanPreference("request_acc", false)

    var isFirstLaunch by BooleanPreference("first_launch", true)

    var timeShowAskUpgrade by LongPreference(
        "TIME_SHOW_ASK_UP",
        0L
    )
        /**
         * Only code inside ScreenUtil can assign it; other callers can only read it.
         */
        private set

    // Permissions
    // Overlay permission
    fun canDrawOverlays(context: Context): Boolean =
        Settings.canDrawOverlays(context)


    // SwipeAreas
    fun getSensitivityBottom(context: Context): Int {
        // Unset sensitivities read as 0 and unset sizes as 40; each setter writes the key its
        // getter reads, for example setSizeLeft and getSizeLeft both use "SIZE_LEFT".
        return getInt(context, "SEN_BOTTOM", 0)
    }

    // Customize
    fun setSensitivityBottom(context: Context, value: Int) {
        saveInt(context, "SEN_BOTTOM", value)
    }

    fun setSensitivityLeft(context: Context, value: Int) {
       saveInt(context, "SEN_LEFT", value)
    }


    fun setSensitivityRight(context: Context, value: Int) {
       saveInt(context, "SEN_RIGHT", value)
    }

    fun setSizeLeft(context: Context, value: Int) {
        saveInt(context, "SIZE_LEFT", value)
    }

    fun setSizeRight(context: Context, value: Int) {
        saveInt(context, "SIZE_RIGHT", value)
    }


    fun getSensitivityLeft(context: Context): Int {
        return getInt(context, "SEN_LEFT", 0)
    }

    fun getSensitivityRight(context: Context): Int {
        return getInt(context, "SEN_RIGHT", 0)
    }

    fun getSizeRight(context: Context): Int {
        return getInt(context, "SIZE_RIGHT", 40)
    }

    fun getSizeLeft(context: Context): Int {
        return getInt(context, "SIZE_LEFT", 40)
    }

    fun isActivityEnabled(context: Context, componentName: ComponentName): Boolean {
        return try {
            val pm = context.packageManager
            // Any lookup failure, such as an unknown component, is reported as false rather than
            // thrown.
            pm.getActivityInfo(componentName, 0).enabled
        } catch (e: Exception) {
            false
        }
    }

    fun isAccessibilityServiceEnabled(context: Context): Boolean {
        val accessibilityManager =
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // FEEDBACK_ALL_MASK lists enabled services of every feedback type.
        val serviceInfo = accessibilityManager.getEnabledAccessibilityServiceList(
            AccessibilityServiceInfo.FEEDBACK_ALL_MASK
        )
        for (info in serviceInfo) {
            // Service ids take the package/class form with the class shortened relative to the
            // package, so for package p this looks for "p/.service.FSGService"; contains also
            // accepts any id that merely includes that text.
            if (info.id.contains(context.packageName + "/.service." + FSGService::class.java.simpleName)) {
                return true
            }
        }
        return false
    }

    fun getScreenWidth(context: Context): Int {
        // Read from the context's display metrics, which can leave out system bar space;
        // getRealScreenHeight gives the full height.
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    val isAndroid7OrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    val isAndroidOreoOrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    val isAndroidPOrLater: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    val isSupported: Boolean
        get() = true

    fun logMessage(content: String) {
    }

     private fun saveLanguage(context: Context, language: String) {
        saveString(context, "LANGUAGE", language)
    }

     fun getLanguage(context: Context): String {
        // Falls back to "en" when nothing is stored, while applySavedLanguage falls back to the
        // device language. After applySavedLanguage runs once, changeLanguage has saved that
        // language, so both then agree.
        return getString(context, "LANGUAGE", "en")!!
    }

    fun applySavedLanguage(context: Context): Context {
        val deviceLang = Locale.getDefault().language
        // Example: on a device set to French with nothing saved, savedLang is "fr", which
        // changeLanguage then stores.
        val savedLang = getString(context, "LANGUAGE", deviceLang)!!
        return changeLanguage(context, savedLang)
    }

     fun changeLanguage(context: Context, language: String): Context {
        // The language is stored on every call, including calls from applySavedLanguage. Android N
        // and later get a new configuration context, while older releases have their resources
        // updated in place.
        saveLanguage(context, language)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createLocaleContext(context, language)
        } else {
            applyLocaleLegacy(context, language)
        }
    }

    private fun createLocaleContext(context: Context, language: String): Context {
        val locale = Locale(language)
        // setDefault changes the default locale for the whole process, not just the returned
        // context.
        Locale.setDefault(locale)

        val configuration: Configuration = context.resources.configuration
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)  // for RTL support

        // Only the returned context carries the locale, so callers must use it in place of the one
        // they passed in.
        return context.createConfigurationContext(configuration)
    }

    private fun applyLocaleLegacy(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)

        val resources: Resources = context.resources
        val configuration: Configuration = resources.configuration
        configuration.locale = locale
        configuration.setLayoutDirection(locale)

        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)

        // The same context is returned because its resources were changed directly.
        return context
    }

    fun getDefaultAction(from: String): Int {
        // Gives default action codes per gesture name, using the numbering getActionIcon uses: 1
        // back, 2 home, 3 recent apps, and 0 for every hold and for unknown names.
        return when (from) {
            "RIGHT_SWIPE" -> {
                1
            }

            "RIGHT_HOLD" -> {
                0
            }

            "LEFT_SWIPE" -> {
                3
            }

            "LEFT_HOLD" -> {
                0
            }

            "BOTTOM_LEFT_HOLD",
            "BOTTOM_RIGHT_HOLD",
            "BOTTOM_CENTER_HOLD" -> {
                0
            }

            "BOTTOM_LEFT_SWIPE" -> {
                3
            }

            "BOTTOM_RIGHT_SWIPE" -> {
                1
            }

            "BOTTOM_CENTER_SWIPE" -> {
                2
            }

            else -> {
                0
            }
        }
    }

    fun getActionIcon(context: Context, actionName: String): Bitmap {
        val result: Drawable?

        val gestureCode = getInt(context, actionName, getDefaultAction(actionName))
        // Codes above 15 mean an app was chosen, so the icon comes from the package stored under
        // the gesture name plus "_APP". If that package is gone, getAppIcon returns null and the
        // bitmap stays transparent.
        if (gestureCode > 15) {
            result = getAppIcon(
                context,
                (getString(context, actionName + "_APP", ""))!!
            )
        } else {
            // Code 0 and any other unmatched value, including negatives, fall through to ic_none.
            val iconResId = when (gestureCode) {
                1 -> R.drawable.ic_back
                2 -> R.drawable.ic_home
                3 -> R.drawable.ic_recent
                4 -> R.drawable.ic_switch_app
                5 -> R.drawable.ic_power_menu
                6 -> R.drawable.ic_volume_up
                7 -> R.drawable.ic_volume_down
                8 -> R.drawable.ic_notification
                9 -> R.drawable.ic_quick_settings
                10 -> R.drawable.ic_google_now
                11 -> R.drawable.ic_google_assistant
                12 -> R.drawable.ic_lock_screen
                13 -> R.drawable.ic_take_screenshot
                14 -> R.drawable.ic_toggle_flashlight
                15 -> R.drawable.ic_toggle_split_screen
                else -> R.drawable.ic_none
            }
            result = context.getDrawable(iconResId)
            result?.let {
                val defaultColor = ContextCompat.getColor(context, R.color.white)
                // Built-in icons take the saved "ICON_COLOR" tint, white by default; app icons are
                // drawn without a tint.
                val tintColor = getInt(context, "ICON_COLOR", defaultColor)
                DrawableCompat.setTint(it, tintColor)
            }
        }

        // The drawable is stretched to fill a square bitmap whose side is the display_ic_size
        // dimension in pixels, on a cleared transparent background.
        val iconSize = context.resources.getDimensionPixelSize(R.dimen.display_ic_size)
        val iconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
        val iconCanvas = Canvas(iconBitmap)
        iconCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        result?.setBounds(0, 0, iconCanvas.width, iconCanvas.height)
        result?.draw(iconCanvas)
        return iconBitmap
    }

    /* App drawable icons */
    fun getAppIcon(context: Context, appItem: String): Drawable? {
        var icon: Drawable? = null
        // Any failure, such as the package not being installed, leaves icon null.
        try {
            val pm = context.packageManager
            icon = pm.getApplicationIcon(appItem)
        } catch (e: Exception) {
        }
        return icon
    }


    /* Default launcher check */
    fun isDefaultLauncher(context: Context, packageName: String): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            // If no home activity resolves, the !! throws and the catch turns that into false.
            val resolveInfo = context.packageManager
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            val activityInfo = resolveInfo?.activityInfo
            activityInfo!!.packageName == packageName
        } catch (e: Exception) {
            false
        }
    }

    fun vibrate(mContext: Context, duration: Int) {
        // Durations of zero or less do nothing. From Oreo on, a one-shot VibrationEffect at
        // default amplitude is used; older releases use the plain millisecond overload.
        if (duration > 0) {
            val vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        duration.toLong(),
                        VibrationEffect.DEFAULT_AMPLITUDE
                    )
                )
            } else {
                vibrator.vibrate(duration.toLong())
            }
        }
    }

    fun openAppInStore(context: Context?) {
        val appStoreAddress = "market://details?id="
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(appStoreAddress + context?.packageName)
        )
        // With a null context nothing starts, because the safe call skips startActivity. Only
        // ActivityNotFoundException is caught, which covers devices with no app for market: links.
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
        }
    }

    fun openApp(context: Context?, packageName: String) {
        // Opens the store page for packageName rather than launching the app; otherwise it behaves
        // like openAppInStore.
        val appStoreAddress = "market://details?id="
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(appStoreAddress + packageName)
        )
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
        }
    }

    fun getRealScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Starts at 0,0 and is filled in by getRealSize.
        val realSize = Point()
        // Includes the system bars, unlike getScreenHeight.
        windowManager.defaultDisplay.getRealSize(realSize)
        return realSize.y
    }

}
