package mapbox;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Maps SDK's native map (its C++ renderer is not here): keeps the camera, and gives
 * each marker that the SDK's Java side adds its own id, so that marker and camera calls take effect
 * and can be read back. A camera that fits bounds centres them at the zoom where they span
 * the world's width or height.
 */
@Implements(className = "com.mapbox.mapboxsdk.maps.NativeMapView", isInAndroidSdk = false)
public class ShadowNativeMapView {
    private double latitude;
    private double longitude;
    private double zoom;
    private double bearing;
    private double pitch;
    private long nextMarkerId = 1;

    @Implementation
    protected void nativeJumpTo(double bearing, double latitude, double longitude, double pitch, double zoom, double[] padding) {
        this.bearing = bearing;
        this.latitude = latitude;
        this.longitude = longitude;
        this.pitch = pitch;
        this.zoom = zoom;
    }

    @Implementation
    protected CameraPosition nativeGetCameraPosition() {
        return new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(zoom)
                .bearing(bearing).tilt(pitch).build();
    }

    @Implementation
    protected CameraPosition nativeGetCameraForLatLngBounds(LatLngBounds bounds, double top, double left,
                                                            double bottom, double right, double bearing, double pitch) {
        double span = Math.max(bounds.getLongitudeSpan() / 360, bounds.getLatitudeSpan() / 170);
        double fitZoom = span <= 0 ? 20 : Math.min(20, Math.max(0, -Math.log(span) / Math.log(2)));
        return new CameraPosition.Builder().target(bounds.getCenter()).zoom(fitZoom).bearing(bearing).tilt(pitch).build();
    }

    @Implementation
    protected long[] nativeAddMarkers(Marker[] added) {
        long[] ids = new long[added.length];
        for (int i = 0; i < added.length; i++) {
            ids[i] = nextMarkerId++;
        }
        return ids;
    }
}
