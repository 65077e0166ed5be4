/*
 * Quick Settings tile whose active or inactive state mirrors the auto-wallpaper preference;
 * tapping it while active changes the wallpaper at once, with the optional notification.
 */
package xyz.veldenia.xhdwallpapers.autowallpaper

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

class CustomTileService : TileService() {

    override fun onClick() {
        super.onClick()
        // A tap on an inactive tile does nothing, and a tap never toggles the state.
        if (qsTile.state == Tile.STATE_ACTIVE) {
            MyAutoWallpaperWorker.changeWallpaperShowNotification(applicationContext)
        }
    }

    override fun onTileAdded() {
        super.onTileAdded()
        qsTile.state = Tile.STATE_INACTIVE
        qsTile.updateTile()
    }

    override fun onTileRemoved() {
        super.onTileRemoved()
    }

    override fun onStartListening() {
        super.onStartListening()

        // This runs each time the panel becomes visible, so the tile picks up preference changes
        // made elsewhere.
        qsTile.state = if (PreferenceUtils.getIsAutoWallpaperEnableFromPref())
            Tile.STATE_ACTIVE
        else
            Tile.STATE_INACTIVE

        qsTile.updateTile()
    }

    override fun onStopListening() {
        super.onStopListening()
    }
}
