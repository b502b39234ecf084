/*
 * A route with its price, stops and POIs, which the lockable-item code can use through
 * LockableItem. getId and getGooglePlayItemId both derive from routeId. Both lists are stored as
 * the caller passed them.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import java.util.List;

import dorbevio.turizmo.rinkodara.com.turizmogidas.LockableItem;

public class RouteModel implements LockableItem {
    private final int routeId;
    private final String name;
    private final double price;
    private final List<RoutePoiModel> rpList;
    private final List<PoiModel2> poiList;

    public RouteModel(int routeId, String name, double price, List<RoutePoiModel> rpList, List<PoiModel2> poiList) {
        this.routeId = routeId;
        this.name = name;
        this.price = price;
        this.rpList = rpList;
        this.poiList = poiList;
    }

    public int getRouteId() {
        return routeId;
    }

    public String getName() {
        return name;
    }

    public List<RoutePoiModel> getRpList() {
        return rpList;
    }

    public List<PoiModel2> getPoiList() {
        return poiList;
    }

    @Override
    public int getId() {
        // The lockable id is the route id itself.
        return routeId;
    }

    @Override
    public double getPrice() {
        return price;
    }

    /**
     * The Play product of a route; its digits are the route id.
     */
    @Override
    public String getGooglePlayItemId() {
        // Example: route 12 gives route_12.
        return "route_" + routeId;
    }
}
