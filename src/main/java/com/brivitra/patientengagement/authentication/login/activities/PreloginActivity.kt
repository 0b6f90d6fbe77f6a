/*
 * Applies shared window styling to login-flow screens and, on creation, reports itself to the
 * application component's onAppResumed if that API is registered. setActionBarColor paints the
 * action bar and stores a text color, and later setTitle calls apply that color as a foreground
 * span over the whole title, so the color must be set before the title. setStatusBarColor tints
 * the status bar and switches it to its light-bar appearance when ColorUtil judges the color
 * light.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Window
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.utilities.color.ColorUtil

/**
 * Base activity for activities in the login component.
 */
open class PreloginActivity : AppCompatActivity() {
    /**
     * Null until setActionBarColor runs; while it is null, setTitle passes titles through
     * unstyled.
     */
    private var actionBarTextColor: Int? = null

    private fun setLightStatusBars(window: Window, setLight: Boolean) {
        val windowInsetsController = WindowCompat.getInsetsController(
            window, window.decorView
        )
        windowInsetsController.isAppearanceLightStatusBars = setLight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ComponentAPIProvider.getInstance()
            .getApi(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.onAppResumed(this)
    }

    /**
     * Sets the action bar color and action bar textColor
     * @param backgroundColor action bar color
     * @param textColor action bar textColor
     */

    @SuppressLint("DiscouragedApi")
    fun setActionBarColor(@ColorInt backgroundColor: Int, @ColorInt textColor: Int) {
        supportActionBar?.setBackgroundDrawable(ColorDrawable(backgroundColor))
        this.actionBarTextColor = textColor
    }

    /**
     * Sets the status bar color in this activity
     * @param statusBarColor status bar color
     */
    fun setStatusBarColor(@ColorInt statusBarColor: Int) {
        window?.statusBarColor = statusBarColor
        window?.let {
            // A light bar gets isAppearanceLightStatusBars = true, which draws dark status bar
            // content so it stays readable against the light background.
            val statusBarIsLightColor = ColorUtil.isLightColor(this, statusBarColor)
            setLightStatusBars(it, statusBarIsLightColor)
        }
    }

    override fun setTitle(title: CharSequence?) {
        // Copied to a local val because a mutable property cannot be smart-cast to a non-null Int
        // for the span below.
        val currentActionBarTextColor = actionBarTextColor
        if (currentActionBarTextColor == null) {
            super.setTitle(title)
            return
        }
        // The span covers 0 to length with SPAN_INCLUSIVE_INCLUSIVE, so text later inserted at
        // either end takes the same color.
        val spannableTitle = SpannableString(title)
        spannableTitle.setSpan(
            ForegroundColorSpan(currentActionBarTextColor),
            0,
            spannableTitle.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        super.setTitle(spannableTitle)
    }
}
