/*
 * Shows the driver's financial operations as a paged list grouped under date headers. The first
 * page comes from requestFinOperations and sets the server's total count and the page size.
 * Scrolling down near the end then loads further pages through requestMoreData, and fetchMoreData
 * appends them. offset, mayLoad and listItems are shared between the scroll listener and the
 * response callbacks. A page is asked for only while mayLoad is true and offset is below the
 * total, and each appended page moves offset on by the first page's size.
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
import com.cynorio.http.request.FinOperationsRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.json.FinOperation;
import com.cynorio.json.Response;
import com.cynorio.ui.adapter.FinOperationAdapter;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.TimeUtils;
import com.cynorio.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinOperationsFragment extends BaseFragment implements HttpRequest.OnResponseListener<Response<FinOperation>> {
    private ProgressBar progressBar;
    private FinOperationsRequest request;
    /**
     * Formats the operation dates shown in the headers.
     */
    private final DateFormat dateFormat = TimeUtils.getDateFormat();
    private FinOperationAdapter adapter;
    /**
     * The adapter holds this same list, so it is only changed in place and each change is followed
     * by notifyDataSetChanged.
     */
    private List<ListItem> listItems = new ArrayList<>();
    /**
     * True while another page may be requested. It is cleared while a page is in
     * flight and set again once one is appended or its request fails.
     */
    private boolean mayLoad = true;
    /**
     * Position of the last visible row, counted over headers and operations alike.
     */
    private int lastVisibleItem;
    /**
     * Total number of operations, taken from the first response's meta.
     */
    private int totalMayLoadItemsCount;
    /**
     * Number of operations already requested; sent as the offset of the next page.
     */
    private int offset;
    /**
     * Size of the first page only, since the more-data listener never updates it, so every page
     * moves offset by this much. With a first page of 20 and a total of 55, pages are asked for at
     * offsets 20 and 40, after which 60 ends loading.
     */
    private int dataPortion;
    private LinearLayoutManager layoutManager;
    private TextView emptyTextView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestFinOperations();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list, container, false);

        progressBar = view.findViewById(android.R.id.progress);
        emptyTextView = view.findViewById(android.R.id.empty);
        emptyTextView.setText(R.string.no_data_to_display);

        RecyclerView recyclerView = view.findViewById(R.id.fragment_recyclerView);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(app.getApplicationContext()));
        adapter = new FinOperationAdapter(app, listItems);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start a load.
                if (dy > 0) {
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!mayLoad) {
                        return;
                    }
                    // A load starts within 5 items of the end while offset is below the server's
                    // total count, so no page past the end is asked for.
                    if (lastVisibleItem >= listItems.size() - 5 && offset < totalMayLoadItemsCount) {
                        // listItems also holds headers, so the five-item margin counts them too.
                        // Clearing mayLoad here stops further scroll events from sending the same
                        // page again.
                        mayLoad = false;
                        progressBar.setVisibility(View.VISIBLE);
                        // A fresh executor is created for each page, and the request is only
                        // queued from that thread, which ends once it has. The response callbacks
                        // touch views, so they are expected to arrive on the main thread.
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                requestMoreData(offset);
                            }
                        });
                        executor.shutdown();
                    }
                }
            }
        });
        return view;
    }

    private void setupAdapters(Response<FinOperation> response) {
        progressBar.setVisibility(View.GONE);
        if (response.objects.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
        }
        fetchResponse(response);
    }

    private void requestFinOperations() {
        progressBar.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
        request = new FinOperationsRequest(app);
        request.setOnResponseListener(this);
        app.getRequestManager().execute(request);
    }

    @Override
    public void onResponse(Response<FinOperation> response) {
        if (response != null) {
            // Only the first response sets the total and the page size; later pages go through
            // requestMoreData's own listener.
            totalMayLoadItemsCount = response.meta.totalCount;
            dataPortion = response.objects.size();
            setupAdapters(response);
        }
    }

    @Override
    public void onException(Exception e) {
        progressBar.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);
        Utils.makeToast(app, getString(R.string.unexpected_error));
    }

    private void requestMoreData(int dataOffset) {
        // This replaces the field, so onDestroy detaches only the newest request.
        request = new FinOperationsRequest(app, dataOffset);
        request.setOnResponseListener(new HttpRequest.OnResponseListener<Response<FinOperation>>() {
            @Override
            public void onResponse(Response<FinOperation> response) {
                progressBar.setVisibility(View.GONE);
                // A null page leaves mayLoad false, so no more pages are asked for.
                if (response != null) {
                    fetchMoreData(response);
                }
            }

            @Override
            public void onException(Exception e) {
                // The list stays as it is, and a later scroll asks for the page again.
                progressBar.setVisibility(View.GONE);
                mayLoad = true;
                Utils.makeToast(app, getString(R.string.unexpected_error));
            }
        });
        app.getRequestManager().execute(request);
    }

    private void fetchResponse(Response<FinOperation> response) {
        // An empty first page leaves offset at 0 and mayLoad true; the empty label shows instead
        // of a list.
        if (!response.objects.isEmpty()) {
            listItems.clear();
            // The first operation always gets a header. After it, a new header is added only when
            // isFirstDateAfter returns true for the previous and the current operation's dates.
            listItems.add(new Header(dateFormat.format(response.objects.get(0).operationDate)));
            listItems.add(response.objects.get(0));
            for (int i = 1; i < response.objects.size(); i++) {
                if (TimeUtils.isFirstDateAfter(response.objects.get(i - 1).operationDate, response.objects.get(i).operationDate)) {
                    listItems.add(new Header(dateFormat.format(response.objects.get(i).operationDate)));
                }
                listItems.add(response.objects.get(i));
            }
            offset += dataPortion;
            mayLoad = true;
            adapter.notifyDataSetChanged();
        }
    }

    private void fetchMoreData(Response<FinOperation> response) {
        // nothing more to load
        if (response.objects.isEmpty()) {
            // mayLoad stays false after an empty page, so scrolling asks for nothing further.
            return;
        }
        // The last item is an operation, since headers are only added right before one. Comparing
        // its date to the new page's first date decides, as in fetchResponse, whether that first
        // operation opens a new header.
        if (TimeUtils.isFirstDateAfter(((FinOperation) listItems.get(listItems.size() - 1)).operationDate, response.objects.get(0).operationDate)) {
            listItems.add(new Header(dateFormat.format(response.objects.get(0).operationDate)));
        }
        listItems.add(response.objects.get(0));
        for (int i = 1; i < response.objects.size(); i++) {
            if (TimeUtils.isFirstDateAfter(response.objects.get(i - 1).operationDate, response.objects.get(i).operationDate)) {
                listItems.add(new Header(dateFormat.format(response.objects.get(i).operationDate)));
            }
            listItems.add(response.objects.get(i));
        }
        // offset grows by the first page's size, not by this page's.
        offset += dataPortion;
        mayLoad = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the last request sent is detached.
        if (request != null) {
            request.setOnResponseListener(null);
        }
    }
}
