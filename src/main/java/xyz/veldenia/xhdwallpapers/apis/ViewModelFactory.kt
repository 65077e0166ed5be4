/*
 * Hands back a MainViewModel built on apiHelper for whatever ViewModel class is requested.
 */
package xyz.veldenia.xhdwallpapers.apis

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val apiHelper: APIHelper) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MainViewModel(apiHelper) as T
}
