/*
 * Starts outside screens through view and send intents: a rate prompt, the store page, a more-apps
 * link and an email draft. Each method builds its intent from constants or string resources and
 * starts it from the given context.
 */
package xyz.veldenia.xhdwallpapers.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.constants.BaseConstants

object AppInfoUtil {

    /**
     * The positive button calls rateUs. The negative button has a null listener, so it only
     * dismisses the dialog.
     */
    fun showRateUsDialog(context: Context) {
        AlertDialog.Builder(context)
            .setTitle(R.string.label_rate_us)
            .setMessage(R.string.msg_rate_us)
            .setPositiveButton(R.string.label_rate_us) { _, _ -> rateUs(context) }
            .setNegativeButton(R.string.label_later, null)
            .show()
    }

    /**
     * Opens this app's page in the store app, or in a browser when no store app is installed.
     */
    fun rateUs(context: Context) {
        // The market URL needs an app that can handle it. Without one, startActivity throws
        // ActivityNotFoundException and the catch retries with the web URL, where "=" joins the
        // package name.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BaseConstants.PlayStoreMarketUrl + context.packageName)))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BaseConstants.PlayStoreAppUrl + "=" + context.packageName)))
        }
    }

    /**
     * The target link comes only from a string resource.
     */
    fun moreApps(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.more_apps_url))))
    }

    /**
     * SENDTO with a mailto URI offers only email apps; the subject is prefilled with the app name.
     */
    fun contactUs(context: Context) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.contact_email)))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        context.startActivity(intent)
    }
}
