package com.cynorio.ui.fragment.map;

import android.content.Context;
import android.location.Location;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/**
 * An osmdroid map whose overlays are the markers of the Items added to it.
 */
public class ItemsMapView extends MapView {
    private static final double ZOOM = 14;

    public ItemsMapView(Context context) {
        super(context);
        setMultiTouchControls(true);
        getController().setZoom(ZOOM);
    }

    /** Centers the map on the location; without a known location the map stays where it is. */
    public void scrollToLocation(Location location) {
        if (location != null)
            getController().setCenter(new GeoPoint(location));
    }

    public void clearOverlayItems() {
        getOverlays().clear();
        invalidate();
    }

    /** The item's pin centered on its point; a tap shows the title, an item without a title has no bubble. */
    public void addOverlayItem(Item item) {
        Marker marker = new Marker(this);
        marker.setPosition(item.point);
        marker.setIcon(item.drawable);
        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        marker.setTitle(item.title);
        if (item.title == null)
            marker.setInfoWindow(null);
        getOverlays().add(marker);
        invalidate();
    }
}
