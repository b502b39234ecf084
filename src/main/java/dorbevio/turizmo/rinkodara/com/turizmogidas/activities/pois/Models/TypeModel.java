package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;

import java.util.ArrayList;

/**
 * A POI type (such as "poi" or "accommodation") and the categories that belong to it.
 */
public class TypeModel {
    private final String type;
    private ArrayList<Integer> poiCatIDs;

    public TypeModel(String type) {
        this.type = type;
    }

    public ArrayList<Integer> getPoiCatIDs() {
        if (poiCatIDs == null) {
            poiCatIDs = new CategoryDao().getCategoryIdsByType(type);
        }
        return poiCatIDs;
    }
}
