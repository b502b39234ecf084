package camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.otaliastudios.cameraview.preview.CameraPreview;
import com.otaliastudios.cameraview.preview.GlCameraPreview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for the display's OpenGL preview surface (there is no GPU here): cameraview's GL
 * preview makes its view as usual, then gets the texture that the camera streams into and reports
 * its surface as available, as its renderer does on a device, so that the video screen's preview
 * starts. Nothing is drawn.
 */
@Implements(className = "com.otaliastudios.cameraview.preview.GlCameraPreview", isInAndroidSdk = false)
public class ShadowGlCameraPreview {
    @RealObject
    private GlCameraPreview preview;

    @Implementation
    protected GLSurfaceView onCreateView(Context context, ViewGroup parent) {
        GLSurfaceView view = reflector(GlCameraPreviewReflector.class, preview).onCreateView(context, parent);
        reflector(GlCameraPreviewReflector.class, preview).setInputSurfaceTexture(new SurfaceTexture(0));
        view.post(() -> reflector(CameraPreviewReflector.class, preview).dispatchOnSurfaceAvailable(
                Math.max(view.getWidth(), ShadowCameraDevice.HEIGHT), Math.max(view.getHeight(), ShadowCameraDevice.WIDTH)));
        return view;
    }

    @ForType(GlCameraPreview.class)
    interface GlCameraPreviewReflector {
        @Direct
        GLSurfaceView onCreateView(Context context, ViewGroup parent);

        @Accessor("mInputSurfaceTexture")
        void setInputSurfaceTexture(SurfaceTexture texture);
    }

    @ForType(CameraPreview.class)
    interface CameraPreviewReflector {
        void dispatchOnSurfaceAvailable(int width, int height);
    }
}
