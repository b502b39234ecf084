/*
 * Robolectric tests of the screen for viewing individual routes. It shows a toolbar with an up
 * button, its login button opens a dialog whose positive button leaves it open with a no-account
 * message, and its order button opens a web page.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.fragments

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoginToViewIndividualRoutesActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own fully set up activity.
     */
    private val activity = Robolectric.buildActivity(LoginToViewIndividualRoutesActivity::class.java).setup().get()

    @Test
    fun loginOffersSignInAndTellsThatNoAccountIsSignedIn() {
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).isShown)
        assertTrue(activity.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
        activity.findViewById<View>(R.id.loginButton).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The positive button does not close the dialog; the message reports the missing account
        // in place.
        assertTrue(dialog.isShowing)
        assertEquals("No account is signed in on this device.", dialog.findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun orderRoutesOpensTheOrderPage() {
        activity.findViewById<View>(R.id.orderRoutesButton).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(BuildConfig.WEB_DOMAIN + "/individual-routes", intent.dataString)
    }
}
