/*
 * Shows the store archive, fetched page by page over HTTP, as a list of entries under date
 * headers. onActivityCreated sends the first request with the fragment as listener. onResponse
 * records the page size and the reported total, and setupRecyclerView hands the page to
 * fetchResponse, which replaces the list. Scrolling down near the end starts requestMoreData on a
 * background executor with the current offset, and that request's own listener appends the page
 * through fetchMoreData. The mayLoad flag, offset and total together decide whether another page
 * is requested.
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
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.StoreArchiveRequest;
import com.cynorio.json.Response;
import com.cynorio.json.StoreItem;
import com.cynorio.ui.adapter.StoreArchiveAdapter;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.TimeUtils;
import com.cynorio.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StoreArchiveFragment extends BaseFragment implements HttpRequest.OnResponseListener<Response<StoreItem>>{

    private final DateFormat dateFormat = TimeUtils.getDateFormat();
	private List<ListItem> listItems = new ArrayList<>();
	private StoreArchiveAdapter adapter;
    private LinearLayoutManager layoutManager;
    private int lastVisibleItem;
    /**
     * Total reported in the first response's meta, or 0 when that read fails; scrolling requests
     * pages only while offset is below it.
     */
    private int totalMayLoadItemsCount;
    private int offset;
    /**
     * Size of the first page. Each merged page adds this value, not its own size, to offset. With
     * a first page of 20 and a total of 45, the requests use offsets 20 and 40, and offset then
     * reaches 60, which stops further requests.
     */
    private int dataPortion;
    /**
     * Gate against duplicate page requests: cleared when a request starts, and set again when a
     * page is merged or a request fails.
     */
    private boolean mayLoad = true;

    private ProgressBar progressBar;
    private TextView emptyTextView;
    
    private StoreArchiveRequest request;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		requestItems();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_listview, container, false);
		progressBar = view.findViewById (android.R.id.progress);
		emptyTextView = view.findViewById(android.R.id.empty);
		emptyTextView.setText(R.string.no_data_to_display);
		
		adapter = new StoreArchiveAdapter(listItems);
		
		RecyclerView recyclerView = view.findViewById(R.id.fragment_listview_recyclerView);
		layoutManager = new LinearLayoutManager(app.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// Loads the next page when scrolling down close to the end of the list
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if(dy > 0) {
					// Positions count headers as well as entries: with 25 rows, a request fires
					// once the last visible position reaches 20.
					lastVisibleItem = layoutManager.findLastVisibleItemPosition();
					// Requests the next page when the last visible row is within five of the end
					// and offset is below the reported total.
					if(mayLoad && lastVisibleItem >= listItems.size() - 5 && offset < totalMayLoadItemsCount) {
						mayLoad = false;
						progressBar.setVisibility(View.VISIBLE);
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								// The offset used here is the field's value when the task runs,
								// and it is passed to the request as the start of the page.
								requestMoreData(offset);
							}
						};
						// Each page request gets its own executor, shut down once the request is
						// queued.
						ExecutorService executor = Executors.newSingleThreadExecutor();
						executor.execute(runnable);
						executor.shutdown();
					}
				}
			}
		});
		
		return view;
	}

	private void setupRecyclerView(Response<StoreItem> response){
		progressBar.setVisibility(View.GONE);
		if(response.objects.isEmpty()){
			// The empty view is shown for an empty first page, and fetchResponse then leaves the
			// list untouched.
			emptyTextView.setVisibility(View.VISIBLE);
		} 
		fetchResponse(response);
	}
	
	private void requestItems(){
		progressBar.setVisibility(View.VISIBLE);
		emptyTextView.setVisibility(View.GONE);
		
		request = new StoreArchiveRequest(app);
		request.setOnResponseListener(this);
		app.getRequestManager().execute(request);
	}
	
	@Override
	public void onResponse(Response<StoreItem> response) {
		if(response != null){
			// Recorded before setupRecyclerView, because fetchResponse adds it to offset.
			dataPortion = response.objects.size();
			// A missing meta block is tolerated: the total becomes 0, and no further page is
			// asked for.
			try{
				totalMayLoadItemsCount = response.meta.totalCount;
			}catch (Exception e) {
				totalMayLoadItemsCount = 0;
			}
			setupRecyclerView(response);
		}
	}
	
	@Override
	public void onException(Exception exception) {
		Utils.makeToast(app, getString(R.string.unexpected_error));
		progressBar.setVisibility(View.GONE);
		emptyTextView.setVisibility(View.VISIBLE);
	}
	
	private void requestMoreData(int offset) {
		request = new StoreArchiveRequest(app, offset);
		request.setOnResponseListener(new HttpRequest.OnResponseListener<Response<StoreItem>>() {
			@Override
			public void onResponse(Response<StoreItem> response) {
				progressBar.setVisibility(View.GONE);
				if(response != null) {
					fetchMoreData(response);
				}
			}
			
			@Override
			public void onException(Exception exception) {
				// The loaded pages stay, and a later scroll asks for the page again.
				Utils.makeToast(app, getString(R.string.unexpected_error));
				progressBar.setVisibility(View.GONE);
				// The empty view shows only if the list holds no rows.
				emptyTextView.setVisibility(listItems.isEmpty() ? View.VISIBLE : View.GONE);
				mayLoad = true;
			}
		});
		app.getRequestManager().execute(request);
	}
	
	/**
	 * Replaces the list with the first page. An empty page leaves offset at 0 and mayLoad true.
	 */
	private void fetchResponse(Response<StoreItem> response){
		if(!response.objects.isEmpty()){
			listItems.clear();
			// Each first page opens with a header for its first entry. Further headers follow
			// wherever isFirstDateAfter reports the previous entry's date after the next one's.
			listItems.add(new Header(dateFormat.format(response.objects.get(0).operationDatetime)));
			listItems.add(response.objects.get(0));
			for (int i = 1; i < response.objects.size(); i++) {
				if(TimeUtils.isFirstDateAfter(response.objects.get(i - 1).operationDatetime, response.objects.get(i).operationDatetime)){
					listItems.add(new Header(dateFormat.format(response.objects.get(i).operationDatetime)));
				}
				listItems.add(response.objects.get(i));
			}
			offset += dataPortion;
			mayLoad = true;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The last list element is cast to StoreItem, so the list must end with an item. An empty
	 * page, past the end of the archive, ends the paging.
	 */
	private void fetchMoreData(Response<StoreItem> response) {
		if (response.objects.isEmpty()) {
			return;
		}
		// Comparing with the last loaded entry carries a group across pages: if isFirstDateAfter
		// does not report that entry after the new first one, the new entry joins the existing
		// group without a header.
		if(TimeUtils.isFirstDateAfter(((StoreItem) listItems.get(listItems.size() - 1)).operationDatetime, response.objects.get(0).operationDatetime)){
			listItems.add(new Header(dateFormat.format(response.objects.get(0).operationDatetime)));
		}
		listItems.add(response.objects.get(0));
		for (int i = 1; i < response.objects.size(); i++) {
			if(TimeUtils.isFirstDateAfter(response.objects.get(i - 1).operationDatetime, response.objects.get(i).operationDatetime)){
				listItems.add(new Header(dateFormat.format(response.objects.get(i).operationDatetime)));
			}
			listItems.add(response.objects.get(i));
		}
		offset += dataPortion;
		mayLoad = true;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the listener of the request last assigned to the field, which is either the first
		// page or the latest further page.
		if(request != null){
			request.setOnResponseListener(null);
		}
	}
}
