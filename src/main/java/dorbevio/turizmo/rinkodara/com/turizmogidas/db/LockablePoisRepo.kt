/*
 * Maps each POI id to a lockable route that references it, preferring the route whose unlock lasts
 * longest. updatePoisReferencedByRoutes fills the map from routes that support locking, reading
 * both their route points and POI lists. Callers then query isLocked, referencingRouteOf and
 * expirationDateOfUnlockedPoi. Expiration dates are copied from UnlockedItemsRepo at update time,
 * so a later unlock is seen only after another update. A POI absent from the map counts as
 * unlocked.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db

import android.util.Log
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils
import java.util.Calendar

// Tracks POIs referenced by lockable routes together with the unlock expiration of the referencing route.
class LockablePoisRepo (private val unlockedItemsRepo: UnlockedItemsRepo) {

    /**
     * Keyed by POI id; entries are added or replaced but never removed.
     */
    private val lockablePois: MutableMap<Int, LockablePoi> = mutableMapOf()

    fun referencingRouteOf(poiId: Int): RouteModel? {
        return lockablePois[poiId]?.referencingRoute
    }

    fun isLocked(poiId: Int): Boolean {
        if (!lockablePois.containsKey(poiId)) return false

        val lockablePoi = lockablePois[poiId]!!
        // A null date means the route was not unlocked at the last update.
        return lockablePoi.unlockedExpirationDate == null || Utils.isTimePassed(lockablePoi.unlockedExpirationDate)
    }

    fun expirationDateOfUnlockedPoi(poiId: Int): Calendar {
        // The isLocked check guarantees a non-null date for the !! below.
        if (!lockablePois.containsKey(poiId) || isLocked(poiId)) throw IllegalArgumentException("$poiId is not lockable or locked")

        return lockablePois[poiId]?.unlockedExpirationDate!!
    }

    fun updatePoisReferencedByRoutes(routes: List<RouteModel>) {
        for (route in routes) {
            if (!unlockedItemsRepo.isSupportLocking(route)) continue

            updatePoisReferencedByRoute(route)
        }
    }

    private fun updatePoisReferencedByRoute(route: RouteModel) {
        route.rpList?.map {
            addOrUpdateInInternalMap(it.poiId, route)
        }

        route.poiList?.map {
            addOrUpdateInInternalMap(it.getId(), route)
        }

        Log.d(this::class.java.simpleName, "${this::class.java.simpleName} Updated. Size == ${lockablePois.size}. POIs IDs: ${lockablePois.keys}")
    }

    private fun addOrUpdateInInternalMap(poiId: Int, referencingRoute: RouteModel) {
        // An existing entry is replaced only by a later expiry: an entry expiring at 10:00 gives
        // way to a route expiring at 12:00 but stays against one expiring at 09:00.
        if (!lockablePois.containsKey(poiId) || isRouteValidLongerThanExisting(poiId, referencingRoute)) {
            lockablePois[poiId] = createLockablePoi(poiId, referencingRoute)
        }
    }

    private fun isRouteValidLongerThanExisting(poiId: Int, referencingRoute: RouteModel): Boolean {
        // Builds a throwaway candidate only to read its expiration date.
        val (_, secondExpirationDate) = createLockablePoi(poiId, referencingRoute)
        // A locked candidate (null date) never displaces an existing entry.
        if (!lockablePois.containsKey(poiId) || secondExpirationDate == null) return false
        val existingLockablePoi = lockablePois[poiId]!!
        val existingExpirationDate = existingLockablePoi.unlockedExpirationDate

        // A null existing date yields true, so any unlocked route beats a locked one.
        return existingExpirationDate?.before(secondExpirationDate) ?: true
    }

    private fun createLockablePoi(poiId: Int, referencingRoute: RouteModel) : LockablePoi {
        // Locked routes get a null date, which makes their POIs report locked.
        val expirationDate = if (unlockedItemsRepo.isUnlocked(referencingRoute)) {
            unlockedItemsRepo.expirationDateOfUnlockedItem(referencingRoute.routeId)
        } else {
            null
        }
        return LockablePoi(poiId, expirationDate, referencingRoute)
    }
}
