package mapbox;

import com.mapbox.mapboxsdk.maps.renderer.glsurfaceview.GLSurfaceViewMapRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the map's OpenGL renderer (there is no GL here): when the map starts, it tells the
 * renderer that its drawing surface exists, which is when MapView makes its map and calls
 * getMapAsync back. Nothing is drawn.
 */
@Implements(className = "com.mapbox.mapboxsdk.maps.renderer.glsurfaceview.GLSurfaceViewMapRenderer", isInAndroidSdk = false)
public class ShadowGLSurfaceViewMapRenderer {
    @RealObject
    private GLSurfaceViewMapRenderer renderer;
    private boolean surfaceCreated;

    @Implementation
    public void onStart() {
        if (!surfaceCreated) {
            surfaceCreated = true;
            renderer.onSurfaceCreated(null, null);
        }
    }
}
