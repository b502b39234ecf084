/*
 * Reads the categories table: a category's type, the ids that share a type, and a category's icon
 * name. Each query binds its value as a parameter, and try-with-resources closes the cursor even
 * when reading throws.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.db;

import android.database.Cursor;

import java.util.ArrayList;

public class CategoryDao {
    /**
     * Null when the category is unknown.
     */
    public String getTypeByCategory(int catId) {
        try (Cursor c = DbHelper.db().rawQuery("SELECT type FROM categories WHERE id = ?",
                new String[]{String.valueOf(catId)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * The ids come in ascending order; a type that no category has gives an empty list.
     */
    public ArrayList<Integer> getCategoryIdsByType(String type) {
        ArrayList<Integer> ids = new ArrayList<>();
        try (Cursor c = DbHelper.db().rawQuery("SELECT id FROM categories WHERE type = ? ORDER BY id",
                new String[]{String.valueOf(type)})) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        }
        return ids;
    }

    /**
     * The name of the category's map icon drawable, or null.
     */
    public String getIconByCategory(int catId) {
        try (Cursor c = DbHelper.db().rawQuery("SELECT icon FROM categories WHERE id = ?",
                new String[]{String.valueOf(catId)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
