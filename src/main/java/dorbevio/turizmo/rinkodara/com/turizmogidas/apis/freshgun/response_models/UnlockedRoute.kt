/*
 * Gson model of one unlocked route, exposed as an UnlockedItem through its id and its unparsed
 * valid_to string.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem
import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.DateFormats
import java.util.Date

data class UnlockedRoute (
    @Expose
    @SerializedName("route_id")
    val routeId: Int,

    @Expose
    @SerializedName("valid_to")
    val expirationDateTimeString: String
) : UnlockedItem {
    /**
     * Parses valid_to with the shared lockableItemExpiration format on each call, not once. If
     * parsing yields null, it throws IllegalArgumentException naming both the string and the
     * pattern.
     */
    fun expirationDateTime(): Date =
        DateFormats.lockableItemExpiration.parse(expirationDateTimeString) ?:
                throw IllegalArgumentException("Failed to convert $expirationDateTimeString " +
                        "('valid_to' in server response) using serverSideDateFormat ${DateFormats.lockableItemExpiration.toPattern()}")

    /**
     * The UnlockedItem members return routeId and the raw valid_to text, so callers who need a
     * Date must call expirationDateTime.
     */
    override val id: Int
        get() = routeId
    override val expirationDateString: String
        get() = expirationDateTimeString
}
