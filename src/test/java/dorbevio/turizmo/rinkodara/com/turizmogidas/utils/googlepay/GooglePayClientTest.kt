/*
 * Robolectric tests of GooglePayClient over the billing shadow, whose products and purchases exist
 * only when a test adds them. The shadow answers callbacks before returning, so each helper reads
 * its captured answer right after the call.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils.googlepay

import android.app.Activity
import billing.ShadowBillingClient
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GooglePayClientTest {
    private val route = RouteModel(12, "Castles", 2.5, null, null)
    private lateinit var client: GooglePayClient

    @Before
    fun newClient() {
        // The client is a singleton in a static field named instance; clearing that field by
        // reflection makes getInstance build a new client for each test.
        GooglePayClient::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        client = GooglePayClient.getInstance(RuntimeEnvironment.getApplication())
    }

    private fun purchased(): Boolean? {
        var answer: Boolean? = null
        client.isPurchased(route) { answer = it }
        return answer
    }

    private fun price(): String? {
        // Starts as none so that a null price can be told apart from no callback at all.
        var answer: String? = "none"
        client.getPrice(route) { answer = it }
        return answer
    }

    @Test
    fun anItemIsPurchasedOnlyWhenAPurchaseWasAdded() {
        assertEquals(false, purchased())
        ShadowBillingClient.addPurchase("route_12")
        assertEquals(true, purchased())
    }

    @Test
    fun priceAndPurchaseFlowNeedAKnownProduct() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertEquals(null, price())
        client.purchase(route, activity)
        // Route 12's product id is route_12; with no such product the client shows a toast and
        // starts no flow.
        assertEquals("Product with sku route_12 not added in google play console...", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), ShadowBillingClient.launchedFlows())

        ShadowBillingClient.addProduct("route_12", "2,50 €")
        assertEquals("2,50 €", price())
        client.purchase(route, activity)
        assertEquals(listOf("route_12"), ShadowBillingClient.launchedFlows())
    }

    @Test
    fun aPurchaseUpdateIsAcknowledgedAndTellsTheItemsId() {
        val ids = mutableListOf<Int>()
        client.setOnItemPurchasedListener { ids.add(it) }
        purchased()
        ShadowBillingClient.updatePurchases(ShadowBillingClient.purchase("route_12"))
        // The update is acknowledged with its purchase token, and the listener receives the route
        // id 12.
        assertEquals(listOf("token-route_12"), ShadowBillingClient.acknowledged())
        assertEquals(listOf(12), ids)
    }
}
