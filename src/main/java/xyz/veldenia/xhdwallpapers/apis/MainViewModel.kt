/*
 * Turns the API calls into LiveData for the fragments: each method starts a new request through
 * APIHelper and returns a fresh LiveData that gets one value when the call ends. Nothing is
 * cached, so calling a method twice sends two requests.
 */
package xyz.veldenia.xhdwallpapers.apis

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import xyz.veldenia.xhdwallpapers.constants.BaseConstants
import xyz.veldenia.xhdwallpapers.models.CategoryModel
import xyz.veldenia.xhdwallpapers.models.WallpaperModel

/**
 * Each call answers through its own LiveData: the body, or null when the call failed.
 */
class MainViewModel(private val apiHelper: APIHelper) : ViewModel() {

    fun addUpdateUserInfoAPI(context: Context, userInfo: HashMap<String, Any>): LiveData<JsonObject?> =
        apiHelper.addUpdateUserInfo(userInfo).toLiveData { it }

    fun getWallpapersAPI(api: String, params: HashMap<String, Any>): LiveData<ArrayList<WallpaperModel>?> =
        apiHelper.getWallpapers(api, params).toLiveData { it.data }

    fun getCategoriesAPI(params: HashMap<String, Any>): LiveData<ArrayList<CategoryModel>?> =
        apiHelper.getCategories(params).toLiveData { it.data }

    /**
     * Returns at once and fills the LiveData later from Retrofit's callback, hence postValue. An
     * HTTP error response has no body in Retrofit, so it yields null just as a network failure
     * does; map only ever sees a non-null body.
     */
    private fun <T, R> Call<T>.toLiveData(map: (T) -> R?): LiveData<R?> {
        val result = MutableLiveData<R?>()
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                result.postValue(response.body()?.let(map))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                Timber.tag(BaseConstants.LogTag).e(t)
                result.postValue(null)
            }
        })
        return result
    }
}
