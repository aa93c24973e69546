/*
 * Fetches the driver's photo-control tasks and shows them in a list, or a message when there are
 * none. A row's buttons either open the task in PhotoControlProceedTaskActivity or show a preview
 * fragment, and tapping the row also opens the preview. Showing a non-empty list clears the stored
 * task counter and the task notification. The request is kept in a field so that onStop can detach
 * its listener.
 */
package com.cynorio.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.PhotoControlTasksListRequest;
import com.cynorio.json.PhotoControlTask;
import com.cynorio.news.NewsEvents;
import com.cynorio.ui.activity.MainActivity;
import com.cynorio.ui.activity.photocontrol.PhotoControlProceedTaskActivity;
import com.cynorio.ui.adapter.PhotoControlTaskAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhotoControlTaskListFragment extends BaseFragment {
    private RecyclerView photoControlTasksRecyclerView;
    private TextView noActiveTasksTextView;
    /**
     * Starts empty and is replaced by the response list; replaceFragment indexes it by adapter
     * position.
     */
    private List<PhotoControlTask> tasks = new ArrayList<>();
    private PhotoControlTasksListRequest photoControlTasksListRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_control_task_list, container, false);
        photoControlTasksRecyclerView = view.findViewById(R.id.recyclerview_photo_control_tasks);
        photoControlTasksRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        noActiveTasksTextView = view.findViewById(R.id.no_active_task_message_text_view);
        // The request is sent again each time the view is created.
        requestPhotoControlTasks();
        return view;
    }

    private void requestPhotoControlTasks() {
        photoControlTasksListRequest = new PhotoControlTasksListRequest(app, app.getPreferences().getPrefDriverUuid());
        photoControlTasksListRequest.setOnResponseListener(new HttpRequest.OnResponseListener<ArrayList<PhotoControlTask>>() {
            @Override
            public void onResponse(ArrayList<PhotoControlTask> list) {

                // The list must be non-null. A non-empty list builds the adapter; an empty one
                // hides the list and shows the message.
                if(!list.isEmpty()) {
                    tasks = list;
                        initViews(tasks);
                } else {
                    photoControlTasksRecyclerView.setVisibility(View.GONE);
                    noActiveTasksTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onException(Exception e) {
                Toast.makeText(app, R.string.request_execution_exeption, Toast.LENGTH_LONG).show();
                // A failed request shows an error and opens MainActivity.
                startActivity(new Intent(getActivity(), MainActivity.class));
            }
        });
        app.getRequestManager().execute(photoControlTasksListRequest);
    }

    private void initViews(List<PhotoControlTask> tasks){
        // Both row buttons share one listener and are told apart by view id.
        PhotoControlTaskAdapter adapter = new PhotoControlTaskAdapter(tasks, new PhotoControlTaskAdapter.TasksButtonOnClickListener() {
            @Override
            public void onButtonClick(int position, View view) {
                switch (view.getId()) {
                    case R.id.button_proceed_task:
                        // The task goes into the intent, under the key given by the task_tag
                        // string, for the proceed activity.
                        PhotoControlTask task = tasks.get(position);
                        Intent intent = new Intent(getActivity(), PhotoControlProceedTaskActivity.class);
                        intent.putExtra(getString(R.string.task_tag), task);
                        startActivity(intent);
                        break;
                    case R.id.button_view_task:
                        replaceFragment(position);
                        break;
                }
            }
        });
        // This replaces the vertical layout manager set in onCreateView with a default one, which
        // is also vertical.
        photoControlTasksRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        photoControlTasksRecyclerView.setAdapter(adapter);
        adapter.setOnTaskClickListener(new PhotoControlTaskAdapter.OnTaskClickListener() {
            @Override
            public void onTaskClick(int position) {
                replaceFragment(position);
            }
        });
        // Showing the list counts as having seen the tasks, so the stored counter and subscribers
        // to the event are set back to zero, and the notification, posted under the first task, goes.
        app.getPreferences().setNotificationsPcTasksCounter(0);
        EventBus.getDefault().post(new NewsEvents.PCTasksEventCounter(0));
        // tasks is non-empty here, because initViews is called only from the non-empty branch.
        app.getPCTasksNotificationManager().cancelNotification(tasks.get(0));
    }

    /**
     * Puts the chosen task under "task" and replaces the whole content area with the preview. The
     * back stack entry lets Back return to the list, and commitAllowingStateLoss lets the commit
     * go through after state is saved.
     */
    public void replaceFragment(int position) {
        PhotoControlTaskPreviewFragment fragment = new PhotoControlTaskPreviewFragment();
        PhotoControlTask task = tasks.get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("task", task);
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(android.R.id.content, fragment, null);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (photoControlTasksListRequest != null) {
            // With the listener detached, a response that arrives after onStop is not handed to
            // this fragment's callback.
            photoControlTasksListRequest.setOnResponseListener(null);
        }
    }
}
