/*
 * Loads the driver's order archive page by page and shows it with date headers. requestArchive
 * sends an ArchiveRequest at the current offset. onResponse appends each order, putting a header
 * first when the day changes, then moves the offset on by the page size and stores the server's
 * total count. The scroll listener asks for the next page when scrolling down near the end, but
 * only while no page is in flight and fewer orders than the total have been loaded. onDestroy
 * clears the listener of the last request.
 */
package com.cynorio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.http.request.ArchiveRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.json.ArchiveOrder;
import com.cynorio.json.Response;
import com.cynorio.ui.adapter.ArchiveAdapter;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.TimeUtils;
import com.cynorio.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The driver's order archive, newest first, with a date header wherever the date changes. The next
 * page loads when the list is scrolled near its end.
 */
public class ArchiveFragment extends BaseFragment implements HttpRequest.OnResponseListener<Response<ArchiveOrder>> {
    private final DateFormat dateFormat = TimeUtils.getDateFormat();
    /**
     * Mixed list of Header and ArchiveOrder elements, shared with the adapter and appended to in
     * place.
     */
    private final List<ListItem> listItems = new ArrayList<>();
    private ArchiveAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView emptyTextView;
    private ArchiveRequest request;
    /** False while a page is in flight. */
    private boolean mayLoad;
    /**
     * Counts the orders loaded so far, not list positions, because headers are not counted.
     */
    private int offset;
    /**
     * Taken from the last response's meta; it stays 0 until the first response, so no scroll load
     * can start before then.
     */
    private int totalCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list, container, false);

        progressBar = view.findViewById(android.R.id.progress);
        emptyTextView = view.findViewById(android.R.id.empty);
        emptyTextView.setText(R.string.no_data_to_display);

        RecyclerView recyclerView = view.findViewById(R.id.fragment_recyclerView);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(app.getApplicationContext()));
        adapter = new ArchiveAdapter(listItems);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means scrolling down. The threshold is five positions from the end: with
                // 40 items, loading starts once item 35 is visible.
                if (dy > 0 && mayLoad && offset < totalCount
                        && layoutManager.findLastVisibleItemPosition() >= listItems.size() - 5) {
                    requestArchive();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested here, at offset 0, after the views it updates exist.
        requestArchive();
    }

    private void requestArchive() {
        // Cleared before sending, so further scroll events cannot start a second request for the
        // same offset.
        mayLoad = false;
        progressBar.setVisibility(View.VISIBLE);
        request = new ArchiveRequest(app, offset);
        request.setOnResponseListener(this);
        app.getRequestManager().execute(request);
    }

    @Override
    public void onResponse(Response<ArchiveOrder> response) {
        progressBar.setVisibility(View.GONE);
        if (response == null) {
            return;
        }
        totalCount = response.meta.totalCount;
        for (ArchiveOrder order : response.objects) {
            // Orders come newest first: a header goes in when the previous order is on a later day.
            if (listItems.isEmpty() || TimeUtils.isFirstDateAfter(((ArchiveOrder) listItems.get(listItems.size() - 1)).date, order.date)) {
                listItems.add(new Header(dateFormat.format(order.date)));
            }
            listItems.add(order);
        }
        // Moves on by the number of orders received. For example, 20 orders received at offset 40
        // give 60 for the next request.
        offset += response.objects.size();
        mayLoad = true;
        emptyTextView.setVisibility(listItems.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onException(Exception e) {
        progressBar.setVisibility(View.GONE);
        // Set again so that scrolling can retry the same offset.
        mayLoad = true;
        Utils.makeToast(app, getString(R.string.unexpected_error));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.setOnResponseListener(null);
        }
    }
}
