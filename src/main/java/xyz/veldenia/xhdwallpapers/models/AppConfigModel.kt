package xyz.veldenia.xhdwallpapers.models

/**
 * The app configuration that PreferenceUtils stores as JSON.
 */
class AppConfigModel
