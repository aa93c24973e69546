package com.cynorio.ui.activity.photocontrol;

import android.os.Bundle;

import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.fragment.PhotoControlTaskListFragment;

/**
 * The driver's photo-control tasks, opened from the main menu and from the tasks notification.
 */
public class PhotoControlTasksListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PhotoControlTaskListFragment())
                    .commit();
    }
}
