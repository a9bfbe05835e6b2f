/*
 * Serves as the common base for startup screens. Before each onCreate, it forces the app's
 * resources to the device language and picks day or night mode from a stored preference. Both run
 * before super.onCreate so that AppCompat creates the activity with the chosen configuration. It
 * also offers helpers for reading the current night mode and hiding the soft keyboard.
 */
package com.fenmenix.rawbike.view.activities.startup

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

import com.fenmenix.rawbike.utils.SharedPrefs

import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setAppLocale()

        // A true "app_day_mode" forces day mode; otherwise night mode is forced.
        if (SharedPrefs.getBoolean("app_day_mode")) {
            delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
        } else {
            delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
        }

        super.onCreate(savedInstanceState)
    }

    fun isDarkTheme(activity: Activity): Boolean {

        // Only the night bits are kept before comparing; for example uiMode 0x21 masks with 0x30
        // to 0x20, which is UI_MODE_NIGHT_YES.
        return activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * hide keyboard
     */
    fun Activity.HideKeyboard() {
        val view = currentFocus
        // Does nothing when no view has focus or the focused view has no window token.
        view?.windowToken?.let { token ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * The same, for callers that pass the activity as an argument.
     */
    @JvmName("hideKeyboardOf")
    fun HideKeyboard(activity: Activity) {
        // Both forms would compile to the same JVM signature taking an Activity, which is why this
        // one carries a separate JVM name.
        activity.HideKeyboard()
    }

    private fun setAppLocale() {
        val deviceLanguage = Locale.getDefault().language
        // The device language is stored again on every screen creation, so the saved value follows
        // changes to the system language.
        SharedPrefs.save("DEVICE_LANGUAGE", deviceLanguage)
        Log.d("locale", deviceLanguage)
        val dm: DisplayMetrics = resources.displayMetrics
        val conf: Configuration = resources.configuration
        // setLocale exists from API 17; older versions assign the locale field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(Locale(deviceLanguage.toLowerCase()))
        } else {
            conf.locale = Locale(deviceLanguage.toLowerCase())
        }

        resources.updateConfiguration(conf, dm)
    }
}
