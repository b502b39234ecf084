/*
 * Gson model of the route unlock reply, adapted to UnlockResponse so RouteUnlockCodeRequest can
 * check route and game replies the same way.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.SerializedName
import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse

data class UnlockRouteResponse (
    @SerializedName("error_code")
    val errorCode: Int,

    @SerializedName("error_description")
    val errorDescription: String,

    @SerializedName("data")
    val data: UnlockResponseData
) : UnlockResponse {
    /**
     * An error_code of zero means success. Any other value is passed through unchanged as the
     * error.
     */
    override fun isSuccessful() = errorCode == 0
    override fun getError() = errorCode
    override fun getErrorMessage() = errorDescription
    /**
     * Walks data.purchases.routes, where each UnlockedRoute serves as an UnlockedItem.
     */
    override fun unlockedItems(): List<UnlockedItem> = data.purchases.routes
}
