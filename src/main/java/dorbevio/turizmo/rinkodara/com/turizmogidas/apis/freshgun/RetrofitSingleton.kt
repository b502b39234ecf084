/*
 * Builds the ApiService on the first call and then reuses it. The base URL and the token are read
 * while that client is built; a change to the api.url property after that does not reach the
 * cached service. Each request passes through an interceptor that appends the authToken query
 * parameter to the URL.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The unlock-code endpoints live on the same API as the game, with the same authToken.
 */
object RetrofitSingleton {
    private var service: ApiService? = null

    @JvmStatic
    fun getServiceInstance(): ApiService {
        // The cached service is returned when it exists, so the builder below runs at most once
        // while the field is set.
        return service ?: Retrofit.Builder()
            .baseUrl(FlavorConfig.getGameAPIUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val url = chain.request().url().newBuilder()
                    .addQueryParameter("authToken", FlavorConfig.getAPIToken()).build()
                // The request is sent on with the same method, headers and body; only its URL is
                // replaced by the one that carries the token.
                chain.proceed(chain.request().newBuilder().url(url).build())
            }.build())
            .build()
            .create(ApiService::class.java)
            .also { service = it }
    }
}
