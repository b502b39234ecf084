/*
 * Answer kinds for game questions, each passed along with a pushed answer.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games

enum class PushAnswerType {
    PHOTO, VIDEO, ABCD, TEXT_INPUT, QR
}
