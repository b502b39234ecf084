package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models

/**
 * A failed request: the server's or HTTP error code, or one of the local codes below.
 */
class ErrorModel(val errorCode: Int) {
    var errorType: Int = HARD_ERROR
    var devMessage: String? = null
    var rawResponse: String? = null

    companion object {
        /** The request failed before the server could judge it. */
        const val HARD_ERROR = 0
        /** The server understood the request and refused it. */
        const val SOFT_ERROR = 1

        const val UNKNOWN_ERROR = -1
        const val CONNECTIVITY_OR_PARSE_ERROR = -2
    }
}
