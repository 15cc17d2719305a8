/*
 * Stand-in for the Maps SDK's SupportMapFragment (Google Play services, which does not run here;
 * see README): a support Fragment whose view is a plain FrameLayout; once that view exists,
 * getMapAsync hands over the GoogleMap stand-in kept for it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap _map;
    private final List<OnMapReadyCallback> _callbacks = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _map = new GoogleMap(view);
        for (OnMapReadyCallback callback : _callbacks)
            callback.onMapReady(_map);
        _callbacks.clear();
    }

    @Override
    public void onDestroyView() {
        _map = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (_map != null)
            callback.onMapReady(_map);
        else
            _callbacks.add(callback);
    }
}
