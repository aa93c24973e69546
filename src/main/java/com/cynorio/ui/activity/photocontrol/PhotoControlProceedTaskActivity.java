/*
 * Shows one photo-control task, read from a parcelable extra under the key in R.string.task_tag:
 * its name, its description and its images in a three-column grid. Tapping an image opens
 * PhotoControlTaskCameraViewFragment over the whole screen, passing every image and the tapped
 * position. The fragment reports back through SetImageResult; the activity then stores the new URL
 * on that image and redraws only that cell.
 */
package com.cynorio.ui.activity.photocontrol;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.json.PhotoControlTask;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.adapter.PhotoControlTaskImageAdapter;
import com.cynorio.ui.fragment.PhotoControlTaskCameraViewFragment;

/**
 * The photo-control task of the extra named by R.string.task_tag: its images with the make-photo
 * button, which opens the camera on that template; an uploaded photo replaces its template.
 */
public class PhotoControlProceedTaskActivity extends BaseActivity implements PhotoControlTaskCameraViewFragment.SetImageResult {
    private PhotoControlTaskImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_control_task);
        // Callers must put the task under this key, because the lines below read its fields
        // directly.
        PhotoControlTask task = getIntent().getParcelableExtra(getString(R.string.task_tag));
        ((TextView) findViewById(R.id.photo_control_task_name)).setText(task.photoControlTaskName);
        ((TextView) findViewById(R.id.photo_control_task_description)).setText(task.photoControlTaskDescription);
        adapter = new PhotoControlTaskImageAdapter(task.photoControlImages, true, this);
        adapter.setOnImageClickListener(new PhotoControlTaskImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(int position) {
                Bundle arguments = new Bundle();
                // Passes the adapter's current array, which already holds any URLs set by earlier
                // uploads.
                arguments.putParcelableArray("taskImages", adapter.photoControlImages);
                arguments.putInt("image_position", position);
                PhotoControlTaskCameraViewFragment fragment = new PhotoControlTaskCameraViewFragment();
                fragment.setArguments(arguments);
                // The fragment is added rather than replaced, so the task layout stays underneath;
                // addToBackStack makes Back remove the camera view and return to the grid.
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
        RecyclerView images = findViewById(R.id.photo_control_task_images);
        images.setLayoutManager(new GridLayoutManager(this, 3));
        images.setAdapter(adapter);
    }

    @Override
    public void setNewImageToImageView(int imagePosition, String mUrl) {
        // imagePosition is the position that was given to the fragment and indexes the adapter's
        // array directly, so it must lie within the array's bounds.
        adapter.photoControlImages[imagePosition].sentByDriverImageUrl = mUrl;
        adapter.notifyItemChanged(imagePosition);
    }
}
