/*
 * Small static helpers for time checks, empty text and the device's last known position.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Calendar;
import java.util.Date;

public class Utils {
    /**
     * A moment equal to now counts as passed, because only a moment strictly after now is still to
     * come.
     */
    public static boolean isTimePassed(Date time) {
        return !time.after(new Date());
    }

    public static boolean isTimePassed(Calendar time) {
        return isTimePassed(time.getTime());
    }

    /**
     * Both null and "" count as empty; text made only of spaces does not.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The device's last known position, or null when there is none or no permission to read it.
     */
    public static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // The GPS fix is tried first, and the network one only when GPS has none.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException | IllegalArgumentException noPermissionOrProvider) {
            return null;
        }
        return null;
    }
}
