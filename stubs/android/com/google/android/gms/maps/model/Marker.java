// Stand-in for Google Play services' maps: a marker on the map, shown as an icon view that can be tapped.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public final class Marker {
    private final MarkerOptions options;
    private final ImageView view;

    public Marker(MarkerOptions options, ImageView view) {
        this.options = options;
        this.view = view;
        view.setContentDescription(options.title);
        if (options.icon != null) {
            view.setImageResource(options.icon.resourceId);
        }
        view.setVisibility(options.visible ? ImageView.VISIBLE : ImageView.GONE);
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public ImageView getView() {
        return view;
    }
}
