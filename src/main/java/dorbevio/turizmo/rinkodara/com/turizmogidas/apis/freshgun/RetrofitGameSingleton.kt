/*
 * Sends game answers to the game API through a Retrofit service that is built on first use and
 * then reused. Each push method builds the same form map from a PushAnswerDataModel via
 * getQueryMap, picks an endpoint, and enqueues the call so that the given callback gets the result
 * asynchronously. Photo and video answers add a multipart file read from BaseCameraActivity's
 * result path. Every request passes through an OkHttp client whose first interceptor appends the
 * authToken query parameter, followed by a logger active only in debug builds.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseCameraActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.PushAnswerDataModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.PushAnswerType
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.PushAnswerResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

object RetrofitGameSingleton {

    /**
     * Null until getService first builds it, then reused for every later call.
     */
    private var service: ApiGameService? = null

    fun pushAnswerOther(callback: Callback<PushAnswerResponse>, data: PushAnswerDataModel): Unit {
        Timber.d("pushAnswerOther() data: $data")
        // The session id goes to the service method as its own argument, while the rest of the
        // answer travels in the map.
        val call = getService().pushAnswerOther(data.sessionID, getQueryMap(data))
        call.enqueue(callback)
    }

    fun pushAnswerPhoto(callback: Callback<PushAnswerResponse>, data: PushAnswerDataModel) {
        // The photo is read from the path where BaseCameraActivity stores its result, so the
        // capture must be finished before this call; data carries no file.
        val photoResultFilePath = BaseCameraActivity.getPhotoResultFilePath()
        Timber.d("pushAnswerPhoto() data: $data")
        val fileRequestBody = RequestBody.create(MediaType.parse("image/jpeg"), photoResultFilePath)
        val filePart = MultipartBody.Part.createFormData("encoded_picture", photoResultFilePath.name, fileRequestBody)
        val call = getService().pushAnswerImageOrVideo(data.sessionID, getQueryMap(data), filePart)
        call.enqueue(callback)
    }

    fun pushAnswerVideo(callback: Callback<PushAnswerResponse>, data: PushAnswerDataModel) {
        val videoResultFilePath = BaseCameraActivity.getVideoResultFilePath()
        val fileRequestBody = RequestBody.create(MediaType.parse("video/mp4"), videoResultFilePath)
        // Video shares the photo endpoint; only the source path, the video/mp4 media type and the
        // encoded_video part name differ.
        val filePart = MultipartBody.Part.createFormData("encoded_video", videoResultFilePath.name, fileRequestBody)
        val call = getService().pushAnswerImageOrVideo(data.sessionID, getQueryMap(data), filePart)
        call.enqueue(callback)
    }

    private fun getQueryMap(data: PushAnswerDataModel): Map<String, Any> {
        // This only sets the map's starting capacity; HashMap grows past it, so the ten shared
        // keys plus one answer key still fit.
        val initSize = if(data.type == PushAnswerType.PHOTO || data.type == PushAnswerType.VIDEO) 8 else 7
        val map = HashMap<String, Any>(initSize).apply {
            put("game_id", data.gameID)
            put("question_id", data.questionID)
            put("user_id", data.userId)
            // question_answered and question_skipped are opposite flags from the same boolean:
            // answered gives 1 and 0, unanswered gives 0 and 1.
            put("question_answered", if (data.isQuestionAnswered) 1 else 0)
            put("question_skipped", if (data.isQuestionAnswered) 0 else 1)
            put("answer_datetime", getDateTime())
            put("player_name", data.playerName)
            put("unlock_code", data.unlockCode)
            put("game_session", data.gameSession)
            put("duration", data.duration)
            // ABCD, TEXT_INPUT and QR need their answer field to be non-null, or !! throws
            // NullPointerException. Photo and video add no answer key, because their answer goes
            // as the multipart file.
            when (data.type) {
                PushAnswerType.ABCD -> put("pressed_letters", data.pressedLetters!!)
                PushAnswerType.TEXT_INPUT, PushAnswerType.QR -> put("answer_text", data.answer_text!!)
                else -> {}
            }
        }

        return map
    }

    private fun getDateTime(): String {
        // Z prints the zone offset as a sign and four digits, such as +0300, and the time is in
        // the device's default time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        val date = Date()
        val formattedDateTime = dateFormat.format(date)
        Timber.d("getDateTime: %s", formattedDateTime)
        return formattedDateTime
    }

    /**
     * Builds the service on the first call and returns the cached one after that; converter and
     * httpClient are read only here, so each is built once.
     */
    private fun getService(): ApiGameService {
        if (service == null) {
            service = Retrofit.Builder()
                    .baseUrl(FlavorConfig.getGameAPIUrl())
                    .addConverterFactory(converter)
                    .client(httpClient)
                    .build()
                    .create(ApiGameService::class.java)
        }
        return service!!
    }

    private val converter: GsonConverterFactory
        get() {
            val gson = GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .setLenient()
                    .create()

            return GsonConverterFactory.create(gson)
        }

    /**
     * Each read of this property builds a new client with 30-second timeouts.
     */
    private val httpClient: OkHttpClient
        get() {
            // Only a debug build logs: the bodies carry user data and the URLs the authToken.
            val logging = HttpLoggingInterceptor().apply {
                level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            }

            // Interceptors run in the order added. The logger runs after addAuthToken, so in a
            // debug build the logged URL already carries the authToken parameter.
            return OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(addAuthToken())
                    .addInterceptor(logging)
                    .build()
        }

    /**
     * Returns an interceptor that copies each outgoing request with authToken added to its query
     * string and passes the copy on; the token is read from FlavorConfig on every request.
     */
    private fun addAuthToken(): Interceptor {
        return object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                val originalHttpUrl = original.url()
                val url = originalHttpUrl.newBuilder()
                        .addQueryParameter("authToken", FlavorConfig.getAPIToken())
                        .build()
                val requestBuilder = original.newBuilder()
                        .url(url)

                val request = requestBuilder.build()
                return chain.proceed(request)
            }
        }
    }
}
