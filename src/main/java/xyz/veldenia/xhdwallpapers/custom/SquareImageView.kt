/*
 * Lets the parent measure the width as usual, then sets only the height to match it, so grid tiles
 * come out square.
 */
package xyz.veldenia.xhdwallpapers.custom

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/** Always as tall as it is wide. */
class SquareImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
