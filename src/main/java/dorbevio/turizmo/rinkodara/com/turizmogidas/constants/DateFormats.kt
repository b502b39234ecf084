/*
 * Holds shared date formatters: a day-only pattern and a minute-precision expiration pattern.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.constants

import java.text.SimpleDateFormat

object DateFormats {
    val unlockedItem = SimpleDateFormat("yyyy-MM-dd")
    val lockableItemExpiration = SimpleDateFormat("yyyy-MM-dd HH:mm")
}
