/*
 * Base for map screens. The layout must hold map_view and center_me_btn, and subclasses must
 * implement onMarkerClick, which this class leaves open. onViewCreated creates the MapView and
 * requests the map asynchronously; until onMapReady stores mapboxMap, the camera helpers do
 * nothing. The bottom sheet works only after initiatePoiBottomSheet. loadPoisBottomSheet fills
 * sheetPois in the same order as the list rows, and list taps and onPoiSelected read that list.
 * The lifecycle callbacks forward to the MapView.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;

import dorbevio.turizmo.rinkodara.com.turizmogidas.Models.PoiModel2;
import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.Views.AudioPlayerView;
import dorbevio.turizmo.rinkodara.com.turizmogidas.db.PoiDao;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the map (the layout's map_view) through the fragment's lifecycle, moves its camera, and runs
 * the bottom sheet: the POI list, and the selected POI's card in its place.
 */
public abstract class BaseMapFragment extends Fragment implements OnMapReadyCallback, MapboxMap.OnMarkerClickListener {
    /**
     * Padding around the bounds box when several points are fitted.
     */
    private static final int FIT_PADDING = 100;
    /**
     * A bounds box around one point has no size, so a single point gets this fixed zoom.
     */
    private static final double SINGLE_POI_ZOOM = 14d;
    private static final double USER_ZOOM = 14d;

    protected MapboxMap mapboxMap;
    private MapView mapView;
    private View centerMeButton;

    private View poiBottomSheet;
    private View poiCard;
    private TextView poiCardTitle;
    private ListView poiListView;
    private final List<PoiModel2> sheetPois = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = view.findViewById(R.id.map_view);
        // The MapView gets onCreate with the saved state before the map is requested; the
        // lifecycle forwards below assume this view exists.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        centerMeButton = view.findViewById(R.id.center_me_btn);
        // Does nothing when no position is known or the map isn't ready yet.
        centerMeButton.setOnClickListener(v -> centerOnUser());
    }

    @Override
    public void onMapReady(@NonNull MapboxMap map) {
        mapboxMap = map;
        map.setStyle(Style.MAPBOX_STREETS);
        // Marker taps go to the subclass's onMarkerClick.
        map.setOnMarkerClickListener(this);
    }

    protected void setDisplayCenterMeButton(boolean display) {
        // Needs onViewCreated to have run; centerMeButton is null before that.
        centerMeButton.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    private void centerOnUser() {
        Location user = Utils.lastKnownLocation(requireContext());
        if (user != null) {
            setCameraPosition(new LatLng(user.getLatitude(), user.getLongitude()), USER_ZOOM);
        }
    }

    protected void setCameraPosition(LatLng position, double zoom) {
        if (mapboxMap != null) {
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
        }
    }

    /**
     * Fits the camera to every marker, and to the given point too when there is one.
     */
    protected void fitToScreen(@Nullable LatLng alsoShow) {
        if (mapboxMap == null) {
            return;
        }
        // Collects every marker position plus the extra point; the count decides how the camera
        // moves.
        List<LatLng> points = new ArrayList<>();
        for (Marker marker : mapboxMap.getMarkers()) {
            points.add(marker.getPosition());
        }
        if (alsoShow != null) {
            points.add(alsoShow);
        }
        // Example: no markers with a user position gives one point, so the camera centres there at
        // zoom 14. Two or more points get a bounds box padded by 100. No points leaves the camera
        // where it is.
        if (points.size() == 1) {
            setCameraPosition(points.get(0), SINGLE_POI_ZOOM);
        } else if (points.size() > 1) {
            LatLngBounds bounds = new LatLngBounds.Builder().includes(points).build();
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, FIT_PADDING));
        }
    }

    protected void initiatePoiBottomSheet(View sheet, AudioPlayerView audioPlayer, boolean showAudioPlayer) {
        // Until this runs, loadPoisBottomSheet only records POIs, and the other sheet methods
        // return early. The audio player is shown or hidden only here.
        poiBottomSheet = sheet;
        poiCard = sheet.findViewById(R.id.poi_card);
        poiCardTitle = sheet.findViewById(R.id.poi_card_title);
        poiListView = sheet.findViewById(R.id.poi_list);
        audioPlayer.setVisibility(showAudioPlayer ? View.VISIBLE : View.GONE);
        sheet.findViewById(R.id.poi_card_close).setOnClickListener(v -> onPoiCardClose());
        // A chosen list row is handled as a tap on its marker.
        poiListView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes sheetPois, which matches the adapter's rows; a POI with no marker
            // on the map is ignored.
            Marker marker = markerOf(sheetPois.get(position).getId());
            if (marker != null) {
                onMarkerClick(marker);
            }
        });
    }

    protected void loadPoisBottomSheet(List<PoiModel2> pois, boolean showList) {
        // The POIs are recorded even before the sheet exists, so onPoiSelected can later find
        // names among them.
        sheetPois.clear();
        sheetPois.addAll(pois);
        if (poiBottomSheet == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (PoiModel2 poi : pois) {
            names.add(poi.getName());
        }
        // A new adapter on each call; names follow the order of pois, so row positions match
        // sheetPois.
        poiListView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        poiListView.setVisibility(showList ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the POI's card in the bottom sheet in place of the list. A window that loaded no list
     * finds the POI's name in the database.
     */
    protected void onPoiSelected(int poiId) {
        if (poiBottomSheet == null) {
            return;
        }
        String title = "";
        // With nothing loaded, every POI from the database is searched. The loop doesn't stop at a
        // match, so the last POI with that id supplies the name; no match leaves the title empty.
        for (PoiModel2 poi : sheetPois.isEmpty() ? new PoiDao().getAll() : sheetPois) {
            if (poi.getId() == poiId) {
                title = poi.getName();
            }
        }
        poiCardTitle.setText(title);
        poiCard.setVisibility(View.VISIBLE);
        // The card takes the list's place in the sheet.
        poiListView.setVisibility(View.GONE);
    }

    public void onPoiCardClose() {
        hidePoiBottomSheet();
    }

    /**
     * Hides the POI card and gives the sheet back to the list.
     */
    protected void hidePoiBottomSheet() {
        if (poiBottomSheet == null) {
            return;
        }
        poiCard.setVisibility(View.GONE);
        // The list is made visible again even if the last load passed showList as false.
        poiListView.setVisibility(View.VISIBLE);
    }

    @Nullable
    private Marker markerOf(int poiId) {
        if (mapboxMap != null) {
            for (Marker marker : mapboxMap.getMarkers()) {
                // Markers carry their POI id as snippet text; POI 42 matches the marker whose
                // snippet is "42".
                if (String.valueOf(poiId).equals(marker.getSnippet())) {
                    return marker;
                }
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The MapView follows the fragment: it starts and resumes after super, and pauses and
        // stops before it.
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mapView is null when onViewCreated never ran for this fragment.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed before super; the field keeps the destroyed instance until the
        // next onViewCreated replaces it.
        mapView.onDestroy();
        super.onDestroyView();
    }
}
