/*
 * Wraps the purchases object of an unlock reply, which carries the unlocked games.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock

import com.google.gson.annotations.SerializedName

data class UnlockGameData(
    @SerializedName("purchases") val unlockedGames: UnlockedGames
)
