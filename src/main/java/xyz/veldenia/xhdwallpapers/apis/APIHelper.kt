/*
 * Passes each call straight to APIService and returns the Retrofit Call unstarted, leaving
 * MainViewModel to enqueue it.
 */
package xyz.veldenia.xhdwallpapers.apis

class APIHelper(private val apiService: APIService) {

    fun addUpdateUserInfo(userInfo: HashMap<String, Any>) = apiService.addUpdateUserInfo(userInfo)

    fun getWallpapers(api: String, params: HashMap<String, Any>) = apiService.getWallpapers(api, params)

    fun getCategories(params: HashMap<String, Any>) = apiService.getCategories(params)
}
