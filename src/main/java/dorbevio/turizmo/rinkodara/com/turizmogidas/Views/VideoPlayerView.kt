/*
 * Builds a video widget in code: an ExoPlayer surface with its own play and pause icons, a seek
 * bar over a gradient at the bottom, and an elapsed/total time label. Callers pass a URI to
 * play(). The player is built on demand and prepared from a lazily made progressive media source.
 * It reports back through onPlayerStateChanged, which sizes the seek bar and starts or stops a
 * coroutine that copies the playback position into it every 200 ms. Seek bar changes refresh the
 * label, and drags by the user seek the player. Once enableActivityObserver(true) registers it,
 * the host lifecycle saves the position and pauses on pause, releases the player on stop, and
 * rebuilds it on resume, playing again only if the user had not paused.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import dorbevio.turizmo.rinkodara.com.turizmogidas.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import timber.log.Timber

import unnamed.colorRes
import unnamed.dimenInt
import unnamed.dpToPx
import unnamed.drawableRes

/**
 * Serves as its own listener for player events, clicks on itself and seek bar changes, so every
 * callback works on the fields of this one object.
 */
class VideoPlayerView(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet),
    LifecycleObserver, Player.EventListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Video surface whose built-in controller is turned off; the icons and seek bar below take its
     * place.
     */
    private val videoResult: PlayerView
    private val iconPause: ImageView
    private val iconPlay: ImageView
    private val seekBar: SeekBar
    private val durationCounter: TextView
    private val gradientUnderSeekBar: View
    /**
     * Main-thread scope on its own Job; only the seek bar sync coroutine is launched in it.
     */
    private val scope: CoroutineScope

    /**
     * Null until play() or a resume with a URI builds it, and null again after releasePlayer(),
     * which onStopActivity calls.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Created on the first prepare and reused for every later media source, including after the
     * player has been released and rebuilt.
     */
    private val playerFactory: Lazy<ProgressiveMediaSource.Factory>

    /**
     * Last URI passed to play(); it survives releases so onResumeActivity can prepare the same
     * video again.
     */
    private var currentUri: Uri? = null

    /**
     * Holds one of the companion STATE_ constants; onPausePlayer and onResumeActivity read it to
     * tell a user pause, which stays paused across a resume, from a system pause, which resumes.
     */
    private var STATE: Int

    /**
     * Wall-clock time of the last handled STATE_ENDED; a repeat that arrives less than 100 ms
     * later is dropped.
     */
    private var lastTimeEnded: Long = 0
    /** Where the lifecycle paused playback; a resume prepares the player again from here. */
    private var pausedPosition: Long = 0
    /**
     * Whole-second progress and max last written to the label; updateDurationCounter skips the
     * rebuild while both stay unchanged.
     */
    private var lastProgressCurrent: Int? = null
    private var lastProgressMax: Int? = null

    init {
        videoResult = PlayerView(context).apply {
            id = View.generateViewId()
            useController = false
            this@VideoPlayerView.addView(this)
        }

        // Centred over the video and hidden until showPauseAnimation makes it visible.
        iconPause = ImageView(context).apply {
            id = View.generateViewId()
            adjustViewBounds = true
            setImageDrawable(drawableRes(R.drawable.player_pause_btn))
            addView(this)
        }

        // Gets a fixed size in setConstraints; showActionPanel shows it while playback is paused.
        iconPlay = ImageView(context).apply {
            id = View.generateViewId()
            adjustViewBounds = true
            setImageDrawable(drawableRes(R.drawable.player_play_btn))
            addView(this)
        }

        // Added before the seek bar and counter, so with no elevation set it draws beneath them.
        gradientUnderSeekBar = View(context).apply {
            id = View.generateViewId()
            setBackgroundResource(R.drawable.player_seekbar_gradient_bg)
            addView(this)
        }

        seekBar = SeekBar(context).apply {
            id = View.generateViewId()

            // The side inset matches the label's end margin, so the time text ends where the track
            // ends; 15 dp is kept above the track.
            thumbOffset = 0
            dimenInt(R.dimen.player_seek_bar_track_side_padding).apply {
                setPadding(this, dpToPx(15), this, paddingBottom)
            }
            thumb = drawableRes(R.drawable.player_seek_bar_thumb)
            progressDrawable = drawableRes(R.drawable.player_seek_bar_track_selector)
            setOnSeekBarChangeListener(this@VideoPlayerView)
            addView(this)
        }

        durationCounter = TextView(context).apply {
            id = View.generateViewId()

            textSize = 15f
            setTextColor(ContextCompat.getColor(context, R.color.player_seek_bar_track_progress))
            typeface = ResourcesCompat.getFont(context, R.font.open_sans_regular)
            includeFontPadding = false

            addView(this)
        }

        // Deferred until the first prepare.
        playerFactory = lazy { ProgressiveMediaSource.Factory(DefaultDataSourceFactory(context)) }

        scope = CoroutineScope(Job() + Dispatchers.Main)

        // Taps anywhere on the view toggle playback through onClick.
        setOnClickListener(this)

        setConstraints()

        // STATE starts as playing, not as a system pause, so a resume before any pause does not
        // call onPlayPlayer.
        iconPause.visibility = View.GONE

        STATE = STATE_PLAYING
    }

    companion object {
        /**
         * View-level states stored in STATE, separate from ExoPlayer's own playback states.
         */
        private const val STATE_ERROR = 4
        private const val STATE_PLAYING = 1
        private const val STATE_PAUSE_BY_USER = 2
        private const val STATE_PAUSE_BY_SYSTEM = 3

        /**
         * Names an ExoPlayer playback state for log lines; any other value gives null.
         */
        fun getExoPlayerStateString(state: Int): String? {
            return when (state) {
                Player.STATE_IDLE -> {
                    "STATE_ERROR"
                }
                Player.STATE_BUFFERING -> {
                    "STATE_BUFFERING"
                }
                Player.STATE_READY -> {
                    "STATE_READY"
                }
                Player.STATE_ENDED -> {
                    "STATE_ENDED"
                }
                else -> null
            }
        }

        /**
         * Names a value of STATE for log lines; any other value gives null.
         */
        fun getPlayerViewStateString(state: Int): String? {
            return when (state) {
                STATE_ERROR -> {
                    "STATE_ERROR"
                }
                STATE_PLAYING -> {
                    "STATE_PLAYING"
                }
                STATE_PAUSE_BY_USER -> {
                    "STATE_PAUSE_BY_USER"
                }
                STATE_PAUSE_BY_SYSTEM -> {
                    "STATE_PAUSE_BY_SYSTEM"
                }
                else -> null
            }
        }
    }

    /* Lifecycle */

    fun enableActivityObserver(toEnable: Boolean) {
        Timber.d("enableActivityObserver: $toEnable")

        // The view's context must be a LifecycleOwner, such as an AppCompat activity; any other
        // context throws ClassCastException at this cast.
        context.let {
            (it as LifecycleOwner).lifecycle
        }.apply {
            if (toEnable) addObserver(this@VideoPlayerView)
            else removeObserver(this@VideoPlayerView)
        }
    }

    /* Constraints */

    private fun setConstraints() {
        // Lays the children over the video: the video is pinned to all four parent edges, both
        // icons are centred on it, and the seek bar and gradient span its width along its bottom
        // edge.
        ConstraintSet().apply {
            constrainWidth(videoResult.id, ConstraintSet.WRAP_CONTENT)
            constrainHeight(videoResult.id, ConstraintSet.WRAP_CONTENT)
            connect(videoResult.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            connect(videoResult.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            connect(videoResult.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            connect(videoResult.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)

            videoResult.id.let { videoResultViewId ->
                constrainWidth(iconPause.id, ConstraintSet.WRAP_CONTENT)
                constrainHeight(iconPause.id, ConstraintSet.WRAP_CONTENT)
                connect(iconPause.id, ConstraintSet.TOP, videoResultViewId, ConstraintSet.TOP)
                connect(iconPause.id, ConstraintSet.BOTTOM, videoResultViewId, ConstraintSet.BOTTOM)
                connect(iconPause.id, ConstraintSet.START, videoResultViewId, ConstraintSet.START)
                connect(iconPause.id, ConstraintSet.END, videoResultViewId, ConstraintSet.END)

                constrainWidth(iconPlay.id, dimenInt(R.dimen.player_play_btn_size))
                constrainHeight(iconPlay.id, dimenInt(R.dimen.player_play_btn_size))
                connect(iconPlay.id, ConstraintSet.TOP, videoResultViewId, ConstraintSet.TOP)
                connect(iconPlay.id, ConstraintSet.BOTTOM, videoResultViewId, ConstraintSet.BOTTOM)
                connect(iconPlay.id, ConstraintSet.START, videoResultViewId, ConstraintSet.START)
                connect(iconPlay.id, ConstraintSet.END, videoResultViewId, ConstraintSet.END)

                constrainWidth(seekBar.id, ConstraintSet.MATCH_CONSTRAINT)
                constrainHeight(seekBar.id, dimenInt(R.dimen.player_seek_bar_full_height))
                connect(seekBar.id, ConstraintSet.BOTTOM, videoResultViewId, ConstraintSet.BOTTOM)
                connect(seekBar.id, ConstraintSet.START, videoResultViewId, ConstraintSet.START)
                connect(seekBar.id, ConstraintSet.END, videoResultViewId, ConstraintSet.END)
                seekBar.id.let { seekBarId ->
                    constrainWidth(durationCounter.id, ConstraintSet.WRAP_CONTENT)
                    constrainHeight(durationCounter.id, ConstraintSet.WRAP_CONTENT)
                    connect(durationCounter.id, ConstraintSet.TOP, seekBarId, ConstraintSet.TOP)
                    connect(durationCounter.id, ConstraintSet.END, seekBarId, ConstraintSet.END)
                    // The end margin equals the seek bar's side padding, so the label ends level
                    // with the track.
                    setMargin(
                        durationCounter.id,
                        ConstraintSet.END,
                        dimenInt(R.dimen.player_seek_bar_track_side_padding))
                }

                constrainWidth(gradientUnderSeekBar.id, ConstraintSet.MATCH_CONSTRAINT)
                constrainHeight(gradientUnderSeekBar.id, dimenInt(R.dimen.player_gradient_under_seek_bar_height))
                connect(gradientUnderSeekBar.id, ConstraintSet.START, videoResultViewId, ConstraintSet.START)
                connect(gradientUnderSeekBar.id, ConstraintSet.END, videoResultViewId, ConstraintSet.END)
                connect(gradientUnderSeekBar.id, ConstraintSet.BOTTOM, videoResultViewId, ConstraintSet.BOTTOM)
            }
        }.applyTo(this)
    }

    /* View Click */

    override fun onClick(v: View) {
        // Only clicks on this view itself count, because the id check filters out any other view
        // that shares this listener.
        if (v.id == id) {

            Timber.d("video. onClick")

            player?.let {
                // Buffering or actively playing both count as playing, so a tap pauses with the
                // animation. A ready player that is paused gets resumed. A tap does nothing while
                // playWhenReady is set but the player is idle or ended.
                if(it.playbackState == Player.STATE_BUFFERING
                    || (it.playWhenReady && it.playbackState == Player.STATE_READY)) {
                    showPauseAnimation()
                } else {
                    if(!it.playWhenReady) {
                        onPlayPlayer()
                    }
                }
            }
        }
    }

    private fun showPauseAnimation() {
        Timber.d("showPauseAnimation")

        // The state is set before the 250 ms animation, so a lifecycle pause during it still
        // counts as a user pause and a later resume leaves playback stopped.
        setState(STATE_PAUSE_BY_USER)

        iconPause.visibility = View.VISIBLE

        // The icon fades out while doubling in size; the player stops only when the animation
        // ends, so playback continues for that quarter second.
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(iconPause, "alpha", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(iconPause, "scaleX", 1.0f, 2.0f),
                ObjectAnimator.ofFloat(iconPause, "scaleY", 1.0f, 2.0f)
            )
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    iconPause.visibility = View.VISIBLE
                    onPausePlayer()
                }
            })
            duration = 250
            start()
        }
    }

    /* Exo Player */

    private fun onPausePlayer() {
        Timber.d("onPausePlayer. playerState = ${playerState()}")
        // A user pause is kept as it is; any other pause, such as one from onPauseActivity,
        // becomes a system pause so onResumeActivity resumes it.
        if(STATE != STATE_PAUSE_BY_USER) {
            setState(STATE_PAUSE_BY_SYSTEM)
        }

        stopSeekBarSync()

        player?.playWhenReady = false

        showActionPanel(true)
    }

    private fun initPlayerIfNeeded() {
        Timber.d("initPlayerIfNeeded")
        if (player == null) {
            SimpleExoPlayer.Builder(context).build().let {
                videoResult.player = it

                it.addListener(this)

                player = it
            }
        }
        // Prepares on every call, not only after building. So play() with a new URI switches the
        // existing player to it, and onResumeActivity re-prepares the saved URI.
        player!!.prepare(getPlayerFactory().createMediaSource(currentUri))
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                Timber.d("onPlayerStateChanged. STATE_BUFFERING")
            }

            Player.STATE_ENDED -> {
                player?.apply {
                    System.currentTimeMillis().run {
                        // ignore repeated STATE_ENDED events within 100 ms
                        if(this - lastTimeEnded < 100) {
                            // Because apply and run are inline, this return leaves
                            // onPlayerStateChanged entirely and skips the reset below.
                            return
                        }

                        lastTimeEnded = this
                    }

                    Timber.d("onPlayerStateChanged. STATE_ENDED")
                    // Treated as a user pause, so a lifecycle pause and resume after the end
                    // leaves the video stopped at its start.
                    setState(STATE_PAUSE_BY_USER)
                    this@VideoPlayerView.player!!.playWhenReady = false
                    // Rewinds so the next tap plays from zero; the seek bar is zeroed by hand
                    // because the sync loop is stopped.
                    seekTo(0L)

                    stopSeekBarSync()

                    seekBar.progress = 0
                }
            }

            Player.STATE_IDLE -> {
                Timber.d("onPlayerStateChanged. STATE_IDLE")
                // Nothing is playing while idle, so the position loop stops; onPlayPlayer calls
                // retry() to leave this state.
                stopSeekBarSync()
            }

            Player.STATE_READY -> {
                Timber.d("onPlayerStateChanged. STATE_READY. playWhenReady = $playWhenReady")
                // The max is refreshed on each READY, when the duration is known; max and progress
                // are both in milliseconds, the same unit as currentPosition.
                setSeekBar()

                // playWhenReady true means playback is really running: mark it as playing, start
                // the loop and hide the play icon. Otherwise show the icon, as for a player left
                // paused after a resume.
                if (playWhenReady) {
                    setState(STATE_PLAYING)

                    startSeekBarSync()
                    showActionPanel(false)
                } else {
                    showActionPanel(true)
                }
            }
        }
    }

    /* Seek Bar */

    private var seekBarSyncJob: Job? = null

    private fun startSeekBarSync() {
        // Stops a second loop from starting when READY arrives again while one is still running.
        if (seekBarSyncJob != null && seekBarSyncJob!!.isActive) {
            return
        }

        seekBarSyncJob = scope.launch {
            // Runs on the main dispatcher, so it can touch the seek bar and player directly. Each
            // pass writes the position and waits 200 ms, and the loop ends when cancelled or once
            // the player has been released.
            while (isActive) {
                if (player != null) {
                    player!!.currentPosition.toInt().let {
                        // A negative position is clamped, e.g. -5 becomes 0.
                        val position = if (it < 0) 0 else it

                        Timber.d("seekBarSync. currentPosition = $position")

                        // Progress set from code reaches onProgressChanged with fromUser false, so
                        // it refreshes the label without seeking.
                        seekBar.progress = position
                    }
                } else {
                    return@launch
                }

                delay(200)
            }
        }
    }

    private fun stopSeekBarSync() {
        Timber.d("stopSeekBarSync")
        seekBarSyncJob?.cancel()
    }

    private fun setSeekBar() {
        player?.let {
            seekBar.max = it.duration.toInt()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        Timber.d("onProgressChanged. fromUser = $fromUser")
        if (fromUser) {
            // Only drags by the user seek; the progress value is already in player milliseconds.
            player?.seekTo(progress.toLong())
        }
        updateDurationCounter()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    private fun updateDurationCounter() {
        // Both values are cut to whole seconds. For example, 75 400 ms progress and 200 000 ms max
        // give 75 and 200, shown as 01:15 / 03:20.
        val progress = seekBar.progress / 1000
        val max = seekBar.max / 1000

        // The sync loop calls this every 200 ms, so most calls fall in the same second and return
        // here without rebuilding the text.
        if(lastProgressCurrent != null && progress == lastProgressCurrent && lastProgressMax != null && max == lastProgressMax) {
            return
        } else {
            lastProgressCurrent = progress
            lastProgressMax = max
        }

        Timber.d("updateDurationCounter. progress: $progress, max: $max")

        String.format("%02d:%02d / %02d:%02d", progress / 60, progress % 60, max / 60, max % 60).let {  durationFull ->
            SpannableString(durationFull).apply {
                colorRes(R.color.player_full_duration).let {
                    // The last seven characters, "/ 03:20" in that example, take the full-duration
                    // colour; the elapsed part keeps the colour set in init.
                    setSpan(ForegroundColorSpan(it), (durationFull.length - 7), durationFull.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                durationCounter.text = this
            }
        }
    }

    /* Actions */

    private fun onPlayPlayer() {
        Timber.d("onPlayPlayer. playerState = ${playerState()}")
        setState(STATE_PLAYING)
        showActionPanel(false)

        // Needs a built player: it is reached from onClick inside player?.let and from
        // onResumeActivity right after initPlayerIfNeeded.
        player!!.apply {
            // An idle player, for example after an error, must be prepared again with retry()
            // before playWhenReady can start it.
            if (playbackState == Player.STATE_IDLE) {
                retry()
            }
            playWhenReady = true
        }
    }

    /**
     * Log helper; null when no player exists.
     */
    private fun playerState(): String? {
        return player?.run {
            getExoPlayerStateString(playbackState)
        }
    }

    private fun showActionPanel(toShow: Boolean) {
        if(toShow) {
            iconPlay.visibility = View.VISIBLE
        } else {
            iconPlay.visibility = View.GONE
        }
    }

    /* Util */
    private fun setState(state: Int) {
        Timber.d("setState = ${getPlayerViewStateString(state)}")
        STATE = state
    }

    /* Logic */

    fun play(uri: Uri?) {
        Timber.d("play. uri = $uri")
        // A null URI is ignored and leaves the current video as it was.
        uri?.let {
            currentUri = uri
            // A new URI starts from zero, so a later resume does not jump to the previous video's
            // position.
            pausedPosition = 0
            initPlayerIfNeeded()
            // STATE is not set here; the READY event with playWhenReady true sets STATE_PLAYING.
            player!!.apply {
                playWhenReady = true
            }
        }
    }

    /* Lifecycle */

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStartActivity() {
        Timber.d("onStartActivity")
        // Above API level M the surface follows start and stop; at M and below it follows resume
        // and pause in the methods further down. So each level gets exactly one onResume and one
        // onPause per cycle.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            videoResult.onResume()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResumeActivity() {
        Timber.d("onResumeActivity. state = ${getPlayerViewStateString(STATE)}")
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            videoResult.onResume()
        }

        // Rebuilds the player released in onStop and prepares the last URI again where it was
        // paused; playback goes on unless the user had paused it.
        if (currentUri != null) {
            initPlayerIfNeeded()
            // Without onPlayPlayer the player stays paused at pausedPosition, and its READY event
            // shows the play icon.
            player!!.seekTo(pausedPosition)
            if (STATE == STATE_PAUSE_BY_SYSTEM) onPlayPlayer()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPauseActivity() {
        Timber.d("onPauseActivity")
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            videoResult.onPause()
        }

        // The position is saved before pausing; with no player the earlier value is kept, so a
        // repeated pause after a release does not lose it.
        pausedPosition = player?.currentPosition ?: pausedPosition
        // onPausePlayer marks this as a system pause unless the user paused first.
        onPausePlayer()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStopActivity() {
        Timber.d("onStopActivity")
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            videoResult.onPause()
        }

        // The player is freed on every stop; onResumeActivity rebuilds it from currentUri and
        // pausedPosition.
        releasePlayer()
    }

    fun releasePlayer() {
        Timber.d("releasePlayer")
        // The position loop is cancelled before the release, so no pass reads a player that is
        // being freed.
        stopSeekBarSync()

        player?.let {
            it.release()
            player = null
        }
    }

    private fun getPlayerFactory(): ProgressiveMediaSource.Factory {
        return playerFactory.value
    }
}
