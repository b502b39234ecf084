package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig

object FlavorConfig {
    /**
     * The system property api.url, when set, points the app at another server (a local one for
     * runs and tests).
     */
    @JvmStatic
    fun getGameAPIUrl(): String =
        System.getProperty("api.url") ?: (BuildConfig.WEB_DOMAIN + BuildConfig.api_dir)

    @JvmStatic
    fun getAPIToken(): String = BuildConfig.API_AUTH_TOKEN
}
