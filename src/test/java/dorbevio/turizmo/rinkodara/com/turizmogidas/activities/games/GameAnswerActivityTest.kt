/*
 * Robolectric tests for the game answer screen, started with a question, session, player name and
 * unlock code in its intent. capture() checks which camera activity was launched for a result,
 * writes bytes to that activity's result file and delivers RESULT_OK. submit() taps submit and
 * waits for the screen to finish. The tests then read the uploads that GameApiServer received.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.StandIns
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseCameraActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TakePhotoActivity
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.TakeVideoActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import server.GameApiServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GameAnswerActivityTest {
    /**
     * This is a field initializer, so JUnit's fresh instance per test gives each test its own
     * server, with the app's API clients pointed at it; stop() shuts it down.
     */
    private val server: GameApiServer = StandIns.apiServer()
    private lateinit var controller: ActivityController<GameAnswerActivity>

    @After
    fun stop() = server.stop()

    private fun start(type: PushAnswerType): GameAnswerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GameAnswerActivity::class.java)
            .putExtra(GameAnswerActivity.EXTRA_QUESTION, GameQuestionModel(3, 12, "task", type))
            .putExtra(GameAnswerActivity.EXTRA_GAME_SESSION, "session-7")
            .putExtra(GameAnswerActivity.EXTRA_PLAYER_NAME, "Ona")
            .putExtra(GameAnswerActivity.EXTRA_UNLOCK_CODE, "CODE1")
        controller = Robolectric.buildActivity(GameAnswerActivity::class.java, intent).setup()
        return controller.get()
    }

    private fun GameAnswerActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Opens the camera screen and has it come back RESULT_OK, its result file in place. */
    private fun GameAnswerActivity.capture(camera: Class<*>, file: ByteArray) {
        findViewById<View>(R.id.capture_btn).performClick()
        // Reading the next started activity takes it off the shadow's queue, so each capture sees
        // only its own launch.
        val started = shadowOf(this).nextStartedActivityForResult
        // The bytes are written to the result file of the checked class before the result is
        // delivered, so the file is in place when the screen handles it.
        assertEquals(camera.name, started.intent.component!!.className)
        (if (camera == TakePhotoActivity::class.java) BaseCameraActivity.getPhotoResultFilePath()
            else BaseCameraActivity.getVideoResultFilePath()).writeBytes(file)
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, null)
        // One second of looper time lets the screen swap the capture button for the result view.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }

    private fun GameAnswerActivity.submit() {
        findViewById<View>(R.id.submit_btn_container).performClick()
        // The status shows as soon as submit is tapped, before the upload finishes.
        assertTrue(visible(R.id.submitting_status))
        StandIns.idleUntil { isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
    }

    @Test
    fun aPhotoAnswerIsCapturedShownDiscardedAndSubmitted() {
        val activity = start(PushAnswerType.PHOTO)
        assertTrue(activity.visible(R.id.capture_btn))
        // This first one-byte capture is discarded, so the single upload later must carry the
        // second capture's 7, 8, 9.
        activity.capture(TakePhotoActivity::class.java, byteArrayOf(1))
        assertTrue(activity.visible(R.id.photo_result))
        assertTrue(!activity.visible(R.id.capture_btn))

        activity.findViewById<View>(R.id.discard_btn_container).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(activity.visible(R.id.capture_btn))
        assertTrue(!activity.visible(R.id.photo_result))

        activity.capture(TakePhotoActivity::class.java, byteArrayOf(7, 8, 9))
        activity.submit()
        // single() also fails if the discarded photo was uploaded as well.
        val answer = server.answers().single()
        assertArrayEquals(byteArrayOf(7, 8, 9), answer.parts["encoded_picture"]!!.data)
        assertEquals("session-7", answer.query["game_session"])
    }

    @Test
    fun aVideoAnswerPlaysPausesOnATapAndIsSubmitted() {
        val video = javaClass.getResourceAsStream("/camera/answer.mp4")!!.readBytes()
        val activity = start(PushAnswerType.VIDEO)
        activity.capture(TakeVideoActivity::class.java, video)
        val player = activity.findViewById<ViewGroup>(R.id.video_result)
        // Children of video_result by position: 2 is the play button, 4 the seek bar and 5 the
        // time text.
        val play = player.getChildAt(2)
        val seekBar = player.getChildAt(4) as SeekBar
        val counter = player.getChildAt(5) as TextView
        // The player's clock is the looper's: let it run in small steps while the player loads.
        StandIns.idleUntil { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); seekBar.max > 0 && seekBar.progress > 0 }
        // The resource clip runs about three seconds, so max is near 3000 ms, which matches the "/
        // 00:03" in the time text.
        assertEquals(3000.0, seekBar.max.toDouble(), 100.0)
        // A hidden play button shows that playback began on its own.
        assertEquals(View.GONE, play.visibility)
        assertTrue(counter.text.toString().endsWith("/ 00:03"))

        // Left and come back to while it plays, the video plays on from where it was.
        val left = seekBar.progress
        controller.pause().stop()
        controller.start().resume()
        StandIns.idleUntil { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); play.visibility == View.GONE }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        // Progress at or past the value before leaving shows that playback did not restart from
        // zero.
        assertTrue(seekBar.progress >= left)

        // A tap on the player pauses it: the play button returns, and progress stays put through
        // another second.
        player.performClick()
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(View.VISIBLE, play.visibility)
        val paused = seekBar.progress
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(paused, seekBar.progress)

        activity.submit()
        // The upload carries the captured video bytes unchanged.
        assertArrayEquals(video, server.answers().single().parts["encoded_video"]!!.data)
    }
}
