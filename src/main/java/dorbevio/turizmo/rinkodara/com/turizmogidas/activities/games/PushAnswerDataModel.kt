/*
 * Carries one answer upload. The constructor takes values from the question and timer, and
 * GameViewModel fills the mutable fields with user, session and answer data afterwards.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games

data class PushAnswerDataModel(
        val type: PushAnswerType,
        val gameID: Int,
        val questionID: Int,
        val isQuestionAnswered: Boolean,
        val duration: Int
) {
    var answer_text: String? = null
    var pressedLetters: String? = null
    var sessionID: String? = null
    var userId: Int = -1
    var playerName: String = ""
    var gameSession: String = ""
    var unlockCode: String = ""
}
