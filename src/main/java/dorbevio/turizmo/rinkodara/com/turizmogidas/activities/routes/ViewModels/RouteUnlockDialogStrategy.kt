/*
 * Decides the outcome of an unlock for one route. It finds the selected route among the response's
 * unlocked items and reports success with its expiration time only if that time has not passed
 * yet. A missing route and an expired one give the same route-not-covered error.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.UnlockErrorForUI
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.UnlockedRoute
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils

class RouteUnlockDialogStrategy(private val selectedRouteId: Int) : UnlockDialogStrategy() {

    override fun title(): StringLocalizable = StringLocalizable(R.string.unlock_route_title)

    override fun onUnlockRequestSuccess(response: UnlockResponse): UnlockRouteOrPoiResultForUI {
        val foundUnlockedRoute = findSelectedRouteIn(response)
        return if (foundUnlockedRoute != null) {
            val expirationTime = foundUnlockedRoute.expirationDateTime()
            if (!Utils.isTimePassed(expirationTime)) {
                UnlockRouteOrPoiResultForUI.success(expirationTime)
            } else {
                UnlockRouteOrPoiResultForUI.error(UnlockErrorForUI.ROUTE_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED)
            }
        } else {
            UnlockRouteOrPoiResultForUI.error(UnlockErrorForUI.ROUTE_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED)
        }
    }

    private fun findSelectedRouteIn(response: UnlockResponse): UnlockedRoute? {
        // The as? cast turns a matching item that is not an UnlockedRoute into null, which then
        // counts the same as no match.
        return response.unlockedItems().find { it.id == selectedRouteId } as? UnlockedRoute
    }
}
