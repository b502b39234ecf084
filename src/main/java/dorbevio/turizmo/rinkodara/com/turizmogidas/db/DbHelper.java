package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;

/**
 * The app's database: cities, POI categories with their type, POIs, and routes with the POIs they
 * pass. The app ships no rows; the content arrives from the API.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String NAME = "turizmogidas.db";
    private static final int VERSION = 1;

    public DbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static SQLiteDatabase db() {
        return App.getInstance().getDbHelper().getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cities (id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT, type TEXT NOT NULL, icon TEXT)");
        db.execSQL("CREATE TABLE pois (id INTEGER PRIMARY KEY, cat_id INTEGER NOT NULL, city_id INTEGER,"
                + " name TEXT NOT NULL, lat REAL NOT NULL, lng REAL NOT NULL, tripadvisor_rate REAL, thumb_rate INTEGER)");
        db.execSQL("CREATE TABLE routes (id INTEGER PRIMARY KEY, name TEXT NOT NULL, price REAL NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE route_pois (route_id INTEGER NOT NULL, poi_id INTEGER NOT NULL, position INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
