/*
 * Sends a code to the server and turns the reply into either a result or a CodeError, each
 * published through its own LiveData. The strategy decides whether the code is for a game or for a
 * route or POI, and judges a success for the selected item. On success every item the code opened
 * is stored in the matching unlocked-items repo, and the lockable POIs are refreshed, before the
 * result is published.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.App
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.BaseRequest
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests.RouteUnlockCodeRequest
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.RouteDao
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.UnlockedItemInfo
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.StringLocalizable

/**
 * The unlock dialog's state: a submitted code is checked and locked on the server; the items it
 * opens are kept in the app's unlocked-items repo and judged by the strategy.
 */
class UnlockCodeInputDialogVM(private val strategy: UnlockDialogStrategy) : ViewModel() {

    /**
     * The kinds of refusal the dialog tells apart; anything unrecognised becomes OTHER.
     */
    enum class CodeError { INVALID_CODE, USED_CODE, OTHER }

    private val _result = MutableLiveData<UnlockRouteOrPoiResultForUI>()
    private val _error = MutableLiveData<CodeError>()

    val result: LiveData<UnlockRouteOrPoiResultForUI>
        get() = _result
    val error: LiveData<CodeError>
        get() = _error

    fun title(): StringLocalizable = strategy.title()

    fun submitCode(code: String) {
        // Only the game strategy sends a game code; route and POI strategies pass true, the route
        // flavour, to the request.
        val unlockingGame = strategy is GameUnlockDialogStrategy
        RouteUnlockCodeRequest(!unlockingGame, object : BaseRequest.onAPICallCallback<UnlockResponse> {
            override fun onSuccess(response: UnlockResponse?) {
                // A success without a parsed reply is shown as a general error, and nothing is
                // stored.
                if (response == null) {
                    _error.value = CodeError.OTHER
                    return
                }
                val app = App.getInstance()
                // Games and routes keep their unlocked ids in separate stores, each entry with its
                // expiration text and the code that opened it.
                val repo = if (unlockingGame) app.unlockedGamesRepo else app.unlockedRoutesRepo
                for (item in response.unlockedItems()) {
                    repo.addUnlockedItem(item.id, UnlockedItemInfo(item.expirationDateString, code))
                }
                // After all opened items are stored, the lockable POIs are recomputed from every
                // route in the database.
                app.lockablePoisRepo.updatePoisReferencedByRoutes(RouteDao().getAll())
                _result.value = strategy.onUnlockRequestSuccess(response)
            }

            override fun onFailure(error: ErrorModel) {
                // The error type is checked first, so a hard error is OTHER whatever its code: a
                // soft 404 is INVALID_CODE, a hard 404 is OTHER, and a soft 409 or 410 is
                // USED_CODE.
                _error.value = when {
                    error.errorType != ErrorModel.SOFT_ERROR -> CodeError.OTHER
                    error.errorCode == INVALID_CODE_ERROR -> CodeError.INVALID_CODE
                    error.errorCode == USED_CODE_ERROR || error.errorCode == USED_CODE_ERROR_2 -> CodeError.USED_CODE
                    else -> CodeError.OTHER
                }
            }
        }).execute(code)
    }

    companion object {
        /** The code is not known to the server (HTTP 404 for games, error_code 404 for routes). */
        const val INVALID_CODE_ERROR = 404
        /** HTTP statuses (and route error codes) for a code that was already used. */
        const val USED_CODE_ERROR = 409
        const val USED_CODE_ERROR_2 = 410
    }
}
