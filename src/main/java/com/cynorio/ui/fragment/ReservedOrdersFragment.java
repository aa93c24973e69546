/*
 * Shows reserved and current orders from the local database in a list grouped under date headers,
 * and opens an order only while a session is open. A loader started in onActivityCreated runs the
 * orders query and hands each result to fetchData, which rebuilds the adapter's rows. The enabled
 * flag mirrors the open-session preference. It is read in onStart and onActivityCreated, and
 * refreshed by the preference listener registered between onStart and onStop. goToOrder checks
 * that flag on each click and either opens the order screen or shows a toast.
 */
package com.cynorio.ui.fragment;

import android.content.Intent;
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
import com.cynorio.socket.packet.OrderDetailsPacket;
import com.cynorio.preferences.Preferences;
import com.cynorio.ui.activity.OrderActivity;
import com.cynorio.ui.adapter.OrdersAdapter;
import com.cynorio.ui.listItemTemplate.Connectable;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.loader.OrdersLoader;
import com.cynorio.utils.TimeUtils;
import com.cynorio.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class ReservedOrdersFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Argument key for the tab id, written by the one-argument constructor and read in
     * onCreateView.
     */
    private static final String ARG_TAB_ID = "tab_id";

    private final DateFormat dateFormat = TimeUtils.getDateFormat();
    private List<Connectable> list = new ArrayList<>();
    private OrdersAdapter ordersAdapter;
    /**
     * Cached session state, false until setAdapterEnabled first runs after the adapter exists;
     * goToOrder checks it on every order click.
     */
    private boolean enabled;

    /**
     * Passed to the adapter so it can vary behaviour per tab; kept in the arguments, so the
     * fragment manager recreates the fragment with it.
     */
    private int tabId;

    /**
     * The framework uses the empty constructor when it recreates the fragment, and tabId then
     * comes from the arguments it restores.
     */
    public ReservedOrdersFragment() {
    }

    public ReservedOrdersFragment(int tabId){
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_ID, tabId);
        setArguments(args);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening only between onStart and onStop, so a session change made while stopped is
        // read here.
        app.getPreferences().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setAdapterEnabled();
    }

    @Override
    public void onStop() {
        super.onStop();
        app.getPreferences().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapterEnabled();
        initLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabId = getArguments().getInt(ARG_TAB_ID);
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.fragment_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(app.getApplicationContext()));
        // The adapter gets the tab id and the fragment manager along with the rows, and order
        // clicks are routed back to goToOrder.
        ordersAdapter = new OrdersAdapter(getContext(), list, tabId, getFragmentManager());
        ordersAdapter.setOnOrderClickListener(new OrdersAdapter.OnOrderClickListener() {
            @Override
            public void onOrderClick(Order order) {
                goToOrder(order);
            }
        });
        recyclerView.setAdapter(ordersAdapter);
        return v;
    }

    private void initLoader() {
        // With id 0, initLoader reconnects to an existing loader with this id after recreation
        // rather than creating a new one; onLoadFinished receives each result it delivers.
        LoaderManager.getInstance(this).initLoader(0, null, new LoaderManager.LoaderCallbacks<List<Order>>(){
            @Override
            public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
                return new OrdersLoader(getActivity(), Order.getReservedAndCurrentOrdersQuery());
            }

            @Override
            public void onLoadFinished(Loader<List<Order>> loader, List<Order> data) {
                fetchData(data);
            }

            @Override
            public void onLoaderReset(Loader<List<Order>> loader) {

            }
        });
    }

    // Groups the orders under a date header whenever the date changes
    private void fetchData(List<Order> data) {
        // Resetting first means an empty result leaves no stale orders shown. A header is added
        // only when isFirstDateAfter reports the previous order's date after the current one, so
        // the query's ordering decides the grouping: orders dated 5th, 5th, 4th give header,
        // order, order, header, order.
        ordersAdapter.resetData();
        if (!data.isEmpty()){
            List<Connectable> list = new ArrayList<>();
            list.add(new Header(dateFormat.format(data.get(0).date)));
            list.add(data.get(0));
            for (int i = 1; i < data.size(); i++) {
                if (TimeUtils.isFirstDateAfter(data.get(i - 1).date, data.get(i).date)) {
                    list.add(new Header(dateFormat.format(data.get(i).date)));
                }
                list.add(data.get(i));
            }
            ordersAdapter.setData(list);
        }
    }

    private void goToOrder(Order order) {
        if (isEnabled()) {
            // An order without destinations gets an order-details packet sent through the client
            // before its screen opens; the screen opens either way, keyed by the order id.
            if (order.destinations().isEmpty()) {
                app.getClient().send(new OrderDetailsPacket(order.orderId));
            }
            Intent intent = new Intent(getActivity(), OrderActivity.class);
            intent.putExtra(OrderActivity.EXTRA_ORDER_ID, order.orderId);
            startActivity(intent);
        } else {
            Utils.makeToast(getActivity(), getString(R.string.open_session_to_perform_action));
        }
    }

    private void setAdapterEnabled() {
        // enabled is refreshed only once the adapter exists, that is after onCreateView; otherwise
        // it keeps its previous value.
        if (ordersAdapter != null) {
            enabled = app.getPreferences().isSessionOpened();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the session key refreshes the flag; other preference changes are ignored.
        if (key.equals(Preferences.KEY_SESSION_OPENED)) {
            setAdapterEnabled();
        }
    }
}
