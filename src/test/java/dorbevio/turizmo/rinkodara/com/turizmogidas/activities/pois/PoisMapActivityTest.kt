/*
 * Robolectric tests for the POI map screen, over four POIs and three categories seeded before each
 * test. start() builds the activity, lets it load and captures the MapboxMap; markers are found by
 * snippet, which holds the POI id. The tests check which POIs get markers and how the camera fits
 * or centres. They also check that only one selected marker has the category's state-1 icon while
 * a card replaces the list, and the single-POI detail mode.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import dorbevio.turizmo.rinkodara.com.turizmogidas.R
import dorbevio.turizmo.rinkodara.com.turizmogidas.TestData
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PoisMapActivityTest {
    private lateinit var activity: PoisMapActivity
    private lateinit var map: MapboxMap

    @Before
    fun rows() {
        // Category 1 has a marker icon, 2 has none, and 3 is an accommodation type with an icon.
        // POIs 1 and 2 sit one degree apart, so a fitted camera lands between them.
        TestData.category(1, "poi", "marker_poi")
        TestData.category(2, "poi")
        TestData.category(3, "accommodation", "marker_poi")
        TestData.poi(1, 1, 10, "Tower", lat = 54.0, lng = 25.0)
        TestData.poi(2, 1, 10, "Square", lat = 55.0, lng = 26.0)
        TestData.poi(3, 2, 10, "No icon")
        TestData.poi(4, 3, 10, "Hotel")
    }

    private fun start(intent: Intent? = null) {
        activity = Robolectric.buildActivity(PoisMapActivity::class.java, intent).setup().get()
        // A second of looper time lets the screen load its rows before the map is read;
        // getMapAsync then hands over the map for later assertions.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
    }

    private fun fragment() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PoisnewMapFragment
    private fun marker(poiId: Int) = map.markers.single { it.snippet == poiId.toString() }
    /**
     * Category 1's icon for a given state: 1 is expected on the selected marker and 0 on the
     * others.
     */
    private fun icon(state: Int) = IconManager.getInstance(activity).getPoiCategoryMyIcon(1)!!.getIcon(state)
    private fun <T : View> view(id: Int) = activity.findViewById<T>(id)

    private fun assertSelected(poiId: Int?) {
        for (id in listOf(1, 2)) assertEquals(icon(if (id == poiId) 1 else 0), marker(id).icon)
        assertEquals(if (poiId == null) View.GONE else View.VISIBLE, view<View>(R.id.poi_card).visibility)
        assertEquals(if (poiId == null) View.VISIBLE else View.GONE, view<View>(R.id.poi_list).visibility)
    }

    @Test
    fun showsOneMarkerPerPoiWithAnIconAndFitsThemAll() {
        start()
        // Only POIs 1 and 2 get markers, as 3's category has no icon and 4 is accommodation. The
        // fit centres on 54.5, halfway between 54.0 and 55.0, while the list still shows 3 rows.
        assertEquals(listOf("1", "2"), map.markers.map(Marker::getSnippet))
        assertSelected(null)
        assertEquals(54.5, map.cameraPosition.target.latitude, 0.01)
        assertEquals(3, view<ListView>(R.id.poi_list).count)
    }

    @Test
    fun aTappedMarkerOrListedPoiIsHighlightedAloneUntilItsCardCloses() {
        start()
        fragment().onMarkerClick(marker(1))
        assertSelected(1)
        assertEquals("Tower", view<TextView>(R.id.poi_card_title).text)
        assertEquals(54.0, map.cameraPosition.target.latitude, 0.0001)
        assertEquals(10.0, map.cameraPosition.zoom, 0.0001)

        val list = view<ListView>(R.id.poi_list)
        // Position 1 of the list is Square, POI 2, so selecting it moves the highlight and centres
        // the camera on 55.0 without adding markers.
        list.performItemClick(null, 1, 1)
        assertSelected(2)
        assertEquals(55.0, map.cameraPosition.target.latitude, 0.0001)
        assertEquals(2, map.markers.size)

        view<View>(R.id.poi_card_close).performClick()
        assertSelected(null)
        assertEquals(54.5, map.cameraPosition.target.latitude, 0.01)
    }

    @Test
    fun aListEmittedAgainIsPlacedAgainWithOnlyTheActivePoiHighlighted() {
        start()
        fragment().onMarkerClick(marker(1))
        // The same filter again, as a new intent sets it: the list is emitted anew and the active
        // POI is cleared.
        ViewModelProvider(activity).get(PoisViewModel::class.java).setIntent(Intent())
        assertEquals(listOf("1", "2"), map.markers.map(Marker::getSnippet))
        assertSelected(null)
        fragment().onMarkerClick(marker(2))
        assertSelected(2)
    }

    @Test
    fun aOnePoiWindowShowsThatPoiAloneWithItsNameOnTheCard() {
        // With a POI id and the detail-only flag, the hotel is shown alone, even though its
        // accommodation category gets no marker in the normal view.
        start(Intent().putExtra(PoisViewModel.BUNDLE_POI_ID, 4).putExtra(PoisViewModel.BUNDLE_DETAIL_ONLY, true))
        assertEquals(listOf("4"), map.markers.map(Marker::getSnippet))
        assertEquals(View.VISIBLE, view<View>(R.id.poi_card).visibility)
        assertEquals("Hotel", view<TextView>(R.id.poi_card_title).text)
    }
}
