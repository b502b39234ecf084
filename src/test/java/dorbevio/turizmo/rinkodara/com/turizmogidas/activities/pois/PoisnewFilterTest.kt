/*
 * Robolectric tests of the POI list filter over four POIs in two cities and three categories,
 * which rows() inserts before each test. filterList is expected to keep POIs whose category has
 * the filter's type, then narrow them by chosen categories, cities and name text. sort orders the
 * list by a numbered mode, here with a simulated GPS fix. Every change to the filter reaches its
 * listener and survives a bundle round trip, and the city filter list starts with a City heading.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois

import android.content.Context
import android.location.Location
import android.location.LocationManager
import dorbevio.turizmo.rinkodara.com.turizmogidas.CityFiltersCreator
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestData
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiFilterType
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PoisnewFilterTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Categories 1 and 2 share the type poi and 3 is accommodation, so Castle hotel is the only
     * row a poi-typed filter drops.
     */
    @Before
    fun rows() {
        TestData.city(10, "Vilnius")
        TestData.city(20, "Kaunas")
        TestData.category(1, "poi")
        TestData.category(2, "poi")
        TestData.category(3, "accommodation")
        TestData.poi(1, 1, 10, "Castle", lat = 54.70, tripadvisor = 4.0, thumbs = 7)
        TestData.poi(2, 2, 10, "Church", lat = 54.60, tripadvisor = 5.0, thumbs = 2)
        TestData.poi(3, 1, 20, "Cathedral", lat = 54.90, tripadvisor = 3.0, thumbs = 9)
        TestData.poi(4, 3, 10, "Castle hotel")
    }

    private fun names(list: List<dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2>) = list.map { it.name }

    @Test
    fun filterListKeepsTheTypesPoisThatMatchCategoryCityAndName() {
        val filter = PoisnewFilter.newInstance(PoisnewFilter().apply { setType("poi") }.makeBundle())
        val pois = PoiDao().all
        assertEquals(listOf("Castle", "Church", "Cathedral"), names(filter.filterList(emptyList(), pois)))

        // An entry flagged false does not choose its category, so only Castle passes: Church fails
        // on category 2 and Cathedral on city 20.
        val chosen = listOf(
            Filter(1, true, null, PoiFilterType.CATEGORY),
            Filter(2, false, null, PoiFilterType.CATEGORY),
            Filter(10, true, null, PoiFilterType.CITY))
        assertEquals(listOf("Castle"), names(filter.filterList(chosen, pois)))
        // Matching ignores case, so cath finds Cathedral; with the city entry left out, city 20 no
        // longer excludes it.
        filter.setFilterText("cath")
        assertEquals(listOf("Cathedral"), names(filter.filterList(listOf(chosen[0]), pois)))
    }

    @Test
    fun sortOrdersPutLockedPoisLastAndNearestFirst() {
        TestData.route(5, "Paid route", 3.0, 1)
        // In latitude the fix lies 0.01° from Church, 0.09° from Castle and 0.29° from Cathedral,
        // the order that modes 1 and 2 expect.
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 54.61; longitude = 25.28 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(location)
        val pois = PoiDao().all.filter { it.id != 4 }

        assertEquals(listOf("Cathedral", "Church", "Castle"), names(PoisnewFilter.sort(pois, 0, app)))
        assertEquals(listOf("Church", "Castle", "Cathedral"), names(PoisnewFilter.sort(pois, 1, app)))
        assertEquals(listOf("Church", "Castle", "Cathedral"), names(PoisnewFilter.sort(pois, 2, app)))
        assertEquals(listOf("Cathedral", "Castle", "Church"), names(PoisnewFilter.sort(pois, 3, app)))
        // Mode 7 expects the input order, ids 1, 2, 3, unchanged.
        assertEquals(listOf("Castle", "Church", "Cathedral"), names(PoisnewFilter.sort(pois, 7, app)))
    }

    @Test
    fun changesNotifyTheListenerAndTheBundleRestoresCategoriesAndType() {
        val seen = mutableListOf<String>()
        val filter = PoisnewFilter { seen.add(it.filterCats.toString() + it.filterType) }
        filter.setCat(3, true)
        filter.setCat(1, true)
        filter.setCat(3, false)
        filter.setFilterText("x")
        // Adding a category is recorded twice, first with the old type and then with the added
        // category's type; removing one and setting text are recorded once each.
        assertEquals(listOf("[3]null", "[3]accommodation", "[3, 1]accommodation", "[3, 1]poi", "[1]accommodation", "[1]accommodation"), seen)

        val restored = PoisnewFilter.newInstance(filter.makeBundle())
        assertEquals(listOf(1), restored.filterCats)
        assertEquals("accommodation", restored.filterType)
        // availableCats is never set in this test; after the restore it holds 3, the only category
        // of type accommodation.
        assertEquals(listOf(3), restored.availableCats)
    }

    @Test
    fun cityFiltersStartWithTheCityEntry() {
        val filters = CityFiltersCreator(app).create(PoiFilterType.CITY)
        // Cities follow the heading by name, so Kaunas (20) comes before Vilnius (10) although it
        // was inserted later.
        assertEquals(listOf("City", "Kaunas", "Vilnius"), filters.map { it.title })
        assertNull(filters[0].type)
        assertEquals(listOf(null, 20, 10), filters.map { it.data })
        assertEquals(PoiFilterType.CITY, filters[1].type)
    }
}
