/*
 * Shows and edits the automatic wallpaper settings. On creation, initViews copies the stored
 * preference values into the switch and the checkboxes, and sets the status text, overlay and
 * change button to match. Only after that does it attach this activity as the listener for every
 * control. onCheckedChanged then writes each toggle back through PreferenceUtils, and onClick
 * handles the manual wallpaper change, the back arrow and the three dialog fragments. Both
 * callbacks dispatch on the view id, so a control added to the layout does nothing until its id
 * gets a branch here.
 */
package xyz.veldenia.xhdwallpapers.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.autowallpaper.MyAutoWallpaperWorker
import xyz.veldenia.xhdwallpapers.base.BaseActivity
import xyz.veldenia.xhdwallpapers.fragments.AutoWallpaperNotWorkingFragment
import xyz.veldenia.xhdwallpapers.fragments.SelectAutoWallpaperIntervalFragment
import xyz.veldenia.xhdwallpapers.fragments.SelectAutoWallpaperScreenFragment
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils
import xyz.veldenia.xhdwallpapers.utils.WallpaperUtils

class SettingsActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    companion object {
        /**
         * Only builds the Intent; the caller still has to pass it to startActivity.
         */
        fun launchActivity(context: Context): Intent {
            return Intent(context, SettingsActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        initViews()
    }

    private fun initViews() {
        // Read once here; the switch, status label, overlay and button below are all driven by
        // this single value.
        val isAutoWallpaperEnableFromPref = PreferenceUtils.getIsAutoWallpaperEnableFromPref()
        findViewById<SwitchCompat>(R.id.switchAutoWallPaper).isChecked = isAutoWallpaperEnableFromPref

        // These are the same three view changes as the switch branch of onCheckedChanged, so a
        // change to one copy must also be made in the other.
        if (isAutoWallpaperEnableFromPref) {
            findViewById<AppCompatTextView>(R.id.tvAutoWallpaperStatus).text = getString(R.string.label_on)
            findViewById<View>(R.id.viewOverlay).visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.fabChangeWallpaper).show()
        } else {
            findViewById<AppCompatTextView>(R.id.tvAutoWallpaperStatus).text = getString(R.string.label_off)
            findViewById<View>(R.id.viewOverlay).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fabChangeWallpaper).hide()
        }

        findViewById<AppCompatCheckBox>(R.id.chkIsOnWifi).isChecked = PreferenceUtils.getIsOnWiFiFromPref()
        findViewById<AppCompatCheckBox>(R.id.chkIsOnCharging).isChecked = PreferenceUtils.getIsOnChargingFromPref()
        findViewById<AppCompatCheckBox>(R.id.chkIsIdle).isChecked = PreferenceUtils.getIsDeviceIdleFromPref()
        findViewById<AppCompatCheckBox>(R.id.chkChangeNotification).isChecked = PreferenceUtils.getIsChangeWallpaperNotificationEnableFromPref()

        // Listeners are attached only after every isChecked above is set. Restoring the saved
        // state therefore fires no onCheckedChanged, writes nothing back and does not touch the
        // worker constraints.
        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fabChangeWallpaper).setOnClickListener(this)
        findViewById<SwitchCompat>(R.id.switchAutoWallPaper).setOnCheckedChangeListener(this)
        findViewById<AppCompatCheckBox>(R.id.chkIsOnWifi).setOnCheckedChangeListener(this)
        findViewById<AppCompatCheckBox>(R.id.chkIsOnCharging).setOnCheckedChangeListener(this)
        findViewById<AppCompatCheckBox>(R.id.chkIsIdle).setOnCheckedChangeListener(this)
        findViewById<AppCompatCheckBox>(R.id.chkChangeNotification).setOnCheckedChangeListener(this)
        findViewById<RelativeLayout>(R.id.rlInterval).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlScreenOption).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvNotWorking).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.fabChangeWallpaper -> {
                Snackbar.make(findViewById(R.id.rlMain), getString(R.string.msg_changing_wallpaper), Snackbar.LENGTH_LONG).show()
                // The Snackbar is shown first as a notice, then the change is requested through
                // the worker's helper with this activity as context.
                MyAutoWallpaperWorker.changeWallpaperShowNotification(context = this@SettingsActivity)
            }

            R.id.ivBack -> {
                finish()
            }

            R.id.rlInterval -> {
                // Each dialog is tagged in the fragment manager with its own class name.
                SelectAutoWallpaperIntervalFragment()
                    .show(supportFragmentManager, SelectAutoWallpaperIntervalFragment::class.java.name)
            }

            R.id.tvNotWorking -> {
                AutoWallpaperNotWorkingFragment()
                    .show(supportFragmentManager, AutoWallpaperNotWorkingFragment::class.java.name)
            }

            R.id.rlScreenOption -> {
                SelectAutoWallpaperScreenFragment()
                    .show(supportFragmentManager, SelectAutoWallpaperScreenFragment::class.java.name)
            }
        }
    }

    /**
     * Fires for user taps and also for any later programmatic isChecked change, because the
     * listener stays attached.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.switchAutoWallPaper -> {

                if (isChecked) {
                    findViewById<AppCompatTextView>(R.id.tvAutoWallpaperStatus).text = getString(R.string.label_on)
                    findViewById<View>(R.id.viewOverlay).visibility = View.GONE
                    findViewById<FloatingActionButton>(R.id.fabChangeWallpaper).show()

                } else {
                    findViewById<AppCompatTextView>(R.id.tvAutoWallpaperStatus).text = getString(R.string.label_off)
                    findViewById<View>(R.id.viewOverlay).visibility = View.VISIBLE
                    findViewById<FloatingActionButton>(R.id.fabChangeWallpaper).hide()
                }

                // The preference is written before updateWallpaperWorkerConstraints runs, so that
                // call sees the new value if it reads it.
                PreferenceUtils.setIsAutoWallpaperEnableToPref(isChecked)
                WallpaperUtils.updateWallpaperWorkerConstraints(context = this@SettingsActivity)
            }
            // The four checkboxes only persist their value; unlike the switch, none of them calls
            // updateWallpaperWorkerConstraints here.
            R.id.chkChangeNotification -> {
                PreferenceUtils.setIsChangeWallpaperNotificationEnableToPref(isChecked)
            }

            R.id.chkIsIdle -> {
                PreferenceUtils.setIsDeviceIdleToPref(isChecked)

            }

            R.id.chkIsOnCharging -> {
                PreferenceUtils.setIsOnChargingToPref(isChecked)
            }

            R.id.chkIsOnWifi -> {
                PreferenceUtils.setIsOnWiFiToPref(isChecked)
            }

        }
    }
}
