// Stand-in for Google Play services' SupportMapFragment (the served versions are androidx-based and
// lack getMap()): a fragment whose view holds the map's markers.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
    private LinearLayout layout;
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layout == null) {
            layout = new LinearLayout(inflater.getContext());
        }
        return layout;
    }

    public GoogleMap getMap() {
        // Never null in this stub, even before onCreateView; the real getMap gives null until its
        // map is ready.
        if (map == null) {
            if (layout == null) {
                layout = new LinearLayout(getActivity());
            }
            map = new GoogleMap(layout);
        }
        return map;
    }
}
