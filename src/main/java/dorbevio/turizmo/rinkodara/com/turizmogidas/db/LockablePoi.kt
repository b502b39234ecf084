package dorbevio.turizmo.rinkodara.com.turizmogidas.db

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel
import java.util.Calendar

/**
 * A POI on a lockable route; the expiration is null while that route is locked.
 */
data class LockablePoi(val poiId: Int, val unlockedExpirationDate: Calendar?, val referencingRoute: RouteModel)
