/*
 * Holds one POI's ids, name, coordinates and optional ratings. Every field is final except
 * distanceToUser, which callers fill in after construction. Coordinates are kept as plain doubles
 * and handed out only as a new Mapbox LatLng on each call.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class PoiModel2 {
    private final int id;
    private final int catId;
    private final int cityId;
    private final String name;
    private final double lat;
    private final double lng;
    /**
     * Boxed so that either rating can be null.
     */
    private final Double tripadvisorRate;
    private final Integer thumbRate;
    /**
     * Null until setDistanceToUser is called.
     */
    private Double distanceToUser;

    public PoiModel2(int id, int catId, int cityId, String name, double lat, double lng,
                     Double tripadvisorRate, Integer thumbRate) {
        this.id = id;
        this.catId = catId;
        this.cityId = cityId;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.tripadvisorRate = tripadvisorRate;
        this.thumbRate = thumbRate;
    }

    public int getId() {
        return id;
    }

    public int getCatId() {
        return catId;
    }

    public int getCityId() {
        return cityId;
    }

    public String getName() {
        return name;
    }

    public Double getTripadvisorRate() {
        return tripadvisorRate;
    }

    public Integer getThumbRate() {
        return thumbRate;
    }

    /**
     * Metres from the user's last known position; unknown positions sort last.
     */
    public Double getDistanceToUser() {
        return distanceToUser;
    }

    public void setDistanceToUser(Double distanceToUser) {
        this.distanceToUser = distanceToUser;
    }

    public LatLng getMapboxLatLng() {
        return new LatLng(lat, lng);
    }

    @Override
    public String toString() {
        // Example: id 5 and name Museum give PoiModel2{5, Museum}.
        return "PoiModel2{" + id + ", " + name + "}";
    }
}
