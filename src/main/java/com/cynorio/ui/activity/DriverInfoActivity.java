/*
 * Shows four fragments in a swipeable pager, with the tab titles and the page count both taken
 * from the driver_info_tabs string array; TabLayoutMediator keeps the tabs and the pages in step.
 */
package com.cynorio.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.cynorio.R;
import com.cynorio.ui.fragment.ArchiveFragment;
import com.cynorio.ui.fragment.DriverInfoFragment;
import com.cynorio.ui.fragment.FinOperationsFragment;
import com.cynorio.ui.fragment.RatingFragment;

/**
 * The driver's own data in tabs: profile, finances, rating and the order archive.
 */
public class DriverInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_info);

        // The array's length sets the page count, so it must match the cases below: with three
        // titles the archive page never shows, and with five, positions 3 and 4 both show an
        // archive.
        final String[] titles = getResources().getStringArray(R.array.driver_info_tabs);
        ViewPager2 viewPager = findViewById(R.id.driver_info_viewPager);
        // FragmentStateAdapter recreates pages by position, so each call must return a new
        // fragment, not a shared instance.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return new DriverInfoFragment();
                    case 1:
                        return new FinOperationsFragment();
                    case 2:
                        return new RatingFragment();
                    // Every position from 3 up lands here, so the archive is the last tab.
                    default:
                        return new ArchiveFragment();
                }
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });
        TabLayout tabLayout = findViewById(R.id.driver_info_tabLayout);
        // attach links the tabs to the pager; without it the tab strip stays empty.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(titles[position])).attach();
    }
}
