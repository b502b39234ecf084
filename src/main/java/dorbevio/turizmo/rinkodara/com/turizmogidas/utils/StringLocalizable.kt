package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import androidx.annotation.StringRes

/**
 * A string resource with its format arguments, resolved where a Context is at hand.
 */
class StringLocalizable(@StringRes val resId: Int, val args: Array<out Any>? = null)
