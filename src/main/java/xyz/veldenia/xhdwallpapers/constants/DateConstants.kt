/*
 * Pattern for server timestamps, using a 12-hour clock with an AM/PM marker.
 */
package xyz.veldenia.xhdwallpapers.constants

object DateConstants {

    const val ServerDateFormat = "dd MMM, yyyy hh:mm a"   // 04 Jul, 2019 09:32 PM

}
