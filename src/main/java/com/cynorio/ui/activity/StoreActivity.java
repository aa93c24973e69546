/*
 * Shows the driver store in one container: the items list when the store preference is on,
 * otherwise the purchase archive. A two-tab bar appears only when both the store and its archive
 * are on. Tab positions map straight to fragments (0 is items, 1 is archive), so the order in
 * which onCreate adds the tabs must match show. On recreation the fragment manager restores the
 * container, and the archive tab is selected again if the restored fragment is the archive.
 */
package com.cynorio.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.cynorio.R;
import com.cynorio.ui.fragment.StoreArchiveFragment;
import com.cynorio.ui.fragment.StoreItemsFragment;

/**
 * The driver store: the items for sale when the store is enabled, the purchase archive when the archive is
 * enabled, and a tab for each when both are.
 */
public class StoreActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        TabLayout tabLayout = findViewById(R.id.store_tabLayout);
        boolean store = app.getPreferences().isDriverStore();
        // The tabs are added before the listener is attached, so selecting the restored archive
        // tab here does not replace the fragment the system restored.
        if (store && app.getPreferences().isDriverStoreArchive()) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.store_items));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.store_archive),
                    getSupportFragmentManager().findFragmentById(R.id.store_container) instanceof StoreArchiveFragment);
            tabLayout.addOnTabSelectedListener(this);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        // Runs only on first creation. With the store off, position 1 (the archive) is shown alone
        // and the tab bar is hidden.
        if (savedInstanceState == null)
            show(store ? 0 : 1);
    }

    /**
     * The fragment is replaced rather than added, so the container holds one fragment at a time;
     * any position other than 0 means the archive.
     */
    private void show(int position) {
        getSupportFragmentManager().beginTransaction().replace(R.id.store_container,
                position == 0 ? new StoreItemsFragment() : new StoreArchiveFragment()).commit();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        show(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
