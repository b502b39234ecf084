package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.UnlockErrorForUI
import java.util.Date

/**
 * Either the selected item's new expiration, or why the code does not open it.
 */
class UnlockRouteOrPoiResultForUI private constructor(val expirationDate: Date?, val error: UnlockErrorForUI?) {
    companion object {
        fun success(expirationDate: Date) = UnlockRouteOrPoiResultForUI(expirationDate, null)
        fun error(error: UnlockErrorForUI) = UnlockRouteOrPoiResultForUI(null, error)
    }
}
