/*
 * Two Retrofit calls to the same endpoint, POST game/answer, each with the session id and a map of
 * answer fields as query parameters. @JvmSuppressWildcards keeps the map's value type Object, not
 * a wildcard, in the Java signature that Retrofit reads. The multipart call adds the file part.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.PushAnswerResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * The answer's fields travel as query parameters; a photo or video answer adds its file part.
 */
interface ApiGameService {
    @POST("game/answer")
    fun pushAnswerOther(
        @Query("session_id") sessionID: String?,
        @QueryMap fields: Map<String, @JvmSuppressWildcards Any>
    ): Call<PushAnswerResponse>

    @Multipart
    @POST("game/answer")
    fun pushAnswerImageOrVideo(
        @Query("session_id") sessionID: String?,
        @QueryMap fields: Map<String, @JvmSuppressWildcards Any>,
        @Part file: MultipartBody.Part
    ): Call<PushAnswerResponse>
}
