/*
 * Builds a filter list for the given type: one leading entry labelled with the localized city
 * string, then one entry per city that CityDao returns.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas;

import android.content.Context;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.CityModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CityDao;

import java.util.ArrayList;
import java.util.List;

public class CityFiltersCreator {
  private Context context;
  public CityFiltersCreator( Context c ) {
    this.context = c;
  }
  public List< Filter > create(Enum<?> type) {
    List< Filter > filters = new ArrayList<>();
    // This leading entry has a null id and a null type, unlike every city entry after it.
    filters.add( new Filter( null, false, context.getString( R.string.city ), null ) );
    // If getAll returns an empty list, the result holds only the leading entry.
    List<CityModel> cities = new CityDao().getAll();
    for (CityModel city : cities ) {
      filters.add( new Filter( city.getId(), false, city.getName(), type ) );
    }
    return filters;
  }
}
