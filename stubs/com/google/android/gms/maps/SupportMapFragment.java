// Stands in for Play services' SupportMapFragment: a fragment whose view is a placeholder MapView.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private MapView mapView;

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.setArguments(options.values);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        mapView = new MapView(getActivity(), args != null ? new GoogleMapOptions(args) : new GoogleMapOptions());
        mapView.onCreate(savedInstanceState);
        for (OnMapReadyCallback callback : pending) mapView.getMapAsync(callback);
        pending.clear();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        mapView = null;
        super.onDestroyView();
    }

    /** Calls back on the main thread once the fragment's view and its map exist. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Play services throws when getMapAsync is called off the main thread, while this stub
        // accepts a call from any thread.
        if (mapView != null) {
            mapView.getMapAsync(callback);
        } else {
            if (!pending.contains(callback)) pending.add(callback);
        }
    }
}
