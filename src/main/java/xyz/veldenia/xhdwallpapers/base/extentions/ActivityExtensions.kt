/*
 * Helpers for launching activities with paired enter and exit animations, delegating keyboard
 * hiding to BaseUtils, and putting a window into sticky immersive full-screen mode. Each launcher
 * first calls the framework start method and then overridePendingTransition, which applies to the
 * launch just requested.
 */
package xyz.veldenia.xhdwallpapers.base.extentions

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.utils.BaseUtils

/**
 *
 * Activity Extension functions
 */

fun Activity.startActivityWithDefaultAnimations(intent: Intent) {
    startActivity(intent)
    // Must run right after startActivity, because it overrides only the transition that call has
    // just queued.
    overridePendingTransition(R.anim.activity_move_in_from_right, R.anim.activity_move_out_to_left)
}

fun Activity.startActivityForResultWithDefaultAnimations(intent: Intent, requestCode: Int) {
    startActivityForResult(intent, requestCode)
    overridePendingTransition(R.anim.activity_move_in_from_right, R.anim.activity_move_out_to_left)
}

fun Activity.startActivityWithBottomInAnimation(intent: Intent) {
    startActivity(intent)
    // The new screen slides in from the bottom while the current one uses default_exit.
    overridePendingTransition(R.anim.activity_move_in_from_bottom, R.anim.default_exit)
}

fun Activity.startActivityForResultWithBottomInAnimation(intent: Intent, requestCode: Int) {
    startActivityForResult(intent, requestCode)
    overridePendingTransition(R.anim.activity_move_in_from_bottom, R.anim.default_exit)
}

fun AppCompatActivity.hideKeyboard() = BaseUtils.hideKeyboard(this)

/**
 * Assigns the whole systemUiVisibility value rather than OR-ing into it, so any flag set earlier
 * on the decor view is cleared.
 */
fun hideSystemUI(window: Window) {
    val decorView = window.decorView

    decorView.systemUiVisibility = (
            // Hide nav bar.
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    // Hide status bar.
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    // Allow to show nav & status bars temporarily.
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    // Keep the content laid out behind the bars.
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
}
