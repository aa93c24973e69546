package com.cynorio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.ui.fragment.map.ItemsMapView;

import org.osmdroid.config.Configuration;

/**
 * A fragment that is an osmdroid map; subclasses put their items on it through getMap().
 */
public class MapFragment extends BaseFragment {
    private ItemsMapView map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tile servers want the app named in the user agent.
        Configuration.getInstance().setUserAgentValue(getContext().getPackageName());
        map = new ItemsMapView(getContext());
        return map;
    }

    public ItemsMapView getMap() {
        return map;
    }
}
