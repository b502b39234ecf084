/*
 * Shows POIs as Mapbox markers, driven by a PoisViewModel that the fragment shares through its
 * activity. onCreateView gets the view model and icon manager, and on single-pane screens also
 * sets up its own toolbar and bottom sheet. onMapReady then observes the active POI and, unless
 * the window is detail-only, the filtered list. Two maps track markers, id to marker and marker to
 * category icon, so highlighting swaps a marker's icon between states 0 and 1. Marker taps and
 * card close only write the active POI into the view model; its observer then highlights, moves
 * the camera or resets.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseActivity;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.BaseMapFragment;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.activities.pois.ViewModels.PoisViewModelFactory;
import dorbevio.turizmo.rinkodara.com.turizmogidas.map_box.IconManager;

import java.util.List;
import java.util.Map;

public class PoisnewMapFragment extends BaseMapFragment {
    private static final String TAG = "PoisnewMapFragment";
    private PoisViewModel viewModel;
    private IconManager mIconManager;

    /**
     * Set from BaseActivity.isDualPane in onCreateView. Only when it is false does the fragment
     * install its own toolbar, options menu and bottom sheet.
     */
    private Boolean mDualPane = true; //ar tai ekranas, kuriame galime matyt sąrašą ir kartoje žemlapį

    /**
     * Lets setMarkerState swap a marker's icon state without knowing its category.
     */
    private ArrayMap<Marker, IconManager.MyIcon> markerIconList = new ArrayMap<>();
    /**
     * Also serves as the duplicate check in setupPoiForMap; both maps are cleared together in
     * loadPoiListToMap.
     */
    private ArrayMap<Integer, Marker> poiCategoryMarkerList = new ArrayMap<>();
    /**
     * The highlighted marker, or null when no POI is active.
     */
    private Marker activeMarker; // kuris marker aktyvinimas


    public PoisnewMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle savedInstanceState) {
        super.onCreateView(_inflater, _container, savedInstanceState);
        Log.d(TAG, "onCreateView()");
        AppCompatActivity context = (AppCompatActivity) getActivity();
        View rootView = _inflater.inflate(R.layout.new_map, _container, false);

        PoisViewModelFactory factory = PoisViewModelFactory.getInstance(context.getApplication());
        // Using the activity as owner gives every fragment in that activity that does the same the
        // one shared view model instance.
        this.viewModel = new ViewModelProvider(context, factory).get(PoisViewModel.class);

        mDualPane = BaseActivity.isDualPane(context);
        if (!mDualPane) {
            setHasOptionsMenu(true);
            setupActionBar(context, rootView);
            View poiBottomSheetView = rootView.findViewById(R.id.bottom_sheet55);
            AudioPlayerView audioView = rootView.findViewById(R.id.audio_player_frame);
            initiatePoiBottomSheet(poiBottomSheetView, audioView, false);
        }


        mIconManager = IconManager.getInstance(context);
        return rootView;
    }

    private void setupActionBar(AppCompatActivity context, View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE); // fragmento toolbar pasidaro visibl
        context.setSupportActionBar(toolbar);

        if (context.getSupportActionBar() != null) {
            context.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            context.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onMapReady(@NonNull MapboxMap _mapboxMap) {
        super.onMapReady(_mapboxMap);
        Log.d(TAG, "onMapReady()");

        setDisplayCenterMeButton(true);


        // With the fragment as lifecycle owner, updates stop when it is destroyed. For a non-null
        // POI, a marker is placed first in case the list lacks it, as in detail-only windows.
        viewModel.getActivePoi().observe(this, new Observer<PoiModel2>() {
            @Override
            public void onChanged(PoiModel2 poi) {
                Log.d(TAG, "getActivePoi() observed: " + poi);
                if (poi != null) {
                    setupPoiForMap(poi);
                    onPoiSelected(poi.getId());
                } else {
                    // The icon is reset before the reference is dropped; otherwise the old marker
                    // would stay highlighted.
                    setMarkerState(activeMarker, markerIconList, 0);
                    activeMarker = null;

                    fitToScreen(null);
                    hidePoiBottomSheet();
                }
            }
        });

        // In detail-only windows no list is loaded, so only the active POI's marker appears.
        if (!viewModel.isDetailOnlyWindow()) {
            viewModel.getFilteredPoiList().observe(this, new Observer<List<PoiModel2>>() {
                @Override
                public void onChanged(List<PoiModel2> poiModels) {
                    Log.d(TAG, "getFilteredPoiList().observe. size: " + poiModels.size());

                    loadPoiListToMap(poiModels);
                }
            });
        }

    }


    private void loadPoiListToMap(List<PoiModel2> poiList) {
        Log.d(TAG, "loadPoiListToMap()");
        mapboxMap.clear();
        // The cleared markers leave the maps too, so each POI of the new list is placed again.
        poiCategoryMarkerList.clear();
        markerIconList.clear();


        loadPoisBottomSheet(poiList, true);
        for (PoiModel2 poi : poiList) {
            setupPoiForMap(poi);
        }
        // The old activeMarker was removed by clear, so it is looked up again; it is null if the
        // active POI is not in the new list or got no marker.
        PoiModel2 activePoi = viewModel.getActivePoi().getValue();
        activeMarker = (activePoi != null) ? poiCategoryMarkerList.get(activePoi.getId()) : null;

        fitToScreen(null);
    }


    @Override
    public void onPoiCardClose() {
        super.onPoiCardClose();
        this.viewModel.setActivePoi(0);
    }

    private void setupPoiForMap(PoiModel2 poiModel) {
        // At most one marker per POI id. Repeated calls, such as the active-POI observer's for a
        // listed POI, add nothing for an id already placed.
        if (poiCategoryMarkerList.get(poiModel.getId()) != null)
            return;

        // A new marker gets the highlighted icon state only when its POI is the active one.
        PoiModel2 activePoi = viewModel.getActivePoi().getValue();
        // State 1 is the highlighted icon and 0 the normal one, the same values onPoiSelected
        // uses.
        int iconState = (activePoi != null && activePoi.getId() == poiModel.getId()) ? 1 : 0;
        IconManager.MyIcon poiCategoryMyIcon = mIconManager.getPoiCategoryMyIcon(poiModel.getCatId());
        // A POI whose category has no icon gets no marker, so later lookups by its id return null.
        // The snippet carries the POI id as text for onMarkerClick.
        if (poiCategoryMyIcon != null) {
            //irašom marker
            Marker marker = mapboxMap.addMarker(new MarkerOptions()
                    .position(poiModel.getMapboxLatLng())
                    .icon(poiCategoryMyIcon.getIcon(iconState))
                    .setSnippet(String.valueOf(poiModel.getId()))
                    .setTitle("cat"));

            poiCategoryMarkerList.put(poiModel.getId(), marker);
            markerIconList.put(marker, poiCategoryMyIcon);
        }
    }


    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        Log.d(TAG, "onMarkerClick()");
        // Parses back the id that setupPoiForMap stored in the snippet. Returning true marks the
        // click as handled by this listener.
        Integer id = Integer.valueOf(marker.getSnippet());

        // Highlighting and camera movement follow through the active-POI observer, not here.
        this.viewModel.setActivePoi(id);

        return true;
    }

    @Override
    protected void onPoiSelected(int poiId) {
        super.onPoiSelected(poiId);


        // With no marker for this id the method returns, and the previous highlight stays as it
        // was.
        Marker clickedMarker = poiCategoryMarkerList.get(poiId);

        if (clickedMarker == null)
            return;

        setMarkerState(activeMarker, markerIconList, 0); //sena deaktyvinu
        this.activeMarker = clickedMarker; //pasikeičiu aktyvų
        setMarkerState(activeMarker, markerIconList, 1); //dabartinį apiglintinu

        // Centres on the chosen marker at zoom level 10.
        setCameraPosition(clickedMarker.getPosition(), 10d);
    }


    /**
     * Does nothing when the marker is null or has no icon entry in the given map.
     */
    private void setMarkerState(Marker marker, Map<Marker, IconManager.MyIcon> markerIconList, int state) {
        Log.d(TAG, "setMarkerState()");
        if (marker != null) {
            Log.d(TAG, "active ne null");
            IconManager.MyIcon icon = markerIconList.get(marker);
            if (icon != null) {
                Log.d(TAG, "icon ne null, settinu: " + state);
                marker.setIcon(icon.getIcon(state));
            }
        }
    }


    public static PoisnewMapFragment newInstance(Intent intent) {
        PoisnewMapFragment fragment = new PoisnewMapFragment();
        // The intent extras become the fragment arguments; an intent without extras gives null
        // arguments.
        fragment.setArguments(intent.getExtras());
        return fragment;
    }
}
