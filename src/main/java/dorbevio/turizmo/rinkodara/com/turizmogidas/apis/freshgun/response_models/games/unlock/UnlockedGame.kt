/*
 * One unlocked game as Gson reads it, shown through UnlockedItem with game_id as its id and the
 * unparsed valid_to text as its expiration string.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock

import com.google.gson.annotations.SerializedName
import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem

data class  UnlockedGame (
        @SerializedName("game_id")
        val game_id: Int,
        @SerializedName("valid_to")
        val valid_to: String
): UnlockedItem{

    override val id: Int
        get() = game_id
    override val expirationDateString: String
        get() = valid_to
}
