package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable

/**
 * What the unlock dialog differs in for a route, a POI or a game: its title, and how an accepted
 * code is judged for the selected item.
 */
abstract class UnlockDialogStrategy {
    abstract fun title(): StringLocalizable
    abstract fun onUnlockRequestSuccess(response: UnlockResponse): UnlockRouteOrPoiResultForUI
}
