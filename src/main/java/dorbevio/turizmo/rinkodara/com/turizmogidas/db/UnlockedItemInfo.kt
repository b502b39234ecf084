package dorbevio.turizmo.rinkodara.com.turizmogidas.db

/**
 * Persisted as JSON per item: expiration text in the minute pattern, plus an unlock code.
 */
data class UnlockedItemInfo(val expirationDateString: String, val code: String)
