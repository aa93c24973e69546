/*
 * Supplies ViewPager2 pages from three parallel lists of fragment, title and id. addFragment and
 * removeTabsFrom change all three together, so index i in each list describes the same page.
 * getItemId and containsItem go by the stored id instead of the position, so ViewPager2 keeps or
 * drops page state by id. The lists change without notifying the adapter, so the caller must
 * notify it.
 */
package com.cynorio.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's pages: each added with its tab title and an id that stays the page's identity across resets.
 */
public class NewTabsAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    public final List<String> fragmentTitleList = new ArrayList<>();
    public final List<Integer> fragmentIdList = new ArrayList<>();

    public NewTabsAdapter(FragmentActivity activity) {
        super(activity);
    }

    public void addFragment(Fragment fragment, String title, int id) {
        fragmentList.add(fragment);
        fragmentTitleList.add(title);
        fragmentIdList.add(id);
    }

    public void resetTabs() {
        removeTabsFrom(0);
    }

    /** Drops the pages from the position on. */
    public void removeTabsFrom(int position) {
        // subList(...).clear() removes the tail in place, and position must be between 0 and the
        // size. For example, with five pages, removeTabsFrom(2) leaves pages 0 and 1.
        fragmentList.subList(position, fragmentList.size()).clear();
        fragmentTitleList.subList(position, fragmentTitleList.size()).clear();
        fragmentIdList.subList(position, fragmentIdList.size()).clear();
    }

    public List<Fragment> getFragmentList() {
        return fragmentList;
    }

    /**
     * Returns -1 when there are no pages.
     */
    public int getLastPosition() {
        return fragmentList.size() - 1;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance rather than building a new one.
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }

    @Override
    public long getItemId(int position) {
        return fragmentIdList.get(position);
    }

    @Override
    public boolean containsItem(long itemId) {
        // The id is narrowed to int to match the stored Integer ids; contains compares boxed
        // values by equals.
        return fragmentIdList.contains((int) itemId);
    }
}
