/*
 * Serializable so that GameAnswerActivity can receive it as the EXTRA_QUESTION intent extra.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models

import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games.PushAnswerType
import java.io.Serializable

data class GameQuestionModel(
    val gameID: Int,
    val questionId: Int,
    val questionType: String,
    val answerType: PushAnswerType
) : Serializable
