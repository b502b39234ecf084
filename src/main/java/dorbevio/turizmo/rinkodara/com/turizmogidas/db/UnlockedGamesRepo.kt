/*
 * The unlocked-items store for games, kept under the name "unlocked_games".
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db

import android.content.Context

class UnlockedGamesRepo(appContext: Context) : UnlockedItemsRepo(appContext) {
    override fun getStoreFileName() = "unlocked_games"
}
