/*
 * Holds the game screen's current question and uploads the player's answer to it.
 * setCurrentQuestion publishes a question and starts its answer timer. pushAnswer then reads that
 * question and freezes the elapsed seconds. It fills a PushAnswerDataModel with user data from
 * App.user and the player and session fields held here, and sends it through
 * RetrofitGameSingleton, picking the endpoint by answer type. pushAnswerUploading is true from the
 * start of an upload until its response or failure arrives.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.games

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dorbevio.turizmo.rinkodara.com.turizmogidas.App
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.GameQuestionModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.RetrofitGameSingleton
import dorbevio.turizmo.rinkodara.com.turizmogidas.apis.freshgun.response_models.PushAnswerResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import unnamed.toast

class GameViewModel : ViewModel() {

    private val _currentQuestion = MutableLiveData<GameQuestionModel>()
    private val _pushAnswerUploading = MutableLiveData<Boolean>()

    val pushAnswerUploading: LiveData<Boolean>
        get() = _pushAnswerUploading

    /**
     * Assigns LiveData.value directly, so it must be called on the main thread.
     */
    internal fun setPushAnswerUploading(setUploading: Boolean) {
        _pushAnswerUploading.value = setUploading
    }

    val currentQuestion: LiveData<GameQuestionModel>
        get() {
            Timber.d("getCurrentQuestion()")
            return _currentQuestion
        }

    /**
     * The start time is stamped and the cached duration cleared before observers see the question,
     * so the next push measures from here.
     */
    fun setCurrentQuestion(question: GameQuestionModel) {
        Timber.d("setCurrentQuestion: ${getModelString(question)}")
        timestampWhenQuestionStarted = System.currentTimeMillis()
        clearAnswerDuration()
        _currentQuestion.value = question
    }

    private fun getModelString(currentQuestion: GameQuestionModel): StringBuilder {
        return StringBuilder().apply {
            append(currentQuestion.questionId)
            append(", ")
            append(currentQuestion.questionType)
            append(" -> ")
            append(currentQuestion.answerType)
        }
    }

    /**
     * If the game is not live, the listener is told the answer was pushed and nothing is uploaded.
     * With no current question it returns silently: no upload, no listener call, and the uploading
     * flag is untouched.
     */
    fun pushAnswer(type: PushAnswerType, questionAnswered: Boolean, answerMessage: String? = null,
                   listener: onPushCallback? = null) {
        if (!isLiveGame) {
            listener?.onPushed()
            return
        }

        val currentGameQuestionModel = _currentQuestion.value
        if (currentGameQuestionModel == null) {
            Timber.d("pushAnswerTakePhoto. GameQuestionModel = null")
            return
        }

        Timber.d("pushAnswer. model: ${getModelString(currentGameQuestionModel)}")

        setPushAnswerUploading(true)

        // viewModelScope runs on the main dispatcher and is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch {
            // The duration is read here once, so repeated pushes for one question report the same
            // seconds.
            val dataModel = PushAnswerDataModel(type,
                    currentGameQuestionModel.gameID,
                    currentGameQuestionModel.questionId,
                    questionAnswered,
                    getAnswerDurationInSec()
            )

            // Fill in user and game data off the main thread before sending
            val job = launch(Dispatchers.IO) {
                dataModel.let {
                    it.userId = App.user.userId
                    it.sessionID = App.user.sessionId
                    it.playerName = playerName
                    it.unlockCode = unlockCode
                    it.gameSession = gameSession
                }
            }
            // join waits for the IO job so the model is fully filled before it is sent.
            job.join()

            val responseCallback: Callback<PushAnswerResponse> = object : Callback<PushAnswerResponse> {
                override fun onResponse(call: Call<PushAnswerResponse>, response: Response<PushAnswerResponse>) {
                    if (response.isSuccessful) {
                        Timber.d("pushAnswer. onResponse. isSuccessfull: %s, code: %s, error: %s",
                                response.isSuccessful, response.body()!!.errorCode, response.body()!!.errorDescription)

                        // The listener fires only on a successful HTTP response; error codes and
                        // failures show a toast instead.
                        listener?.onPushed()
                    } else {
                        Timber.d("pushAnswer. onResponse. isSuccessfull: false. message = ${response.message()}")
                        toast(R.string.error_uploading_game_answer)
                    }

                    setPushAnswerUploading(false)
                }

                override fun onFailure(call: Call<PushAnswerResponse>, t: Throwable) {
                    Timber.d("pushAnswerTakePhoto. onFailure: %s", t.message)

                    setPushAnswerUploading(false)
                    toast(R.string.app_check_connection)
                }
            }

            Timber.d("Pushing answer type %s, value %s", type, answerMessage)

            // Photo and video each have their own endpoint. ABCD sends the pressed letters, and
            // text or QR sends answerMessage as answer_text; both go through pushAnswerOther.
            when (type) {
                PushAnswerType.PHOTO -> {
                    RetrofitGameSingleton.pushAnswerPhoto(responseCallback, dataModel)
                }
                PushAnswerType.VIDEO -> {
                    RetrofitGameSingleton.pushAnswerVideo(responseCallback, dataModel)
                }
                PushAnswerType.ABCD -> {
                    dataModel.pressedLetters = answerMessage
                    RetrofitGameSingleton.pushAnswerOther(responseCallback, dataModel)
                }
                PushAnswerType.TEXT_INPUT,
                PushAnswerType.QR -> {
                    dataModel.answer_text = answerMessage
                    RetrofitGameSingleton.pushAnswerOther(responseCallback, dataModel)
                }
                else -> {
                }
            }
        }
    }

    private var timestampWhenQuestionStarted: Long = 0L
    private var answerDuration: Int = 0

    fun clearAnswerDuration() {
        answerDuration = 0
    }

    /**
     * Returns elapsed whole seconds since setCurrentQuestion, cached until the next question. Zero
     * also means "not computed", so an answer under one second is recomputed on each call.
     * Example: started at 10000 ms, now 25499 ms gives 15499 / 1000 = 15.
     */
    internal fun getAnswerDurationInSec(): Int {
        if (answerDuration == 0) {
            answerDuration = (System.currentTimeMillis() - timestampWhenQuestionStarted).toInt() / 1000
        }

        Timber.d("getAnswerDurationInSec: %s", answerDuration)

        return answerDuration
    }

    /**
     * pushAnswer copies these three values into every upload.
     */
    var gameSession: String = ""
    var playerName: String = ""
    var unlockCode: String = ""

    var isLiveGame = false

    /**
     * Called after a successful upload, or at once when the game is not live.
     */
    interface onPushCallback {
        fun onPushed()
    }
}
