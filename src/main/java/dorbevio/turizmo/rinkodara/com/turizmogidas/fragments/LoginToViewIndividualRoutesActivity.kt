/*
 * Prompts the user to either sign in through a social register dialog or open the link for
 * ordering individual routes. onCreate must set the content view first, because the toolbar and
 * button lookups that follow search that layout.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.fragment_dialogs.SocialRegisterDialogFragment
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.IndividualRoutesLinkOpener

class LoginToViewIndividualRoutesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_to_view_individual_routes)
        setupActionBar()
        setClickListeners()
    }

    private fun setupActionBar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
    }

    private fun setClickListeners() {
        findViewById<View>(R.id.loginButton).setOnClickListener {
            // A null tag means this dialog cannot later be looked up by tag in the fragment
            // manager.
            SocialRegisterDialogFragment().show(supportFragmentManager, null)
        }
        findViewById<View>(R.id.orderRoutesButton).setOnClickListener {
            IndividualRoutesLinkOpener().open(it.context)
        }
    }

    /**
     * Returns false, so this screen tells BaseActivity it does not use GPS.
     */
    override fun usesGPS() = false

    override fun tag() = ""
}
