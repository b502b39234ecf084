package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dorbevio.turizmo.rinkodara.com.turizmogidas.BuildConfig
import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoiFilterType
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.Models.PoisnewFilter
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.routes.route_fragments.filter.Filter
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao

/**
 * The POIs of the map screen: the database's POIs through the filter that the screen's intent
 * carries, and the one POI that is active (selected), if any.
 */
class PoisViewModel(application: Application) : AndroidViewModel(application) {
    private val _filteredPoiList = MutableLiveData<List<PoiModel2>>()
    private val _activePoi = MutableLiveData<PoiModel2?>()
    private var pois: List<PoiModel2> = emptyList()

    val filteredPoiList: LiveData<List<PoiModel2>>
        get() = _filteredPoiList
    val activePoi: LiveData<PoiModel2?>
        get() = _activePoi

    /** A window that shows one POI (the intent's BUNDLE_POI_ID) without the list. */
    var isDetailOnlyWindow = false
        private set

    fun setIntent(intent: Intent) {
        isDetailOnlyWindow = intent.getBooleanExtra(BUNDLE_DETAIL_ONLY, false)
        pois = PoiDao().all
        val filter = PoisnewFilter.newInstance(intent)
        // Started without a filter (as the launcher does), the screen shows the app's first POI type.
        if (filter.filterType == null) filter.setType(BuildConfig.POI_TYPES[0])
        val chosenCategories = filter.filterCats.map { Filter(it, true, null, PoiFilterType.CATEGORY) }
        _filteredPoiList.value = filter.filterList(chosenCategories, pois)
        setActivePoi(intent.getIntExtra(BUNDLE_POI_ID, 0))
    }

    /** 0, or an id that no POI has, clears the active POI. */
    fun setActivePoi(poiId: Int) {
        _activePoi.value = pois.find { it.id == poiId }
    }

    companion object {
        const val BUNDLE_DETAIL_ONLY = "detail_only"
        const val BUNDLE_POI_ID = "poi_id"
    }
}
