/*
 * The unlocked-items store for routes, kept under the name "unlocked_routes".
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db

import android.content.Context

class UnlockedRoutesRepo(appContext: Context) : UnlockedItemsRepo(appContext) {
    override fun getStoreFileName() = "unlocked_routes"
}
