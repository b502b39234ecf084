/*
 * Gson model for the purchases object, holding the list of routes the server reports as unlocked.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.SerializedName

data class PurchaseResponse(
    @SerializedName("routes")
    val routes: List<UnlockedRoute>
)
