/*
 * A non-cancellable dialog on a transparent window background, whose layout shows a progress
 * indicator with text supplied by the caller.
 */
package xyz.veldenia.xhdwallpapers.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import xyz.veldenia.xhdwallpapers.R

class DialogWithProgressbar(
    context: Context,
    private val progressText: String
) : Dialog(context) {

    /**
     * Content is built here rather than in onCreate, so the layout and text appear only if a
     * caller invokes create() before showing the dialog.
     */
    override fun create() {
        val view = View.inflate(context, R.layout.dialog_with_progressbar, null)
        setContentView(view)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        view.findViewById<AppCompatTextView>(R.id.tvProgressText).text = progressText
    }

}
