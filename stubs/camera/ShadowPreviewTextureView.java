package camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for the display's preview surface (there is no GPU here): a TextureView reports its
 * surface as available as soon as someone listens for it, so that a camera preview can start.
 * Nothing is shown on it.
 */
@Implements(TextureView.class)
public class ShadowPreviewTextureView extends ShadowTextureView {
    @RealObject
    private TextureView view;

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        reflector(TextureViewReflector.class, view).setSurfaceTextureListener(listener);
        if (listener != null) {
            view.post(() -> listener.onSurfaceTextureAvailable(new SurfaceTexture(0),
                    Math.max(view.getWidth(), ShadowCameraDevice.HEIGHT), Math.max(view.getHeight(), ShadowCameraDevice.WIDTH)));
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener);
    }
}
