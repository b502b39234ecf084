/*
 * Lists every city as an id and name pair, ordered by name; when the table is empty the result is
 * an empty list.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.database.Cursor;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;

import java.util.ArrayList;
import java.util.List;

public class CityDao {
    public List<CityModel> getAll() {
        List<CityModel> cities = new ArrayList<>();
        try (Cursor c = DbHelper.db().rawQuery("SELECT id, name FROM cities ORDER BY name", null)) {
            while (c.moveToNext()) {
                cities.add(new CityModel(c.getInt(0), c.getString(1)));
            }
        }
        return cities;
    }
}
