/*
 * Gson model of a game unlock reply where status 200 marks success, and the unlocked games are
 * reached through data, then purchases, then its games list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock

import com.google.gson.annotations.SerializedName
import dorbevio.turizmo.rinkodara.com.turizmogidas.UnlockedItem

data class UnlockGameResponse (
        @SerializedName("status")
        val status: Int,
        @SerializedName("message")
        val message: String,
        @SerializedName("data")
        val data: UnlockGameData,
        @SerializedName("messages")
        val messages: String
): UnlockResponse {

    /**
     * Only 200 counts, so even 201 reads as failure.
     */
    override fun isSuccessful(): Boolean =
        status == 200

    override fun getError(): Int =
        status

    override fun getErrorMessage(): String =
        message

    override fun unlockedItems(): List<UnlockedItem> {
        return data.unlockedGames.games
    }
}
