/*
 * Lists purchasable store items from a single HTTP request and lets the user buy one after
 * confirming. The latest response is kept in a field and saved as a parcelable in the instance
 * state, so onActivityCreated shows a restored, non-empty response instead of requesting again.
 * Otherwise requestItems sends the request with the fragment as listener, and onResponse passes
 * the result to setupAdapters, which stores it and fills the adapter. A click on an item goes to
 * buyItem, which sends the purchase request only from the confirmation dialog's positive button.
 */
package com.cynorio.ui.fragment;

import android.content.DialogInterface;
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
import com.cynorio.http.request.StoreItemBuyRequest;
import com.cynorio.http.request.StoreItemsRequest;
import com.cynorio.json.Response;
import com.cynorio.json.StoreItem;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.adapter.StoreItemsAdapter;
import com.cynorio.ui.fragment.dialog.AlertDialogFragment;
import com.cynorio.utils.Utils;

import java.util.ArrayList;

public class StoreItemsFragment extends BaseFragment implements HttpRequest.OnResponseListener<Response<StoreItem>>{

	private static final String RESPONSE_STATE = "response_state";

	private StoreItemsAdapter adapter;
	
    private ProgressBar progressBar;
    private TextView emptyTextView;
    
    private StoreItemsRequest request;
    
    /**
     * The response on show, and the value onSaveInstanceState writes; null until one arrives or is
     * restored.
     */
    private Response<StoreItem> response;
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null){
			response = savedInstanceState.getParcelable(RESPONSE_STATE);
		}
		
		// A restored response with no objects counts as missing, so a fresh request is sent.
		if(response != null && response.objects.size() > 0){
			setupAdapters(response);
		} else{
			requestItems();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves whatever response is held, including null when none has arrived yet.
		outState.putParcelable(RESPONSE_STATE, response);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is detached in onDestroy, so a response arriving while the fragment is
		// stopped is still shown.
		if(request != null){
			request.setOnResponseListener(null);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_listview, container, false);
		progressBar = view.findViewById (android.R.id.progress);
		emptyTextView = view.findViewById(android.R.id.empty);
		emptyTextView.setText(R.string.no_data_to_display);
		
		RecyclerView recyclerView = view.findViewById(R.id.fragment_listview_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(app.getApplicationContext()));
		// The adapter starts empty; rows come from setData once a non-empty response is set.
		adapter = new StoreItemsAdapter(app, new ArrayList<StoreItem>());
		adapter.setOnStoreItemClickListener(new StoreItemsAdapter.OnStoreItemClickListener() {
			@Override
			public void onStoreItemClick(StoreItem item) {
				buyItem(item);
			}
		});
		recyclerView.setAdapter(adapter);
		return view;
	}

	private void setupAdapters(Response<StoreItem> response){
		// Stored first, so a later save keeps even an empty response; an empty one still leads to
		// a new request on recreation.
		this.response = response;
		progressBar.setVisibility(View.GONE);
		if(response.objects.isEmpty()){
			emptyTextView.setVisibility(View.VISIBLE);
		} else {
			adapter.setData(response.objects);
		}
	}
	
	private void requestItems(){
		progressBar.setVisibility(View.VISIBLE);
		emptyTextView.setVisibility(View.GONE);
		
		request = new StoreItemsRequest(app);
		request.setOnResponseListener(this);
		app.getRequestManager().execute(request);
	}
	
	@Override
	public void onResponse(Response<StoreItem> response) {
		if(response == null) {
			return;
		}
		setupAdapters(response);
	}

	@Override
	public void onException(Exception exception) {
		Utils.makeToast(app, getString(R.string.unexpected_error));
		progressBar.setVisibility(View.GONE);
		emptyTextView.setVisibility(View.VISIBLE);
	}

	// Asks for confirmation before sending the purchase request
	private void buyItem(final StoreItem item){
		if(item != null){
			AlertDialogFragment dialog = AlertDialogFragment.newInstance();
			dialog.setMessage(getString(R.string.store_confirm_dialog));
			dialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// The purchase request has no listener here, and the screen is left right away
					// without waiting for its result.
					app.getRequestManager().execute(new StoreItemBuyRequest(app, item.itemId));
					getActivity().onBackPressed();
				}
			});
			dialog.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			});
			// The context is cast to BaseActivity, so the hosting activity must be one.
			dialog.show((BaseActivity)getContext());
		}
	}
}
