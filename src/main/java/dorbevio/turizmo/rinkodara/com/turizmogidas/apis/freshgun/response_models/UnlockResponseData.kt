/*
 * Gson wrapper that nests the purchases object under the reply's data field.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.SerializedName

data class UnlockResponseData(
    @SerializedName("purchases")
    val purchases: PurchaseResponse
)
