package com.cynorio.ui.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.cynorio.App;

/**
 * Base for the app's fragments: gives them the App, set when the fragment is attached.
 */
public abstract class BaseFragment extends Fragment {
    App app;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        app = (App) context.getApplicationContext();
    }
}
