/*
 * Three kinds of POI filter: NAME, CATEGORY and CITY.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

public enum PoiFilterType {
    NAME, CATEGORY, CITY
}
