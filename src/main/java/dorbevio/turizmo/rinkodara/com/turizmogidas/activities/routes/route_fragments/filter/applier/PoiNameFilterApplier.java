package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;

import java.util.List;
import java.util.Locale;

/**
 * Keeps the POIs whose name contains the filter's text, ignoring case; an empty text keeps all.
 */
public class PoiNameFilterApplier extends FiltersApplier {
    public PoiNameFilterApplier(List<Filter> filters, Enum<?> type) {
        super(filters, type);
    }

    @Override
    protected boolean matches(PoiModel2 poi, Filter filter) {
        String text = filter.getData() == null ? "" : filter.getData().toString().trim().toLowerCase(Locale.ROOT);
        return poi.getName().toLowerCase(Locale.ROOT).contains(text);
    }
}
