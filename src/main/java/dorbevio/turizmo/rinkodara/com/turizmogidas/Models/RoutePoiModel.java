package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

/**
 * One stop of a route: the POI it passes.
 */
public class RoutePoiModel {
    private final int poiId;

    public RoutePoiModel(int poiId) {
        this.poiId = poiId;
    }

    public int getPoiId() {
        return poiId;
    }
}
