/*
 * Gives the map icon pair of each POI category through one shared instance that holds the
 * application context. The first lookup of a category reads its icon name from the database,
 * resolves the two drawables and caches the pair in a SparseArray keyed by category id; later
 * lookups come from the cache.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.map_box;

import android.content.Context;
import android.util.SparseArray;

import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;

/**
 * Map icons of the POI categories. A category names its drawable in the database (categories.icon);
 * the drawable with the suffix "_active" is its highlighted state.
 */
public class IconManager {
    private static IconManager instance;
    private final Context context;
    private final SparseArray<MyIcon> categoryIcons = new SparseArray<>();

    private IconManager(Context context) {
        // The application context is kept so that the shared instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static IconManager getInstance(Context context) {
        if (instance == null) {
            instance = new IconManager(context);
        }
        return instance;
    }

    /**
     * Null for a category without an icon.
     */
    public MyIcon getPoiCategoryMyIcon(int catId) {
        // A cached pair is returned at once, with no database read.
        MyIcon icon = categoryIcons.get(catId);
        if (icon == null) {
            String name = new CategoryDao().getIconByCategory(catId);
            int normal = name == null ? 0 : drawable(name);
            int active = name == null ? 0 : drawable(name + "_active");
            // Both drawables must exist: an icon named "museum" needs "museum" and
            // "museum_active". If either is missing, or the category has no icon, the result is
            // null and nothing is cached, so the next call queries the database again.
            if (normal == 0 || active == 0) {
                return null;
            }
            IconFactory factory = IconFactory.getInstance(context);
            icon = new MyIcon(factory.fromResource(normal), factory.fromResource(active));
            categoryIcons.put(catId, icon);
        }
        return icon;
    }

    private int drawable(String name) {
        // getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static class MyIcon {
        private final Icon normal;
        private final Icon highlighted;

        MyIcon(Icon normal, Icon highlighted) {
            this.normal = normal;
            this.highlighted = highlighted;
        }

        /**
         * State 0 is the normal icon, 1 the highlighted one.
         */
        public Icon getIcon(int state) {
            // Any state other than 1, such as 0 or 2, gives the normal icon.
            return state == 1 ? highlighted : normal;
        }
    }
}
