/*
 * Turns a successful unlock response into a UI result for one game. It looks up the game's id
 * among the response's unlocked items, then reports success with the parsed expiration time, or a
 * game-not-covered error when the id is absent. The dialog title is a fixed localizable string.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.UnlockErrorForUI
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.DateFormats
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable

class GameUnlockDialogStrategy(private val gameId: Int) : UnlockDialogStrategy() {

    override fun title(): StringLocalizable = StringLocalizable(R.string.unlock_game_title)

    override fun onUnlockRequestSuccess(response: UnlockResponse): UnlockRouteOrPoiResultForUI {
        val foundUnlockedItem = response.unlockedItems().find { it.id == gameId }
        return when (foundUnlockedItem) {
            // Only the presence of the id is checked here; unlike the route strategy, an item that
            // is found is not tested for a past expiration.
            null -> UnlockRouteOrPoiResultForUI.error(UnlockErrorForUI.GAME_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED)
            else -> {
                val expirationTime = DateFormats.lockableItemExpiration.parse(foundUnlockedItem.expirationDateString)
                UnlockRouteOrPoiResultForUI.success(expirationTime)
            }
        }
    }

}
