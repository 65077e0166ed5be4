/*
 * The main menu sheet; tapping any listed row emits that row's view id through selectionClicks.
 */
package xyz.veldenia.xhdwallpapers.fragments

import xyz.veldenia.xhdwallpapers.R

class MainMenuBSFragment : MenuBSFragment(
    R.layout.dialog_bs_fragment_main_menu,
    R.id.llRateUs, R.id.llMoreApps, R.id.llContactUs, R.id.llAboutUs,
    R.id.llSettings, R.id.llClearCache, R.id.llPrivacyPolicy
)
