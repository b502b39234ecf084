/*
 * Robolectric tests of the unlock-code dialog's view model against a local API server that knows
 * four codes: ROUTE1 and the expired OLD1 for id 1, ROUTE2 for id 2 and GAME5 for id 5. Each test
 * builds a view model with a route, game or POI strategy, submits a code and idles the main looper
 * until the view model posts a result or an error. A code that exists but does not cover the item
 * ends in a result carrying an error. Unknown, used or failed codes end in error.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes

import android.os.Looper
import dorbevio.turizmo.rinkodara.com.turizmogidas.App
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.StandIns
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestData
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.GameUnlockDialogStrategy
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.PoiUnlockDialogStrategy
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.RouteUnlockDialogStrategy
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockCodeInputDialogVM
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockCodeInputDialogVM.CodeError
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockDialogStrategy
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockRouteOrPoiResultForUI
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.UnlockErrorForUI
import dorbevio.turizmo.rinkodara.com.turizmogidas.constants.DateFormats
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao
import okhttp3.MultipartBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import server.GameApiServer

@RunWith(RobolectricTestRunner::class)
class UnlockCodeInputDialogVMTest {
    /**
     * Every valid code expires at this time, and the tests expect the view model's formatted
     * expiration to equal it.
     */
    private val future = "2030-05-01 12:00"
    private lateinit var server: GameApiServer

    @Before
    fun start() {
        server = StandIns.apiServer()
            .withCode("ROUTE1", true, future, 1)
            .withCode("OLD1", true, "2020-01-01 10:00", 1)
            .withCode("ROUTE2", true, future, 2)
            .withCode("GAME5", false, future, 5)
        TestData.category(1, "poi")
        TestData.poi(7, 1, 10, "Town hall")
        TestData.route(1, "Castles", 2.5)
        // Route 2 contains POI 7, so its code unlocks that POI and the POI strategy's title names
        // Old town.
        TestData.route(2, "Old town", 2.5, 7)
    }

    @After
    fun stop() = server.stop()

    /**
     * Both LiveData are awaited because an outcome can land in either one.
     */
    private fun submit(strategy: UnlockDialogStrategy, code: String): UnlockCodeInputDialogVM =
        UnlockCodeInputDialogVM(strategy).apply {
            submitCode(code)
            StandIns.idleUntil { result.value != null || error.value != null }
        }

    private fun expiration(result: UnlockRouteOrPoiResultForUI?) = DateFormats.lockableItemExpiration.format(result!!.expirationDate!!)

    @Test
    fun aRouteCodeUnlocksItsRoute() {
        val model = submit(RouteUnlockDialogStrategy(1), "ROUTE1")
        assertEquals(R.string.unlock_route_title, model.title().resId)
        assertEquals(future, expiration(model.result.value))
        val route = RouteDao().all.first { it.routeId == 1 }
        assertTrue(App.getInstance().unlockedRoutesRepo.isUnlocked(route))
        assertEquals("ROUTE1", App.getInstance().unlockedRoutesRepo.getUnlockCode(1))
        // The server's default token must not show up in any log message.
        assertTrue(ShadowLog.getLogs().none { GameApiServer.DEFAULT_TOKEN in it.msg })
    }

    @Test
    fun aGameCodeUnlocksItsGame() {
        val model = submit(GameUnlockDialogStrategy(5), "GAME5")
        assertEquals(future, expiration(model.result.value))
        assertEquals("GAME5", App.getInstance().unlockedGamesRepo.getUnlockCode(5))
    }

    @Test
    fun aCodeForAPoisRouteUnlocksThePoi() {
        val pois = App.getInstance().lockablePoisRepo
        assertTrue(pois.isLocked(7))
        val strategy = PoiUnlockDialogStrategy(7, pois)
        assertArrayEquals(arrayOf<Any>("Old town"), strategy.title().args)

        val model = submit(strategy, "ROUTE2")
        assertFalse(pois.isLocked(7))
        assertEquals(future, expiration(model.result.value))
    }

    @Test
    fun expiredOtherUnknownAndUsedCodesEndInTheirErrors() {
        // An expired code, or one for another route or game, comes back as a result carrying an
        // error rather than through error.
        assertEquals(UnlockErrorForUI.ROUTE_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED,
            submit(RouteUnlockDialogStrategy(1), "OLD1").result.value!!.error)
        assertEquals(UnlockErrorForUI.ROUTE_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED,
            submit(RouteUnlockDialogStrategy(1), "ROUTE2").result.value!!.error)
        assertEquals(UnlockErrorForUI.GAME_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED,
            submit(GameUnlockDialogStrategy(6), "GAME5").result.value!!.error)

        assertEquals(CodeError.INVALID_CODE, submit(RouteUnlockDialogStrategy(1), "NOPE").error.value)
        assertEquals(CodeError.INVALID_CODE, submit(GameUnlockDialogStrategy(5), "NOPE").error.value)
        // USED_CODE here relies on ROUTE2 and GAME5 having been submitted above in this test, and
        // the server is fresh for each test, so these asserts must stay after those submissions.
        assertEquals(CodeError.USED_CODE, submit(RouteUnlockDialogStrategy(2), "ROUTE2").error.value)
        assertEquals(CodeError.USED_CODE, submit(GameUnlockDialogStrategy(5), "GAME5").error.value)
    }

    @Test
    fun aGameCodeLockedElsewhereMeanwhileOrARefusedRequestEndsInAnError() {
        val model = UnlockCodeInputDialogVM(GameUnlockDialogStrategy(5)).apply { submitCode("GAME5") }
        val end = System.currentTimeMillis() + 10_000
        // isIdle turns false once the unlock answer is posted to the main looper; the loop waits
        // in real time, at most ten seconds, without running the looper, so the view model's next
        // step is still pending.
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        // The unlock was answered; another device locks the code before this one does.
        RetrofitSingleton.getServiceInstance().lockGameCode(
            MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("code", "GAME5").build().part(0)).execute()
        StandIns.idleUntil { model.result.value != null || model.error.value != null }
        assertEquals(CodeError.OTHER, model.error.value)

        // The server is swapped mid-test; @After stops whichever one is current.
        server.stop()
        server = StandIns.apiServer(token = "another token").withCode("GAME6", false, future, 6)
        // With the server started on another token, the request is expected to be refused, and
        // that also ends in OTHER.
        assertEquals(CodeError.OTHER, submit(GameUnlockDialogStrategy(6), "GAME6").error.value)
    }
}
