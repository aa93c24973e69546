/*
 * Shows the broadcast orders of one tab, sorted as chosen for that tab. A loader runs
 * Order.getBroadcastOrdersQuery, and each result is filtered to the orders whose type's tab
 * matches this tab's id. showOrders then sorts them and hands the adapter a header naming the sort
 * order, followed by the orders. While started, the fragment listens to shared preferences and
 * sorts again when this tab's sort key changes; the filter button opens the tab's filter settings
 * with its id and name.
 */
package com.cynorio.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.ui.activity.BroadcastFilterSettingsActivity;
import com.cynorio.ui.adapter.OrdersAdapter;
import com.cynorio.ui.fragment.dialog.SortOrdersDialog;
import com.cynorio.ui.listItemTemplate.Connectable;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.loader.OrdersLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The broadcast orders of one tab, under a header that names the sort order chosen for the tab (SortOrdersDialog),
 * and a button that opens the tab's filter settings.
 */
public class BroadcastOrdersFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String ARG_TAB_ID = "tab_id";
    private static final String ARG_NAME = "name";

    /**
     * Read from the arguments in onCreateView; the loader callbacks and the preference listener
     * use it after that.
     */
    private int tabId;
    /**
     * This tab's filtered orders, kept so that a sort change can reorder them without reloading.
     */
    private final List<Order> orders = new ArrayList<>();
    private OrdersAdapter ordersAdapter;

    public static BroadcastOrdersFragment newInstance(int tabId, String name) {
        BroadcastOrdersFragment fragment = new BroadcastOrdersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_ID, tabId);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabId = getArguments().getInt(ARG_TAB_ID);
        View view = inflater.inflate(R.layout.fragment_broadcast_orders, container, false);
        view.findViewById(R.id.broadcast_button_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastFilterSettingsActivity.start(getContext(), tabId, getArguments().getString(ARG_NAME));
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.broadcast_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts empty; data arrives from the loader through showOrders.
        ordersAdapter = new OrdersAdapter(getContext(), new ArrayList<Connectable>(), tabId, getParentFragmentManager());
        recyclerView.setAdapter(ordersAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLoader reuses an existing loader with id 0 when the view is recreated, and
        // onLoadFinished runs each time the loader delivers results.
        LoaderManager.getInstance(this).initLoader(0, null, new LoaderManager.LoaderCallbacks<List<Order>>() {
            @Override
            public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
                return new OrdersLoader(getActivity(), Order.getBroadcastOrdersQuery());
            }

            @Override
            public void onLoadFinished(Loader<List<Order>> loader, List<Order> data) {
                orders.clear();
                for (Order order : data) {
                    // Orders with no type, or whose type has no tab, are skipped and so appear on
                    // no tab here.
                    if (order.type != null && order.type.orderTab != null && order.type.orderTab.tabId == tabId) {
                        orders.add(order);
                    }
                }
                showOrders();
            }

            @Override
            public void onLoaderReset(Loader<List<Order>> loader) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop, so a sort change made while
        // the fragment is stopped causes no re-sort here.
        app.getPreferences().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        app.getPreferences().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // getKey(tabId) is the receiver of equals, so a null key gives false instead of throwing.
        if (SortOrdersDialog.getKey(tabId).equals(key)) {
            showOrders();
        }
    }

    /** The orders in the tab's sort order, after a header with the sort order's name; nothing when there are none. */
    private void showOrders() {
        // With no orders the adapter is reset, so the header is never shown on its own.
        if (orders.isEmpty()) {
            ordersAdapter.resetData();
            return;
        }
        int sortOrder = SortOrdersDialog.getSortOrder(app.getPreferences().getSharedPreferences(), tabId);
        // Sorts the kept list in place; Collections.sort is stable, so orders with equal keys keep
        // the loader's order.
        Collections.sort(orders, comparator(sortOrder));
        List<Connectable> list = new ArrayList<>();
        // The sort order value indexes R.array.sort_orders, so the SortOrdersDialog constants must
        // follow that array's order.
        list.add(new Header(getResources().getStringArray(R.array.sort_orders)[sortOrder]));
        list.addAll(orders);
        ordersAdapter.setData(list);
    }

    private static Comparator<Order> comparator(int sortOrder) {
        switch (sortOrder) {
            case SortOrdersDialog.BY_PRICE:
                // Highest price first.
                return (a, b) -> Double.compare(b.price, a.price);
            case SortOrdersDialog.BY_DISTANCE:
                // Nearest first.
                return (a, b) -> Double.compare(a.distance, b.distance);
            default:
                // Any other value sorts by date, oldest first; a missing date counts as 0, the
                // epoch, so it comes before later dates.
                return (a, b) -> Long.compare(a.date != null ? a.date.getTime() : 0, b.date != null ? b.date.getTime() : 0);
        }
    }
}
