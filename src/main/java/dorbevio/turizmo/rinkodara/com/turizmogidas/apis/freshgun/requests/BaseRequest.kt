/*
 * Callback of an API request: onSuccess receives the reply, which may be null; onFailure receives
 * the error.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests

import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.ErrorModel

interface BaseRequest {
    interface onAPICallCallback<T> {
        fun onSuccess(response: T?)
        fun onFailure(error: ErrorModel)
    }
}
