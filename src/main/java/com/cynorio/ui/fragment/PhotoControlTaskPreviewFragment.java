/*
 * The preview is rebuilt from the Parcelable "task" argument each time the view is created, and it
 * sends and stores nothing.
 */
package com.cynorio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.json.PhotoControlTask;
import com.cynorio.ui.adapter.PhotoControlTaskImageAdapter;

/**
 * Shows the photo-control task of the "task" argument: its name, description and images, without
 * the make-photo button.
 */
public class PhotoControlTaskPreviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_control_task, container, false);
        // The arguments must hold a "task" entry; the name, description and image list are all
        // read from that one object.
        PhotoControlTask task = getArguments().getParcelable("task");
        ((TextView) view.findViewById(R.id.photo_control_task_name)).setText(task.photoControlTaskName);
        ((TextView) view.findViewById(R.id.photo_control_task_description)).setText(task.photoControlTaskDescription);
        RecyclerView images = view.findViewById(R.id.photo_control_task_images);
        // The grid shows three images per row.
        images.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        images.setAdapter(new PhotoControlTaskImageAdapter(task.photoControlImages, false, getActivity()));
        return view;
    }
}
