package camera;

import android.os.Handler;
import android.os.Looper;

import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.video.SnapshotVideoRecorder;
import com.otaliastudios.cameraview.video.VideoRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for cameraview's snapshot video recorder, whose encoder (EGL into MediaCodec) needs a
 * GPU and a hardware encoder. The stand-in cameras film a fixed scene, whose clip is answer.mp4
 * beside this file. Recording starts at once; when cameraview stops it, or when the duration limit
 * that it was given passes on the main looper's clock, the clip is written to the file that
 * cameraview asked for and the end and the result are reported through cameraview's own dispatch.
 */
@Implements(className = "com.otaliastudios.cameraview.video.SnapshotVideoRecorder", isInAndroidSdk = false)
public class ShadowSnapshotVideoRecorder {
    @RealObject
    private SnapshotVideoRecorder recorder;
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable maxDurationReached = () -> finish(VideoResult.REASON_MAX_DURATION_REACHED);

    @Implementation
    protected void onStart() {
        VideoRecorderReflector video = reflector(VideoRecorderReflector.class, recorder);
        video.dispatchVideoRecordingStart();
        if (video.getResult().maxDuration > 0) {
            clock.postDelayed(maxDurationReached, video.getResult().maxDuration);
        }
    }

    @Implementation
    protected void onStop(boolean isCameraShutdown) {
        finish(VideoResult.REASON_USER);
    }

    private synchronized void finish(int endReason) {
        clock.removeCallbacks(maxDurationReached);
        VideoRecorderReflector video = reflector(VideoRecorderReflector.class, recorder);
        VideoResult.Stub result = video.getResult();
        if (result == null) {
            return; // already reported
        }
        try (InputStream clip = ShadowSnapshotVideoRecorder.class.getResourceAsStream("answer.mp4")) {
            Files.copy(clip, result.file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            result.endReason = endReason;
        } catch (IOException e) {
            video.setResult(null);
            video.setError(e);
        }
        video.dispatchVideoRecordingEnd();
        video.dispatchResult();
    }

    @ForType(VideoRecorder.class)
    interface VideoRecorderReflector {
        @Accessor("mResult")
        VideoResult.Stub getResult();

        @Accessor("mResult")
        void setResult(VideoResult.Stub result);

        @Accessor("mError")
        void setError(Exception error);

        void dispatchVideoRecordingStart();

        void dispatchVideoRecordingEnd();

        void dispatchResult();
    }
}
