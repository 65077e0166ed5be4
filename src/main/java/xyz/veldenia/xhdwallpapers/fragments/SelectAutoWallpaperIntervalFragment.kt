/*
 * Shows a bottom sheet of seven radio buttons for the automatic wallpaper change interval. It
 * preselects the button whose numeric string resource equals the interval read from
 * PreferenceUtils, and the save view writes the chosen value back and dismisses. onCreate applies
 * the theme, setupDialog inflates the layout and configures the sheet's behavior, and initViews
 * then wires the buttons. A callback registered in setupDialog closes the dialog as soon as the
 * sheet collapses or hides.
 */
package xyz.veldenia.xhdwallpapers.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

class SelectAutoWallpaperIntervalFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect when called before the dialog is created, so it belongs here
        // rather than in setupDialog.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val view = View.inflate(context, R.layout.dialog_bs_fragment_select_interval, null)
        dialog.setContentView(view)
        // Clears the background of the inflated layout's parent container so the layout's own
        // shape shows; the cast fails if that parent is not a View.
        context?.let {
            (view.parent as View).setBackgroundColor(
                ContextCompat.getColor(it, R.color.colorFullTransparent)
            )
        }
        val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With a peek height of zero a collapsed sheet shows nothing, which is why the
            // callback below treats collapsed the same as hidden and dismisses.
            bottomSheetBehavior.peekHeight = 0
            bottomSheetBehavior.addBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
        initViews(view)
    }

    private fun initViews(view: View) {
        val rgIntervalSelection: RadioGroup = view.findViewById(R.id.rgIntervalSelection)
        val rbInterval1: AppCompatRadioButton = rgIntervalSelection.findViewById(R.id.rbInterval1)
        val rbInterval2: AppCompatRadioButton = rgIntervalSelection.findViewById(R.id.rbInterval2)
        val rbInterval3: AppCompatRadioButton = rgIntervalSelection.findViewById(R.id.rbInterval3)
        val rbInterval4: AppCompatRadioButton = rgIntervalSelection.findViewById(R.id.rbInterval4)
        val rbInterval5: AppCompatRadioButton = rgIntervalSelection.findViewById(R.id.rbInterval5)
        val rbInterval6: AppCompatRadioButton = rgIntervalSelection.findViewById(R.id.rbInterval6)
        val rbInterval7: AppCompatRadioButton = rgIntervalSelection.findViewById(R.id.rbInterval7)

        // Kept as a var so the save handler can fall back to this stored value when no button is
        // checked or parsing fails.
        var selectedInterval = PreferenceUtils.getWallpaperChangeIntervalFromPref()

        // Each branch parses its resource string to Long, and the first equal one wins; a stored
        // value matching none leaves every button unchecked. For example, if interval_value_3
        // parses to the stored number, only rbInterval3 is checked.
        when (selectedInterval) {
            getString(R.string.interval_value_1).toLong() -> {
                rbInterval1.isChecked = true
            }
            getString(R.string.interval_value_2).toLong() -> {
                rbInterval2.isChecked = true
            }
            getString(R.string.interval_value_3).toLong() -> {
                rbInterval3.isChecked = true
            }
            getString(R.string.interval_value_4).toLong() -> {
                rbInterval4.isChecked = true
            }
            getString(R.string.interval_value_5).toLong() -> {
                rbInterval5.isChecked = true
            }
            getString(R.string.interval_value_6).toLong() -> {
                rbInterval6.isChecked = true
            }
            getString(R.string.interval_value_7).toLong() -> {
                rbInterval7.isChecked = true
            }
        }

        val tvSave: AppCompatTextView = view.findViewById(R.id.tvSave)

        tvSave.setOnClickListener {
            try {
                // checkedRadioButtonId is -1 when nothing is checked, so no branch runs and the
                // previously stored interval is saved unchanged.
                when (rgIntervalSelection.checkedRadioButtonId) {
                    R.id.rbInterval1 -> selectedInterval = getString(R.string.interval_value_1).toLong()
                    R.id.rbInterval2 -> selectedInterval = getString(R.string.interval_value_2).toLong()
                    R.id.rbInterval3 -> selectedInterval = getString(R.string.interval_value_3).toLong()
                    R.id.rbInterval4 -> selectedInterval = getString(R.string.interval_value_4).toLong()
                    R.id.rbInterval5 -> selectedInterval = getString(R.string.interval_value_5).toLong()
                    R.id.rbInterval6 -> selectedInterval = getString(R.string.interval_value_6).toLong()
                    R.id.rbInterval7 -> selectedInterval = getString(R.string.interval_value_7).toLong()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            PreferenceUtils.setWallpaperChangeIntervalToPref(selectedInterval)
            dismiss()
        }
    }

    /**
     * Initialized at construction, so it already exists when setupDialog registers it.
     */
    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED ||
                    newState == BottomSheetBehavior.STATE_HIDDEN
                ) {
                    dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }
}
