/*
 * Robolectric tests for GameViewModel.pushAnswer against GameApiServer. liveGame() builds a
 * live-game model with a session, player, unlock code and question, and the listener counts
 * onPushed calls in pushed. The tests check the query fields and file parts that each answer type
 * uploads, that nothing is sent outside a live game or without a question, and which toast a
 * refused or failed upload shows.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games

import dorbevio.turizmo.rinkodara.com.turizmogidas.App
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.StandIns
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseCameraActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.GameApiServer

@RunWith(RobolectricTestRunner::class)
class GameViewModelTest {
    /**
     * Nullable because each test starts its own server, one of them with a different token, and
     * stop() must cope when none was made.
     */
    private var server: GameApiServer? = null
    private var pushed = 0
    private val listener = object : GameViewModel.onPushCallback {
        override fun onPushed() {
            pushed++
        }
    }

    @After
    fun stop() {
        server?.stop()
    }

    /**
     * Every model gets question 3, 12, which the upload carries as game_id "3" and question_id
     * "12".
     */
    private fun liveGame(type: PushAnswerType) = GameViewModel().apply {
        isLiveGame = true
        gameSession = "session-7"
        playerName = "Ona"
        unlockCode = "CODE1"
        setCurrentQuestion(GameQuestionModel(3, 12, "task", type))
    }

    @Test
    fun answersOfEachTypeArriveWithTheirFieldsAndFiles() {
        server = StandIns.apiServer()
        App.user.userId = 42
        App.user.sessionId = "user-session"
        val photo = byteArrayOf(1, 2, 3)
        val video = byteArrayOf(4, 5, 6, 7)
        // Both result files are written up front, at the fixed paths the photo and video answers
        // upload from.
        BaseCameraActivity.getPhotoResultFilePath().writeBytes(photo)
        BaseCameraActivity.getVideoResultFilePath().writeBytes(video)

        for ((type, message) in listOf(PushAnswerType.PHOTO to null, PushAnswerType.VIDEO to null,
                PushAnswerType.ABCD to "AC", PushAnswerType.TEXT_INPUT to "Vilnius", PushAnswerType.QR to "qr-text")) {
            val model = liveGame(type)
            // pushAnswer sets uploading to true at once. Waiting for false before the next push
            // keeps the server's answers in send order, so answers[0] to answers[4] line up with
            // the list.
            model.pushAnswer(type, true, message, listener)
            assertEquals(true, model.pushAnswerUploading.value)
            StandIns.idleUntil { model.pushAnswerUploading.value == false }
        }

        assertEquals(5, pushed)
        val answers = server!!.answers()
        assertEquals(5, answers.size)
        for (answer in answers) {
            assertEquals("user-session", answer.query["session_id"])
            assertEquals(GameApiServer.DEFAULT_TOKEN, answer.query["authToken"])
            // answered=true uploads as "1" and skipped as "0"; user_id "42" comes from App.user,
            // not from the model.
            assertEquals(listOf("3", "12", "42", "1", "0", "Ona", "CODE1", "session-7"),
                listOf("game_id", "question_id", "user_id", "question_answered", "question_skipped",
                    "player_name", "unlock_code", "game_session").map { answer.query[it] })
        }
        assertEquals("photo_result.jpg", answers[0].parts["encoded_picture"]!!.filename)
        assertArrayEquals(photo, answers[0].parts["encoded_picture"]!!.data)
        assertEquals("video_result.mp4", answers[1].parts["encoded_video"]!!.filename)
        assertArrayEquals(video, answers[1].parts["encoded_video"]!!.data)
        assertEquals("AC", answers[2].query["pressed_letters"])
        // Text and QR answers share answer_text, while ABCD letters go in pressed_letters.
        assertEquals(listOf("Vilnius", "qr-text"), answers.drop(3).map { it.query["answer_text"] })
        // An ordinary build writes neither the token nor the answers to the device log.
        assertTrue(ShadowLog.getLogs().none { GameApiServer.DEFAULT_TOKEN in it.msg || "Vilnius" in it.msg })
    }

    @Test
    fun outsideALiveGameOrWithoutAQuestionNothingIsSent() {
        server = StandIns.apiServer()
        val notLive = liveGame(PushAnswerType.ABCD).apply { isLiveGame = false }
        // Outside a live game, the listener runs at once with no upload, and the uploading flag is
        // never set, so it stays null.
        notLive.pushAnswer(PushAnswerType.ABCD, true, "A", listener)
        assertEquals(1, pushed)
        assertNull(notLive.pushAnswerUploading.value)

        // A live model without a question sends nothing and never calls back; the pause and idle
        // give any stray call time to show.
        GameViewModel().apply { isLiveGame = true }.pushAnswer(PushAnswerType.ABCD, true, "A", listener)
        Thread.sleep(200)
        ShadowLooper.idleMainLooper()
        assertEquals(1, pushed)
        assertTrue(server!!.answers().isEmpty())
    }

    @Test
    fun aRefusedAnswerAndAFailedCallShowTheirToasts() {
        // A server that expects another token refuses the answer, which gives the upload-failed
        // toast rather than the connection one.
        server = StandIns.apiServer(token = "another token")
        val refused = liveGame(PushAnswerType.TEXT_INPUT)
        refused.pushAnswer(PushAnswerType.TEXT_INPUT, true, "x", listener)
        StandIns.idleUntil { refused.pushAnswerUploading.value == false }
        assertEquals("The answer could not be uploaded", ShadowToast.getTextOfLatestToast())

        // With the server stopped, the call itself fails, which shows the internet-connection
        // toast.
        server!!.stop()
        val failed = liveGame(PushAnswerType.TEXT_INPUT)
        failed.pushAnswer(PushAnswerType.TEXT_INPUT, true, "x", listener)
        StandIns.idleUntil { failed.pushAnswerUploading.value == false }
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast())
        // Neither failure counts as pushed, and the refused model's flag is back to false.
        assertEquals(0, pushed)
        assertFalse(refused.pushAnswerUploading.value!!)
    }
}
