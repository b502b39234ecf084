package dorbevio.turizmo.rinkodara.com.turizmogidas

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitGameSingleton
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton
import org.robolectric.shadows.ShadowLooper
import server.GameApiServer

object StandIns {
    /** Starts a stand-in API server and points the app's API clients at it. */
    fun apiServer(token: String = GameApiServer.DEFAULT_TOKEN): GameApiServer {
        val server = GameApiServer(0, token)
        System.setProperty("api.url", server.url())
        for (client in listOf(RetrofitGameSingleton::class.java, RetrofitSingleton::class.java)) {
            client.getDeclaredField("service").apply { isAccessible = true }.set(null, null)
        }
        return server
    }

    /** Runs the main looper until the condition holds, while the network works on its threads. */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }
}
