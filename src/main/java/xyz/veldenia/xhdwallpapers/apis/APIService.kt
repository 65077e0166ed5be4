/*
 * Declares the server's calls as Retrofit form-encoded POSTs, each sending its map as form fields;
 * list calls parse into ListResponse through Gson.
 */
package xyz.veldenia.xhdwallpapers.apis

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path
import xyz.veldenia.xhdwallpapers.models.CategoryModel
import xyz.veldenia.xhdwallpapers.models.WallpaperModel
import xyz.veldenia.xhdwallpapers.utils.APIUtils

/**
 * The server's answer to a list call.
 */
class ListResponse<T>(val data: ArrayList<T>? = null)

interface APIService {

    /**
     * The answer stays an untyped JsonObject, so callers read its fields by name.
     */
    @FormUrlEncoded
    @POST(APIUtils.AddUpdateUserInfoAPI)
    fun addUpdateUserInfo(@FieldMap userInfo: HashMap<String, Any>): Call<JsonObject>

    /**
     * api is one of the wallpaper list endpoints of APIUtils.
     */
    @FormUrlEncoded
    @POST("{api}")
    fun getWallpapers(@Path("api") api: String, @FieldMap params: HashMap<String, Any>): Call<ListResponse<WallpaperModel>>

    @FormUrlEncoded
    @POST(APIUtils.GetCategoryAPI)
    fun getCategories(@FieldMap params: HashMap<String, Any>): Call<ListResponse<CategoryModel>>
}
