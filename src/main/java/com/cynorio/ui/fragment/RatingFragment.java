package com.cynorio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.RatingRequest;
import com.cynorio.json.Rating;
import com.cynorio.json.Response;
import com.cynorio.ui.activity.DriversRatingsActivity;
import com.cynorio.ui.adapter.RatingAdapter;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.ui.view.ViewOnClickListener;
import com.cynorio.utils.TimeUtils;
import com.cynorio.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the charge ratings as a paged list, with a date header inserted wherever the charge date
 * changes between neighbouring entries.
 */
public class RatingFragment extends BaseFragment implements HttpRequest.OnResponseListener<Response<Rating>>{

	
	private final DateFormat dateFormat = TimeUtils.getDateFormat();
	private List<ListItem> listItems = new ArrayList<>();
	private RatingAdapter adapter;
    private LinearLayoutManager layoutManager;
    private int lastVisibleItem;
    /**
     * Total taken from the first response's meta; paging stops once offset reaches it.
     */
    private int totalMayLoadItemsCount;
    private int offset;
    /**
     * Page size is fixed from the first response and reused as the offset step for every later
     * page, whatever size those pages actually are.
     */
    private int dataPortion;
    /**
     * Acts as a gate: true means another page may be requested; cleared while a page request is in
     * flight and set again once a page is merged or its request fails.
     */
    private boolean mayLoad = true;
    
    private ProgressBar progressBar;
    private TextView emptyTextView;
    
	private RatingRequest request;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_rating, container, false);
        
        progressBar = v.findViewById(android.R.id.progress);
        emptyTextView = v.findViewById(android.R.id.empty);
        
        RecyclerView recyclerView = v.findViewById(R.id.rating_recyclerView);
        
        layoutManager = new LinearLayoutManager(app.getApplicationContext());
		adapter = new RatingAdapter(listItems);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		
		// Loads the next page when scrolling down close to the end of the list
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if(dy > 0) {
					lastVisibleItem = layoutManager.findLastVisibleItemPosition();
					// Triggers when the last visible row is within five of the end. Clearing
					// mayLoad first stops repeated scroll events from firing duplicate page
					// requests.
					if(mayLoad && lastVisibleItem >= listItems.size() - 5 && offset < totalMayLoadItemsCount) {
						mayLoad = false;
						progressBar.setVisibility(View.VISIBLE);
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								requestMoreData(offset);
							}
						};
						// A new single-thread executor is created per page request and shut down
						// once the request is queued.
						ExecutorService executor = Executors.newSingleThreadExecutor();
						executor.execute(runnable);
						executor.shutdown();
					}
				}
			}
		});
        
        Button button = v.findViewById(R.id.rating_button_drivers_ratings);
        button.setOnClickListener(new ViewOnClickListener(){
            @Override
            public void onViewClick(View v){
            	DriversRatingsActivity.start(getActivity());
            }
        });
        
        emptyTextView.setText(R.string.no_data_to_display);
        
        return v;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		requestRating();
	}

	/**
	 * Called with the first page; shows the empty text when it holds no entries.
	 */
	private void setupAdapters(Response<Rating> response){
		progressBar.setVisibility(View.GONE);
		if(response.objects.isEmpty()){
			emptyTextView.setVisibility(View.VISIBLE);
		}
		fetchResponse(response);
	}
	
	private void requestRating(){
		progressBar.setVisibility(View.VISIBLE);
		emptyTextView.setVisibility(View.GONE);
		
		request = new RatingRequest(app);
		request.setOnResponseListener(this);
		app.getRequestManager().execute(request);
	}
	
	@Override
	public void onResponse(Response<Rating> response) {
		// A null response is ignored, so the progress bar stays visible.
		if(response != null){
			totalMayLoadItemsCount = response.meta.totalCount;
			dataPortion = response.objects.size();
			setupAdapters(response);
		}
	}
	
	@Override
	public void onException(Exception exception) {
		progressBar.setVisibility(View.GONE);
		emptyTextView.setVisibility(View.VISIBLE);
		Utils.makeToast(app, getString(R.string.unexpected_error));
	}
	
	private void requestMoreData(int offset) {
		request = new RatingRequest(app, offset);
		request.setOnResponseListener(new HttpRequest.OnResponseListener<Response<Rating>>() {
			@Override
			public void onResponse(Response<Rating> response) {
				progressBar.setVisibility(View.GONE);
				if(response != null) {
					fetchMoreData(response);
				}
			}
			
			@Override
			public void onException(Exception exception) {
				// The list stays as it is, and a later scroll asks for the page again.
				progressBar.setVisibility(View.GONE);
				mayLoad = true;
				Utils.makeToast(app, getString(R.string.unexpected_error));
			}
		});
		app.getRequestManager().execute(request);
	}
	
	/**
	 * Rebuilds the list from the first page. Example: entries dated 5th, 5th, 4th give
	 * header(5th), e1, e2, header(4th), e3. On an empty page offset and mayLoad stay unchanged, so
	 * paging never starts.
	 */
	private void fetchResponse(Response<Rating> response){
		if(!response.objects.isEmpty()){
			listItems.clear();
			listItems.add(new Header(dateFormat.format(response.objects.get(0).chargeDate)));
			listItems.add(response.objects.get(0));
			for (int i = 1; i < response.objects.size(); i++) {
				// A header goes in only when the previous entry's date is after this one's, which
				// relies on the server returning entries newest first.
				if(TimeUtils.isFirstDateAfter(response.objects.get(i - 1).chargeDate, response.objects.get(i).chargeDate)){
					listItems.add(new Header(dateFormat.format(response.objects.get(i).chargeDate)));
				}
				listItems.add(response.objects.get(i));
			}
			// Example: a first page of 20 moves offset from 0 to 20, so the next request starts at
			// 20.
			offset += dataPortion;
			mayLoad = true;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends a further page. It compares against the last list element cast to Rating, so the
	 * list must end with an entry, never a header. An empty page, past the end, ends the paging.
	 */
	private void fetchMoreData(Response<Rating> response) {
		if (response.objects.isEmpty()) {
			return;
		}
		if(TimeUtils.isFirstDateAfter(((Rating) listItems.get(listItems.size() - 1)).chargeDate, response.objects.get(0).chargeDate)){
			listItems.add(new Header(dateFormat.format(response.objects.get(0).chargeDate)));
		}
		listItems.add(response.objects.get(0));
		for (int i = 1; i < response.objects.size(); i++) {
			if(TimeUtils.isFirstDateAfter(response.objects.get(i - 1).chargeDate, response.objects.get(i).chargeDate)){
				listItems.add(new Header(dateFormat.format(response.objects.get(i).chargeDate)));
			}
			listItems.add(response.objects.get(i));
		}
		// Offset grows by the first page's size, not by this page's size.
		offset += dataPortion;
		mayLoad = true;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(request != null){
			// Detaching the listener keeps a late response from touching views after destruction.
			request.setOnResponseListener(null);
		}
	}
}
