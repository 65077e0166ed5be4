/*
 * Uses the same bottom sheet pattern to choose which screen gets the automatic wallpaper. Three
 * radio buttons map to the strings "BothScreen", "HomeScreen" and "LockScreen"; the button
 * matching the value from PreferenceUtils is preselected, and the choice is written back on save.
 * setupDialog expands the sheet, removes its peek height and registers a callback that dismisses
 * on collapse or hide, then initViews binds the buttons.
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

class SelectAutoWallpaperScreenFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val view = View.inflate(context, R.layout.dialog_fragment_bs_wallpaper_screen, null)
        dialog.setContentView(view)
        context?.let {
            (view.parent as View).setBackgroundColor(
                ContextCompat.getColor(it, R.color.colorFullTransparent)
            )
        }
        val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            // Opens fully expanded right away instead of starting at a peek position.
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.peekHeight = 0
            bottomSheetBehavior.addBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
        initViews(view)
    }

    private fun initViews(view: View) {
        val rgScreenSelection: RadioGroup = view.findViewById(R.id.rgScreenSelection)
        val rbBoth: AppCompatRadioButton = rgScreenSelection.findViewById(R.id.rbBoth)
        val rbHome: AppCompatRadioButton = rgScreenSelection.findViewById(R.id.rbHome)
        val rbLock: AppCompatRadioButton = rgScreenSelection.findViewById(R.id.rbLock)

        // Held in a var so the save handler reuses the stored string when no button is checked.
        var selectedScreen = PreferenceUtils.getSelectedScreenFromPref()

        // Matches exact, case-sensitive strings; any other stored value leaves every button
        // unchecked.
        when (selectedScreen) {
            "LockScreen" -> {
                rbLock.isChecked = true
            }
            "HomeScreen" -> {
                rbHome.isChecked = true
            }
            "BothScreen" -> {
                rbBoth.isChecked = true
            }
        }

        val tvSave: AppCompatTextView = view.findViewById(R.id.tvSave)

        tvSave.setOnClickListener {
            try {
                // With no button checked the id is -1, no branch matches, and the stored screen
                // string is saved again unchanged.
                when (rgScreenSelection.checkedRadioButtonId) {
                    R.id.rbBoth -> selectedScreen = "BothScreen"
                    R.id.rbHome -> selectedScreen = "HomeScreen"
                    R.id.rbLock -> selectedScreen = "LockScreen"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // These three literals must stay identical to the ones matched above, or a saved
            // choice would not be preselected the next time the sheet opens.
            PreferenceUtils.setSelectedScreenToPref(selectedScreen)
            dismiss()
        }
    }

    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Because peekHeight is zero, a collapsed sheet is effectively gone, so dismissing
                // here removes the empty dialog along with it.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED ||
                    newState == BottomSheetBehavior.STATE_HIDDEN
                ) {
                    dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }
}
