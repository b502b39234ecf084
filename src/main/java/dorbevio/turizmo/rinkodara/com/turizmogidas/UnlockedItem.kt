package dorbevio.turizmo.rinkodara.com.turizmogidas

/**
 * An item that an unlock code opened, with its expiration as the server wrote it.
 */
interface UnlockedItem {
    val id: Int
    val expirationDateString: String
}
