/*
 * Screen that collects one photo or video answer. onCreate copies the question and game details
 * from the intent into a GameViewModel, picks the answer view from the question's answerType, and
 * shows it. The camera's result returns through onActivityResult to that view, and the view
 * submits through the ViewModel. onPushed then closes the screen with RESULT_OK, so the caller
 * learns the answer was sent.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.TakeAnswerResultView
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.TakePhotoResultView
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.TakeVideoResultView

/**
 * Answers a game question with a photo or a video: the game flow opens it with the question and
 * the game's session, player name and unlock code; it finishes RESULT_OK once the answer is sent.
 */
class GameAnswerActivity : AppCompatActivity(), GameViewModel.onPushCallback {
    private lateinit var answerView: TakeAnswerResultView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel outlives recreation, and onCreate writes the same intent values into it
        // each time.
        val viewModel = ViewModelProvider(this).get(GameViewModel::class.java).apply {
            // EXTRA_QUESTION is required; without it this cast fails. The string extras fall back
            // to empty strings.
            setCurrentQuestion(intent.getSerializableExtra(EXTRA_QUESTION) as GameQuestionModel)
            gameSession = intent.getStringExtra(EXTRA_GAME_SESSION) ?: ""
            playerName = intent.getStringExtra(EXTRA_PLAYER_NAME) ?: ""
            unlockCode = intent.getStringExtra(EXTRA_UNLOCK_CODE) ?: ""
            isLiveGame = true
        }
        // The !! needs setCurrentQuestion to have filled currentQuestion. VIDEO gets the video
        // view; PHOTO and every other type get the photo view.
        answerView = if (viewModel.currentQuestion.value!!.answerType == PushAnswerType.VIDEO) {
            TakeVideoResultView(this, viewModel, this)
        } else {
            TakePhotoResultView(this, viewModel, this)
        }
        setContentView(answerView)
        // The submit control shows its animation while the ViewModel reports an upload in
        // progress.
        viewModel.pushAnswerUploading.observe(this) { answerView.setSubmittingAnimation(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the capture request with RESULT_OK shows the file; a cancelled capture leaves the
        // view as it was.
        if (requestCode == TakeAnswerResultView.REQUEST_CAPTURE && resultCode == Activity.RESULT_OK) {
            answerView.showResult()
        }
    }

    override fun onPushed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_QUESTION = "question"
        const val EXTRA_GAME_SESSION = "game_session"
        const val EXTRA_PLAYER_NAME = "player_name"
        const val EXTRA_UNLOCK_CODE = "unlock_code"
    }
}
