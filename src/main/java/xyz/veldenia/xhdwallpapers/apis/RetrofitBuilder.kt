/*
 * Builds a new Gson-backed APIService on every call; an empty stored root falls back to the
 * resource, and Retrofit rejects a root that does not end in a slash.
 */
package xyz.veldenia.xhdwallpapers.apis

import android.content.Context
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

object RetrofitBuilder {

    /**
     * The server root is the stored one, else the string resource server_root.
     */
    fun getApiService(context: Context): APIService =
        Retrofit.Builder()
            .baseUrl(PreferenceUtils.getServerRootFromPref().ifEmpty { context.getString(R.string.server_root) })
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(APIService::class.java)
}
