package xyz.veldenia.xhdwallpapers.custom

import android.app.ProgressDialog
import android.content.Context

object CustomProgressDialog {

    /** Shows a horizontal bar from 0 to 100 that the user cannot cancel. */
    fun showProgressHorizontal(context: Context, message: String): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setMessage(message)
        progressDialog.max = 100
        progressDialog.setCancelable(false)
        progressDialog.show()
        return progressDialog
    }

    // The window may already be gone, for example after the activity finished, so failures
    // are only printed.
    fun hideProgress(progressDialog: ProgressDialog?) {
        try {
            if (progressDialog?.isShowing == true) {
                progressDialog.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
