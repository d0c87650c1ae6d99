// Stand-in for Google Maps' SupportMapFragment (a renderer, not rebuilt here): it draws no map,
// shows a plain placeholder view and hands out one GoogleMap stand-in that records what is put on it.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View placeholder = new View(getActivity());
        placeholder.setBackgroundColor(Color.rgb(200, 220, 200));
        return placeholder;
    }

    public GoogleMap getMap() {
        // Like the real map, it may only be used on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
        return map;
    }
}
