/*
 * Map screen for POIs. It sets up Mapbox with the access token before any map view exists, hands
 * its intent to the activity-scoped PoisViewModel, and hosts a PoisnewMapFragment built from the
 * same intent. usesGPS returns true, so BaseActivity requests location permission.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.mapbox.mapboxsdk.Mapbox
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModelFactory

/**
 * The POI map screen: its intent carries the filter (PoisnewFilter's BUNDLE_CATS and BUNDLE_TYPE)
 * or the one POI to show.
 */
class PoisMapActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView and the fragment, because a Mapbox map view needs this
        // setup before it is created.
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token))
        // The ViewModel receives the intent before the fragment is added.
        ViewModelProvider(this, PoisViewModelFactory.getInstance(application))
            .get(PoisViewModel::class.java).setIntent(intent)
        setContentView(R.layout.activity_pois_map)
        // On recreation the fragment manager restores the fragment itself, so adding again would
        // make a second one. commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, PoisnewMapFragment.newInstance(intent))
                .commitNow()
        }
    }

    override fun usesGPS() = true

    override fun tag() = "PoisMapActivity"
}
