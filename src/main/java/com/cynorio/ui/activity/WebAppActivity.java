/*
 * Hosts a WebAppFragment that fills the screen, for the URL passed to start as an extra. The
 * fragment is added only on first creation; after recreation the fragment manager restores it.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynorio.ui.fragment.WebAppFragment;

/**
 * A web app of the company's menu on a screen of its own.
 */
public class WebAppActivity extends BaseActivity {
    private static final String EXTRA_URL = "extra_url";

    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, WebAppActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, WebAppFragment.newInstance(getIntent().getStringExtra(EXTRA_URL)))
                    .commit();
    }
}
