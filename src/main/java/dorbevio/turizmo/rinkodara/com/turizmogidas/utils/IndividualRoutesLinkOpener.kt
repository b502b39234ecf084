package dorbevio.turizmo.rinkodara.com.turizmogidas.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig

/**
 * Opens the page for ordering individual routes on the app's web domain.
 */
class IndividualRoutesLinkOpener {
    fun open(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.WEB_DOMAIN + "/individual-routes")))
    }
}
