/*
 * Why an accepted code still does not open the chosen route or game.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.requests

enum class UnlockErrorForUI {
    ROUTE_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED,
    GAME_NOT_COVERED_BY_THIS_CODE_OR_EXPIRED
}
