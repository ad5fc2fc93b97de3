/*
 * Defines the Retrofit client and the calls it makes. Each create call builds a new Retrofit that
 * shares CookieHelper's cookie jar, so cookies from one reply go with later requests on any
 * client. Gson parses each reply into ApiResponse or the call's own reply type. Every call is a
 * suspend function, so it must run in a coroutine.
 */
package app.network.data

import com.alsaren.xxsdf.TimerApplication
import app.feedback.data.FeedbackRequest
import com.common.network.api.model.TranslationResponse
import com.music.model.SongListResponse
import com.gm.alarm.cutesound.R
import com.taldevio.ccghn.eerrdgg.djhhs.JieqiReply
import com.taldevio.ccghn.eerrdgg.djhhs.JieqiResult
import com.taldevio.ccghn.eerrdgg.djhhs.SolarTermDetail
import com.tools.model.LoginResponse
import app.util.prefs.CookieHelper
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The app's servers: server [number] (1, 2, ...) is reached at the base URL that the setting
 * R.array.api_base_urls holds for it.
 */
class ApiClient(private val number: Int) {
    fun create(): ApiService {
        val context = TimerApplication.context
        // The number is 1-based: server 1 reads index 0. A number of 0, or one past the array's
        // size, throws. Paths such as "login" resolve against this base URL.
        return Retrofit.Builder()
            .baseUrl(context.resources.getStringArray(R.array.api_base_urls)[number - 1])
            .client(OkHttpClient.Builder().cookieJar(CookieHelper.cookieJar).build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}

/**
 * A server reply: a code that tells success, the server's message and the data.
 */
class ApiResponse<T>(val code: Int, val message: String, val data: T)

/**
 * The field name matches the JSON key, because the Gson used has no naming policy.
 */
class AccessToken(val access_token: String?)

interface ApiService {
    /**
     * Each Field is sent in a form-encoded body, and each HeaderMap entry becomes a request
     * header.
     */
    @FormUrlEncoded
    @POST("login")
    suspend fun login(@Field("phone") phone: String, @Field("code") code: String, @HeaderMap params: MutableMap<String, Any>): ApiResponse<LoginResponse>

    @FormUrlEncoded
    @POST("sms")
    suspend fun sendSms(@HeaderMap params: MutableMap<String, Any>, @Field("phone") phone: String, @Field("from") from: String): ApiResponse<Any>

    @POST("feedback")
    suspend fun sendFeedback(@Body feedback: FeedbackRequest): ApiResponse<String>

    @GET("token")
    suspend fun getAccessToken(): AccessToken

    /**
     * Each PartMap entry becomes a named part, the image is added after them, and the token goes
     * in the query string.
     */
    @Multipart
    @POST("translate")
    suspend fun requestTranslation(@Query("access_token") token: String, @PartMap params: HashMap<String, RequestBody>, @Part image: MultipartBody.Part): ApiResponse<TranslationResponse>

    /**
     * These two replies come as JieqiReply rather than ApiResponse.
     */
    @GET("jieqi/query")
    suspend fun getJieqi(@Query("appkey") appkey: String): JieqiReply<JieqiResult>

    @GET("jieqi/detail")
    suspend fun getSolarTerm(@QueryMap params: HashMap<String, Any>): JieqiReply<SolarTermDetail>

    @GET("songs")
    suspend fun getSongs(@Query("page") page: Int): SongListResponse

    /**
     * All six values are sent as form fields, with the ints written as decimal text.
     */
    @FormUrlEncoded
    @POST("cartoon")
    suspend fun requestCartoon(@Field("contentType") contentType: Int, @Field("image") image: String, @Field("templateImage") templateImage: String, @Field("type") type: String, @Field("age") age: Int, @Field("hairStyle") hairStyle: String): ApiResponse<String>
}
