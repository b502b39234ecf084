/*
 * The base filter steps that the POI list runs through: the constructor keeps only the active
 * filters of one type, and a subclass says how a POI matches one filter. apply returns the given
 * list itself when no filter of the type is chosen; otherwise it builds a new list in the input
 * order. A POI that matches several chosen filters is kept once, because the inner loop stops at
 * the first match.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the POIs that match any chosen filter of its type, or all of them when none is chosen.
 */
public abstract class FiltersApplier {
    private final List<Filter> chosen = new ArrayList<>();

    protected FiltersApplier(List<Filter> filters, Enum<?> type) {
        for (Filter filter : filters) {
            if (filter.isActive() && filter.getType() == type) {
                chosen.add(filter);
            }
        }
    }

    protected abstract boolean matches(PoiModel2 poi, Filter filter);

    public List<PoiModel2> apply(List<PoiModel2> pois) {
        if (chosen.isEmpty()) {
            return pois;
        }
        List<PoiModel2> kept = new ArrayList<>();
        for (PoiModel2 poi : pois) {
            for (Filter filter : chosen) {
                if (matches(poi, filter)) {
                    kept.add(poi);
                    break;
                }
            }
        }
        return kept;
    }
}
