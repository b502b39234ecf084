package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock

import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem

/**
 * What every unlock and lock reply tells: success, the server's error code and message, and the
 * items the code opened.
 */
interface UnlockResponse {
    fun isSuccessful(): Boolean
    fun getError(): Int
    fun getErrorMessage(): String
    fun unlockedItems(): List<UnlockedItem>
}
