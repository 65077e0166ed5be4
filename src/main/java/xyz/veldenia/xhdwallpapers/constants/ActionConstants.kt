/*
 * Distinct integer codes for the add-to-collection, download and set-as actions.
 */
package xyz.veldenia.xhdwallpapers.constants

object ActionConstants {

    const val ActionAddToCollection = 101
    const val ActionDownload = 102
    const val ActionSetAs = 103

}
