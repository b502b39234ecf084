/*
 * Inserts rows straight into the app's database through DbHelper.db() with bound parameters, one
 * helper per table: cities, categories, POIs, and routes with their ordered POI links. Tests call
 * these before the screen under test reads the database.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.DbHelper

/** Rows put in the app's database as a test's input. */
object TestData {
    fun city(id: Int, name: String) =
        DbHelper.db().execSQL("INSERT INTO cities (id, name) VALUES (?, ?)", arrayOf(id, name))

    fun category(id: Int, type: String, icon: String? = null) =
        DbHelper.db().execSQL("INSERT INTO categories (id, type, icon) VALUES (?, ?, ?)", arrayOf(id, type, icon))

    /**
     * Unless a test passes its own coordinates, every POI lands at the same default point.
     */
    fun poi(id: Int, catId: Int, cityId: Int, name: String, lat: Double = 54.68, lng: Double = 25.28,
            tripadvisor: Double = 0.0, thumbs: Int = 0) =
        DbHelper.db().execSQL(
            "INSERT INTO pois (id, cat_id, city_id, name, lat, lng, tripadvisor_rate, thumb_rate) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
            arrayOf(id, catId, cityId, name, lat, lng, tripadvisor, thumbs))

    fun route(id: Int, name: String, price: Double, vararg poiIds: Int) {
        DbHelper.db().execSQL("INSERT INTO routes (id, name, price) VALUES (?, ?, ?)", arrayOf(id, name, price))
        // Positions follow argument order from 0: route(5, "r", 0.0, 7, 9) links POI 7 at position
        // 0 and POI 9 at position 1.
        poiIds.forEachIndexed { position, poiId ->
            DbHelper.db().execSQL("INSERT INTO route_pois (route_id, poi_id, position) VALUES (?, ?, ?)", arrayOf(id, poiId, position))
        }
    }
}
