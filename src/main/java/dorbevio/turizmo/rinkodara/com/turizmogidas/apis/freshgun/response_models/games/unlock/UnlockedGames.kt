/*
 * Holds the list read from the games key inside purchases.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock

import com.google.gson.annotations.SerializedName

data class UnlockedGames(@SerializedName("games") val games: List<UnlockedGame>)
