/*
 * Lists driver ratings from the server and marks the logged-in driver's place with a header at the
 * top. listItems is the same list the adapter was built with, so fetchResponse fills it in place
 * and calls notifyDataSetChanged. requestRatings shows the progress bar and hides the empty label;
 * the response or error hides the bar again. The empty label appears when the server returns no
 * ratings or the request fails.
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
import com.cynorio.http.request.DriversRatingsRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.json.DriverRating;
import com.cynorio.json.Response;
import com.cynorio.ui.adapter.DriverRatingAdapter;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DriversRatingsFragment extends BaseFragment implements HttpRequest.OnResponseListener<Response<DriverRating>> {
    private ProgressBar progressBar;
    private DriversRatingsRequest request;
    /**
     * Shared with the adapter; it must be changed in place, never replaced, or the adapter would
     * keep showing the old list.
     */
    private final List<ListItem> listItems = new ArrayList<>();
    private DriverRatingAdapter adapter;
    private TextView emptyTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list, container, false);

        progressBar = view.findViewById(android.R.id.progress);
        emptyTextView = view.findViewById(android.R.id.empty);
        emptyTextView.setText(R.string.no_data_to_display);

        RecyclerView recyclerView = view.findViewById(R.id.fragment_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(app.getApplicationContext()));
        adapter = new DriverRatingAdapter(app, listItems);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Ratings are fetched anew each time the activity is created; nothing is kept in the
        // instance state.
        requestRatings();
    }

    private void setupAdapters(Response<DriverRating> response) {
        progressBar.setVisibility(View.GONE);
        // The empty label turns on here and on a failed request. requestRatings is what hides it
        // again.
        if (response.objects.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
        }
        fetchResponse(response);
    }

    private void requestRatings() {
        progressBar.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
        request = new DriversRatingsRequest(app);
        request.setOnResponseListener(this);
        app.getRequestManager().execute(request);
    }

    @Override
    public void onResponse(Response<DriverRating> response) {
        // On a null response nothing changes, the progress bar included.
        if (response != null) {
            setupAdapters(response);
        }
    }

    @Override
    public void onException(Exception e) {
        progressBar.setVisibility(View.GONE);
        emptyTextView.setVisibility(View.VISIBLE);
        Utils.makeToast(app, getString(R.string.unexpected_error));
    }

    private void fetchResponse(Response<DriverRating> response) {
        // An empty response leaves the earlier items in place; only a non-empty one clears and
        // rebuilds the list.
        if (!response.objects.isEmpty()) {
            listItems.clear();
            for (int i = 0; i < response.objects.size(); i++) {
                // The entry whose call sign equals the login is the driver's own. i + 1 turns the
                // zero-based index into a place, so a match at index 2 puts a header for place 3
                // at index 0, above every rating.
                if (response.objects.get(i).callSign.equals(app.getPreferences().getLogin())) {
                    listItems.add(0, new Header(String.format(app.getString(R.string.your_rating_position), i + 1)));
                }
                // Every rating is added in server order after any header, so each rating's
                // position is shifted by one when a header was inserted.
                listItems.add(response.objects.get(i));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.setOnResponseListener(null);
        }
    }
}
