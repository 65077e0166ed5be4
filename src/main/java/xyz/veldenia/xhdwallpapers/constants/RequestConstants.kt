/*
 * Request code for the photo pick request, matched again when its result returns.
 */
package xyz.veldenia.xhdwallpapers.constants

object RequestConstants {

    const val RC_PICK_PHOTO = 111
}
