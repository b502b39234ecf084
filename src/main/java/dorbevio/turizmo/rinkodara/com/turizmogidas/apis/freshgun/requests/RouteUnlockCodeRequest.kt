/*
 * Sends an unlock code to the server in one of two modes fixed at construction: route mode sends
 * the code's MD5 hash, and game mode sends the plain code as a multipart form part. A successful
 * unlock reply is stored, and the same code is then sent to the matching lock endpoint. The
 * external callback gets onSuccess only when that second call succeeds, and it receives the stored
 * unlock reply rather than the lock reply. Every other outcome ends in a single onFailure call
 * with an ErrorModel. execute must run first, because unlockCode and lastSuccessfulUnlockResponse
 * carry state from the unlock step to the lock step.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests

import android.util.Log
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.ViewModels.UnlockCodeInputDialogVM
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitSingleton
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.games.unlock.UnlockResponse
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.md5
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RouteUnlockCodeRequest(
    private val unlockingRoute: Boolean,
    private val externalCallback: BaseRequest.onAPICallCallback<UnlockResponse>) {

    /**
     * Holds the unlock step's body so the lock step can pass it on. The lock reply's own body is
     * only checked for success.
     */
    private var lastSuccessfulUnlockResponse : UnlockResponse? = null
    /**
     * Saved by execute so the unlock callback can hand the same code to executeLock. It stays
     * empty until execute runs.
     */
    private var unlockCode: String = ""
    /**
     * Shared by every unlock call. The lock step gets a new callback from createLockCodeCallback
     * instead.
     */
    private val networkCallback = object: Callback<UnlockResponse> {
        override fun onResponse(call: Call<UnlockResponse>, response: Response<UnlockResponse>) {
            val rawResponse = response.raw().toString()
            // Only a debug build logs it: its URL carries the authToken.
            if (BuildConfig.DEBUG) Log.d("RouteUnlockCodeRequest", rawResponse)

            // Retrofit gives a body only for a parsed 2xx reply, so a null here can also mean an
            // HTTP error status, whose code the game branch checks below.
            response.body()?.let {
                if (it.isSuccessful()) {
                    lastSuccessfulUnlockResponse = it
                    // A successful unlock does not finish the request. The lock step must also
                    // succeed before the caller hears of it.
                    executeLock(unlockCode)
                } else {
                    // A parsed reply that reports failure becomes a soft error carrying the
                    // server's own error code and message.
                    externalCallback.onFailure(softErrorFromResponse(it, rawResponse))
                }
            } ?: run {
                // Route mode reports any missing body as an unknown error. Game mode maps the
                // code statuses to soft errors, and any other status to an unknown error.
                if (unlockingRoute)
                    externalCallback.onFailure(nullResponseError(response))
                else {
                    if (response.code() == UnlockCodeInputDialogVM.INVALID_CODE_ERROR) {
                        val error = ErrorModel(UnlockCodeInputDialogVM.INVALID_CODE_ERROR).apply {
                            errorType = ErrorModel.SOFT_ERROR
                        }
                        externalCallback.onFailure(error)
                    }
                    else if (response.code() == UnlockCodeInputDialogVM.USED_CODE_ERROR || response.code() == UnlockCodeInputDialogVM.USED_CODE_ERROR_2)
                    {
                        // Both used-code statuses map to USED_CODE_ERROR, so the caller sees one
                        // code for either.
                        val error = ErrorModel(UnlockCodeInputDialogVM.USED_CODE_ERROR).apply {
                            errorType = ErrorModel.SOFT_ERROR
                        }
                        externalCallback.onFailure(error)
                    }
                    else externalCallback.onFailure(nullResponseError(response))
                }
            }
        }

        // Transport or parse failures of the unlock step are logged and reported as
        // CONNECTIVITY_OR_PARSE_ERROR with the throwable's message.
        override fun onFailure(call: Call<UnlockResponse>, t: Throwable) {
            Log.e("RouteUnlockCodeRequest", "onFailure: $t")
            externalCallback.onFailure(
                ErrorModel(ErrorModel.CONNECTIVITY_OR_PARSE_ERROR).apply {devMessage = t.message}
            )
        }
    }

    /**
     * Builds the error for replies without a usable body, keeping the raw response line for
     * inspection.
     */
    private fun nullResponseError(response: Response<UnlockResponse>) : ErrorModel {
        return ErrorModel(ErrorModel.UNKNOWN_ERROR).apply {
            devMessage = "response.body() is NULL unexpectedly"
            rawResponse = response.raw().toString()
        }
    }

    /**
     * Builds the error for a parsed reply that says it failed.
     */
    private fun softErrorFromResponse(response: UnlockResponse, rawResp: String) : ErrorModel {
        return ErrorModel(response.getError()).apply {
            errorType = ErrorModel.SOFT_ERROR
            devMessage = response.getErrorMessage()
            rawResponse = rawResp
        }
    }

    /**
     * Starts the unlock step. The result arrives asynchronously through networkCallback.
     */
    fun execute(unlockCode: String) {
        this.unlockCode = unlockCode
        // Route mode passes the hashed code, and game mode passes a form part named code with the
        // plain text. Both calls are cast to Call<UnlockResponse> so one enqueue covers both.
        val service = RetrofitSingleton.getServiceInstance()
        (if (unlockingRoute)
            service.routeUnlockRequest(unlockCode.md5()) as Call<UnlockResponse>
        else
            service.unlockGame(
                MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("code", unlockCode)
                    .build().part(0)
            ) as Call<UnlockResponse>).enqueue(networkCallback)
    }

    /**
     * Uses the same endpoint choice and encoding as execute, but calls the lock endpoints.
     */
    private fun executeLock(unlockCode: String) {
        val service = RetrofitSingleton.getServiceInstance()
        (if (unlockingRoute)
            service.lockRouteCode(unlockCode.md5()) as Call<UnlockResponse>
        else
            service.lockGameCode(
                MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("code", unlockCode)
                    .build().part(0)
            ) as Call<UnlockResponse>).enqueue(createLockCodeCallback())
    }

    /**
     * Each lock call gets its own callback, which reads lastSuccessfulUnlockResponse when the
     * reply arrives.
     */
    private fun createLockCodeCallback() : Callback<UnlockResponse> {
        return object: Callback<UnlockResponse> {
            override fun onResponse(call: Call<UnlockResponse>, response: Response<UnlockResponse>) {
                val rawResponse = response.raw().toString()

                response.body()?.let {
                    if(it.isSuccessful())
                        // Passes the stored unlock reply, not the lock reply, to the caller.
                        externalCallback.onSuccess(lastSuccessfulUnlockResponse)
                    else
                        externalCallback.onFailure(softErrorFromResponse(it, rawResponse))
                } ?: run {
                    if (unlockingRoute)
                        externalCallback.onFailure(nullResponseError(response))
                    else {
                        if (response.code() == UnlockCodeInputDialogVM.INVALID_CODE_ERROR) { // lock code not found
                            // In game mode this status becomes a soft UNKNOWN_ERROR, not the
                            // INVALID_CODE_ERROR used in the unlock step. Route mode and other
                            // statuses fall through to nullResponseError.
                            val error = ErrorModel(ErrorModel.UNKNOWN_ERROR).apply { errorType = ErrorModel.SOFT_ERROR }

                            externalCallback.onFailure(error)
                        }
                        else externalCallback.onFailure(nullResponseError(response))
                    }
                }
            }

            /**
             * Transport failures of the lock step are reported as UNKNOWN_ERROR with the
             * throwable's message, not with the connectivity code used in the unlock step.
             */
            override fun onFailure(call: Call<UnlockResponse>, t: Throwable) {
                val error = ErrorModel(ErrorModel.UNKNOWN_ERROR).apply { devMessage = t.message }

                externalCallback.onFailure(error)
            }
        }
    }
}
