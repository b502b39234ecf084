/*
 * Gson model of a reply whose error_code of 0 means success, surfaced through UnlockResponse with
 * the error_description as its message and no unlocked items.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock

import com.google.gson.annotations.SerializedName
import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem

data class LockRouteCodeResponse (

        @SerializedName("error_code")
        val errorCode: Int,
        @SerializedName("error_description")
        val errorDescription: String,
        @SerializedName("error_message")
        val errormessage: String? = null,
        @SerializedName("data")
        val data: List<String>? = null
): UnlockResponse{

    /**
     * Any non-zero code, such as 3, reads as failure.
     */
    override fun isSuccessful(): Boolean =
        errorCode == 0

    override fun getError(): Int =
        0

    override fun getErrorMessage(): String =
        errorDescription

    override fun unlockedItems(): List<UnlockedItem> {
        return listOf()
    }
}
