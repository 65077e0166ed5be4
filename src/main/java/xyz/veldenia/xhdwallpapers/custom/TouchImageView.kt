/*
 * Implements pinch zoom and drag pan by keeping one image matrix: fitImage resets it to a center
 * crop when the drawable or size changes, the scale detector and move events post scales and
 * translations onto it, and applyMatrix pushes any edge gap out before installing it. zoom holds
 * the scale relative to that crop.
 */
package xyz.veldenia.xhdwallpapers.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration

import androidx.appcompat.widget.AppCompatImageView

/**
 * Starts center-cropped, zooms up to 4x with a pinch and pans with a drag. A tap that neither
 * moved nor zoomed still reaches the OnClickListener.
 */
class TouchImageView(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    private val touchMatrix = Matrix()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var zoom = 1f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * True from a down until the finger moves past touchSlop or a second finger lands; only while
     * it holds does ACTION_UP click.
     */
    private var isTap = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The clamp keeps the total in range: at zoom 3.5 a scaleFactor of 1.5 would reach
            // 5.25, capped to 4, so factor becomes 4 / 3.5, about 1.14.
            val factor = (zoom * detector.scaleFactor).coerceIn(1f, 4f) / zoom
            zoom *= factor
            touchMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        fitImage()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitImage()
    }

    // The super constructor can call this before the fields exist, but the size is still 0 then.
    private fun fitImage() {
        val image = drawable
        if (width == 0 || height == 0 || image == null || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return
        // The larger ratio makes the image cover both sides: a 1000x2000 image in a 1080x1920 view
        // scales by max(1.08, 0.96) = 1.08 to 1080x2160, and the translate shifts it up by 120 to
        // center the overflow.
        val scale = maxOf(width.toFloat() / image.intrinsicWidth, height.toFloat() / image.intrinsicHeight)
        touchMatrix.setScale(scale, scale)
        touchMatrix.postTranslate((width - image.intrinsicWidth * scale) / 2, (height - image.intrinsicHeight * scale) / 2)
        zoom = 1f
        applyMatrix()
    }

    // Keeps the image covering the view: any gap at an edge is closed before the matrix is used.
    private fun applyMatrix() {
        val image = drawable ?: return
        val bounds = RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat())
        touchMatrix.mapRect(bounds)
        // If the right or bottom edge sits inside the view, the first term pushes the image out to
        // it; if the left or top edge moved past 0, the second pulls it back. While the image is
        // at least as big as the view, only one term per axis can be nonzero.
        touchMatrix.postTranslate(
            (width - bounds.right).coerceAtLeast(0f) - bounds.left.coerceAtLeast(0f),
            (height - bounds.bottom).coerceAtLeast(0f) - bounds.top.coerceAtLeast(0f)
        )
        imageMatrix = touchMatrix
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isTap = true
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_DOWN -> isTap = false
            // Index 0 may be the lifted pointer, so panning continues from the one that stays.
            MotionEvent.ACTION_POINTER_UP -> {
                val remaining = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(remaining)
                lastY = event.getY(remaining)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastX
                val dy = event.y - lastY
                // Jitter under touchSlop is swallowed without panning, so a tap stays a tap.
                if (isTap && Math.hypot(dx.toDouble(), dy.toDouble()) <= touchSlop) return true
                isTap = false
                // During a pinch the scale detector already moves the image, so panning waits.
                if (!scaleDetector.isInProgress) {
                    touchMatrix.postTranslate(dx, dy)
                    applyMatrix()
                }
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> if (isTap) performClick()
        }
        return true
    }
}
