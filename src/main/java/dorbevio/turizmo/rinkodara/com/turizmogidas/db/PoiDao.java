/*
 * Loads every POI row, ordered by id, and sets on each POI its straight-line distance in metres
 * from the device's last known position.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.database.Cursor;
import android.location.Location;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoiDao {
    /**
     * Every POI, each with its distance from the device's last known position.
     */
    public List<PoiModel2> getAll() {
        // Null when there is no fix or no permission; the position is read once for the whole
        // list.
        Location user = Utils.lastKnownLocation(App.getAppContext());
        List<PoiModel2> pois = new ArrayList<>();
        try (Cursor c = DbHelper.db().rawQuery("SELECT id, cat_id, city_id, name, lat, lng, tripadvisor_rate, thumb_rate FROM pois ORDER BY id", null)) {
            while (c.moveToNext()) {
                // A null TripAdvisor rate is read as 0.0 and a null thumb rate as 0.
                PoiModel2 poi = new PoiModel2(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3),
                        c.getDouble(4), c.getDouble(5),
                        c.isNull(6) ? 0d : c.getDouble(6), c.isNull(7) ? 0 : c.getInt(7));
                float[] metres = new float[1];
                if (user != null) {
                    Location.distanceBetween(user.getLatitude(), user.getLongitude(), c.getDouble(4), c.getDouble(5), metres);
                }
                // Without a position, the distance is Double.MAX_VALUE, so these POIs compare as
                // the farthest of all.
                poi.setDistanceToUser(user != null ? (double) metres[0] : Double.MAX_VALUE);
                pois.add(poi);
            }
        }
        return pois;
    }
}
