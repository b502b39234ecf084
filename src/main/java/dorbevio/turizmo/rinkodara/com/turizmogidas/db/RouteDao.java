/*
 * Loads every route, ordered by id, with its stop POI ids. A second query runs for each route and
 * reads its route_pois rows by position, so a route whose rows have positions 3, 1 and 2 gets its
 * stops in the order 1, 2, 3.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RouteModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.RoutePoiModel;

import java.util.ArrayList;
import java.util.List;

public class RouteDao {
    /**
     * Every route with its stops, in their order.
     */
    public List<RouteModel> getAll() {
        List<RouteModel> routes = new ArrayList<>();
        try (Cursor c = DbHelper.db().rawQuery("SELECT id, name, price FROM routes ORDER BY id", null)) {
            while (c.moveToNext()) {
                int routeId = c.getInt(0);
                // A route without route_pois rows gets an empty stop list, not null.
                List<RoutePoiModel> rpList = new ArrayList<>();
                try (Cursor rp = DbHelper.db().rawQuery("SELECT poi_id FROM route_pois WHERE route_id = ? ORDER BY position",
                        new String[]{String.valueOf(routeId)})) {
                    while (rp.moveToNext()) {
                        rpList.add(new RoutePoiModel(rp.getInt(0)));
                    }
                }
                routes.add(new RouteModel(routeId, c.getString(1), c.getDouble(2), rpList, null));
            }
        }
        return routes;
    }
}
