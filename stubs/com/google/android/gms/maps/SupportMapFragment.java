// Stand-in for Google Maps' SupportMapFragment (see GoogleMap): a fragment showing a MapView.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    /** Callbacks asked for before the view exists. */
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the library's fragment, which passes saved state and lifecycle calls to its map,
        // this stub only creates a MapView.
        MapView view = new MapView(inflater.getContext());
        for (OnMapReadyCallback callback : waiting) {
            view.getMapAsync(callback);
        }
        waiting.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() instanceof MapView) {
            ((MapView) getView()).getMapAsync(callback);
        } else {
            waiting.add(callback);
        }
    }
}
