/*
 * Holds the POI filter state and, after most changes, tells an optional listener. The state is a
 * list of selected category IDs, a type string and a name-text filter. That state round-trips
 * through a Bundle via makeBundle and the newInstance/setFilterFromIntent pair. filterList first
 * keeps only POIs whose category is among the type model's category IDs, then runs the result
 * through category, city and name appliers in that order. The static sort orders a copy of a list
 * by one of four modes, where mode 0 puts unlocked POIs before locked ones, each group
 * alphabetical.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dorbevio.turizmo.rinkodara.com.turizmogidas.App;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.FiltersApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.PoiCategoryFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.PoiCityFiltersApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.applier.PoiNameFilterApplier;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.CategoryDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.LockablePoisRepo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoisnewFilter {
    /**
     * Bundle keys shared by makeBundle and setFilterFromIntent, so a bundle from one reads back
     * into the same categories and type through the other.
     */
    public static final String BUNDLE_CATS = "cats";
    public static final String BUNDLE_TYPE = "type";
    private static final String TAG = "PoisnewFilter";

    private CategoryDao cDao;

    /**
     * Selected category IDs. addCat appends without checking, so an ID can appear more than once,
     * and setCat with false removes every copy.
     */
    private ArrayList<Integer> filterCats = new ArrayList<>(); //list of IDs

    //for poi name filter
    private final Filter poiNameFilter = new Filter("", true, null, PoiFilterType.NAME);


    /**
     * Set from the bundle, from setType or from the DAO lookup in setCat.
     */
    private String filterType;
    /**
     * Built lazily by getTypeModel; see there.
     */
    private TypeModel typeModel;

    /**
     * Optional; while null, postUpdate reports nothing.
     */
    private FilterChangeListener listener = null;

    public interface FilterChangeListener {
        void onChange(PoisnewFilter filter);
    }

    /**
     * Chains to the no-argument constructor first so cDao exists before any setter runs.
     */
    public PoisnewFilter(FilterChangeListener listener) {
        this();
        this.listener = listener;
    }

    public static PoisnewFilter newInstance(Intent intent) {
        return newInstance(intent.getExtras());

    }

    /**
     * Instances made here have no listener, so the postUpdate inside setFilterFromIntent reports
     * to no one.
     */
    public static PoisnewFilter newInstance(Bundle bundle) {
        PoisnewFilter result = new PoisnewFilter();
        result.setFilterFromIntent(bundle);
        return result;
    }


    public PoisnewFilter() {
        cDao = new CategoryDao();
    }

    /**
     * Categories and type are read only when the bundle has a category list; a null bundle or a
     * missing list keeps the current values. The listener is told in every case.
     */
    public void setFilterFromIntent(Bundle _bundle) {
        Log.d(TAG, "setFilterFromIntent()");
        if (_bundle != null) {

            if (_bundle.getIntegerArrayList(BUNDLE_CATS) != null) {
                this.filterCats = _bundle.getIntegerArrayList(BUNDLE_CATS);
                this.filterType = _bundle.getString(BUNDLE_TYPE);
                Log.d(TAG, "received intent: " + this.filterCats.toString());
            }
        }

        postUpdate();
    }


    public void addCat(int _catID) {
        Log.d(TAG, "addCat(" + _catID + ")");
        this.filterCats.add(_catID);

        postUpdate();
    }

    /**
     * Unlike the other setters this does not call postUpdate, so a listener learns of the new type
     * only on the next change.
     */
    public void setType(String type) {
        Log.d(TAG, "setType():" + type);
        this.filterType = type;
    }

    /**
     * With _active true, addCat already notifies once, before filterType is replaced. The call at
     * the end then notifies a second time with the DAO's type for this category.
     */
    public void setCat(int _catID, boolean _active) {
        Log.d(TAG, "setCat(" + _catID + ", " + _active + ")");
        if (_active) {
            addCat(_catID);
        } else {
            Log.d(TAG, "setCat before " + _catID + ": " + this.filterCats.toString());
            // Wrapping the int with Arrays.asList makes removal by value; remove(int) would remove
            // by index. For example, removing 5 from [5, 3, 5] leaves [3].
            this.filterCats.removeAll(Arrays.asList(_catID));
            Log.d(TAG, "setCat after " + this.filterCats.toString());

        }

        this.filterType = cDao.getTypeByCategory(_catID);
        Log.d(TAG, "filterType: " + this.filterType);
        postUpdate();
    }

    public void setFilterText(String _text) {
        Log.d(TAG, "setFilterText(): " + _text);
        this.poiNameFilter.setData(_text);
        postUpdate();

    }

    private void postUpdate() {
        if (this.listener != null) {
            this.listener.onChange(this);
        }
    }

    public Bundle makeBundle() {
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList(BUNDLE_CATS, this.filterCats);
        bundle.putString(BUNDLE_TYPE, this.filterType);
        Log.d(TAG, "makeBundle() putting " + this.filterCats.toString() + ", " + this.filterType);
        return bundle;
    }


    /**
     * Returns the live list, so edits by the caller change the filter without notifying the
     * listener.
     */
    public ArrayList<Integer> getFilterCats() {
        return this.filterCats;
    }

    /**
     * The category IDs the type model allows, not the selected ones in filterCats.
     */
    public ArrayList<Integer> getAvailableCats() {
        return this.getTypeModel().getPoiCatIDs();
    }

    public String getFilterType() {
        return this.filterType;
    }

    /**
     * Built on the first call from the filterType of that moment and then reused; later changes to
     * filterType do not rebuild it.
     */
    public TypeModel getTypeModel() {
        if (this.typeModel == null) {
            this.typeModel = new TypeModel(this.filterType);
        }
        return this.typeModel;
    }

    /**
     * The input list is only read; a new list is built. Category and city appliers get the
     * caller's filters, while the name applier gets only this object's text filter. Each applier
     * receives the previous one's output.
     */
    public List<PoiModel2> filterList(final List<Filter> filters, List<PoiModel2> list) {
        List<PoiModel2> toReturn = new ArrayList<>();

        //esminis bendras POI filtras. POI turi būt tokios kategorijos kokios mums reikia
        List<Integer> allowedCats = getTypeModel().getPoiCatIDs();
        for (PoiModel2 poi : list) {
            // With allowed IDs [1, 2], a POI of category 2 is kept and one of category 7 is
            // dropped before any applier runs.
            if (allowedCats.contains(poi.getCatId())) {
                toReturn.add(poi);
            }
        }

        List<PoiModel2> grouped = toReturn;
        for (FiltersApplier filtersApplier : Arrays.<FiltersApplier>asList(
                new PoiCategoryFilterApplier(filters, PoiFilterType.CATEGORY)
                , new PoiCityFiltersApplier(filters, PoiFilterType.CITY)
                , new PoiNameFilterApplier(Collections.singletonList(poiNameFilter), PoiFilterType.NAME))) {
            grouped = filtersApplier.apply(grouped);
        }

        return grouped;
    }


    /**
     * Modes: 0 is by name with locked POIs last, 1 is distance ascending, 2 is TripAdvisor rate
     * descending, 3 is thumb rate descending. Any other value logs an error and returns the
     * unsorted copy. An empty input returns early, before the context is used.
     */
    public static List<PoiModel2> sort(List<PoiModel2> poiList, int groupBy, Context _context) {
        Log.d(TAG, "orderPoiList() by tabType: " + groupBy);
        List<PoiModel2> list = new ArrayList<>(poiList);

        if (list.isEmpty()) {
            return list;
        }


        switch (groupBy) {
            case 0:
                // This mode builds its own list from poiList and replaces the copy made above.
                list = sortAlphabetically(poiList, _context);
                break;
            case 1:
                Collections.sort(list, (o1, o2) -> o1.getDistanceToUser().compareTo(o2.getDistanceToUser()));
                break;
            case 2:
                // Comparing o2 to o1 gives descending order, highest rate first; the same holds in
                // the next case.
                Collections.sort(list, (o1, o2) -> o2.getTripadvisorRate().compareTo(o1.getTripadvisorRate()));
                break;
            case 3:
                Collections.sort(list, (o1, o2) -> o2.getThumbRate().compareTo(o1.getThumbRate()));
                break;
            default:
                Log.e(TAG, "ERROR!!!!!!! unknown tabType: " + list);
        }

        return list;
    }

    /**
     * The context's application must be the App class, which supplies the lock state. For example,
     * unlocked "B", locked "A" and unlocked "C" come out as B, C, A.
     */
    private static List<PoiModel2> sortAlphabetically(List<PoiModel2> list, Context _context) {
        App app = (App) _context.getApplicationContext();
        LockablePoisRepo lockablePoisRepo = app.getLockablePoisRepo();


        List<PoiModel2> unlocked = new ArrayList<>();
        List<PoiModel2> locked = new ArrayList<>();

        for (PoiModel2 poi : list) {
            if (lockablePoisRepo.isLocked(poi.getId())) {
                locked.add(poi);
            } else {
                unlocked.add(poi);
            }
        }


        Comparator<PoiModel2> myComparator = createPoiNameComparator();
        for (List<PoiModel2> nList : Arrays.asList(unlocked, locked)) {
            Collections.sort(nList, myComparator);

        }

        List<PoiModel2> sortedList = new ArrayList<>();
        sortedList.addAll(unlocked);
        sortedList.addAll(locked);

        return sortedList;
    }

    private static Comparator<PoiModel2> createPoiNameComparator() {
        return new Comparator<PoiModel2>() {
            @Override
            public int compare(final PoiModel2 object1, final PoiModel2 object2) {
                final String v1 = getPoiName(object1);
                final String v2 = getPoiName(object2);


                // String.compareTo compares UTF-16 code units, so case matters and "Zoo" sorts
                // before "apple".
                return v1.compareTo(v2);
            }
        };
    }

    /**
     * Only letters and space characters of the trimmed name are kept. "3. Old Town" becomes " Old
     * Town", and its leading space sorts it before names that start with a letter.
     */
    private static String getPoiName(PoiModel2 object) {
        String originalString = object.getName().trim();

        StringBuilder nameBuffer = new StringBuilder();
        for (Character c : originalString.toCharArray()) {
            if (Character.isLetter(c) || Character.isSpaceChar(c)) {
                nameBuffer.append(c);
            }
        }

        return nameBuffer.toString();
    }
}
