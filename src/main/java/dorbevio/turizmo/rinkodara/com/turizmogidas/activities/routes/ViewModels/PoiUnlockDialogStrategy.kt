/*
 * Builds the unlock dialog for a single POI, taking its data from lockablePoisRepo rather than
 * from the server response. The title names the route that references the POI. Success depends on
 * whether the repo now reports that POI as unlocked.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.UnlockErrorForUI
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.LockablePoisRepo
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable

class PoiUnlockDialogStrategy(private val selectedPoiId: Int, private val lockablePoisRepo: LockablePoisRepo) : UnlockDialogStrategy() {

    override fun title(): StringLocalizable {
        // Throws IllegalArgumentException when no route references the POI, so the dialog cannot
        // get a title for such a POI.
        val referencingRoute = lockablePoisRepo.referencingRouteOf(selectedPoiId)
                ?: throw IllegalArgumentException("No referencingRoute found for lockablePoi with id == $selectedPoiId")
        return StringLocalizable(R.string.unlock_poi_title, arrayOf(referencingRoute.name))
    }

    override fun onUnlockRequestSuccess(response: UnlockResponse): UnlockRouteOrPoiResultForUI {
        // The response is not read at all; the outcome rests on the lock state already held by the
        // repo for selectedPoiId.
        return if (!lockablePoisRepo.isLocked(selectedPoiId)) {
            val expirationTime = lockablePoisRepo.expirationDateOfUnlockedPoi(selectedPoiId).time
            UnlockRouteOrPoiResultForUI.success(expirationTime)
        } else {
            UnlockRouteOrPoiResultForUI.error(UnlockErrorForUI.ROUTE_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED)
        }
    }
}
