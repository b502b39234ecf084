/*
 * Four Retrofit calls to unlock or lock a code: routes use GET with the code's MD5 as the query
 * parameter "code", while games send a multipart POST. The game unlock and lock calls share one
 * reply type. The client that serves these calls comes from RetrofitSingleton.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.UnlockRouteResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.LockRouteCodeResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockGameResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Route codes travel as their MD5; game codes as a multipart "code" part.
 */
interface ApiService {
    @GET("routes/unlock")
    fun routeUnlockRequest(@Query("code") codeMd5: String): Call<UnlockRouteResponse>

    @GET("routes/lock")
    fun lockRouteCode(@Query("code") codeMd5: String): Call<LockRouteCodeResponse>

    @Multipart
    @POST("games/unlock")
    fun unlockGame(@Part code: MultipartBody.Part): Call<UnlockGameResponse>

    @Multipart
    @POST("games/lock")
    fun lockGameCode(@Part code: MultipartBody.Part): Call<UnlockGameResponse>
}
