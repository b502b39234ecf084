/*
 * Matches a POI whose category id equals the filter's data, which must be an Integer: Integer 5
 * matches category 5, while a Long 5 does not.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;

import java.util.List;

public class PoiCategoryFilterApplier extends FiltersApplier {
    public PoiCategoryFilterApplier(List<Filter> filters, Enum<?> type) {
        super(filters, type);
    }

    @Override
    protected boolean matches(PoiModel2 poi, Filter filter) {
        return Integer.valueOf(poi.getCatId()).equals(filter.getData());
    }
}
