/*
 * Shows photo-control tasks as list rows, each with its remaining time, remaining date, name and
 * description, plus two image buttons. The adapter reads the task list it was given and fills a
 * row for each entry. A tap on the row goes to an optional listener that can be set at any time,
 * and is reported by position. Taps on either button go to the listener given to the constructor,
 * with the position and the tapped view. Each holder keeps that listener only through a weak
 * reference.
 */
package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.json.PhotoControlTask;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoControlTaskAdapter extends RecyclerView.Adapter<PhotoControlTaskAdapter.PhotoControlTaskViewHolder> {

    /**
     * Held as given, not copied; getItemCount and onBindViewHolder read it directly, so the caller
     * must notify the adapter after changing it.
     */
    private List<PhotoControlTask> tasks;
    /**
     * Optional and read at each row tap, so it can be set or replaced after rows exist; while it
     * is null, row taps do nothing.
     */
    private OnTaskClickListener onTaskClickListener;
    /**
     * Fixed at construction and handed to every holder created in onCreateViewHolder.
     */
    private TasksButtonOnClickListener tasksButtonOnClickListener;

    public PhotoControlTaskAdapter(List<PhotoControlTask> tasks, TasksButtonOnClickListener tasksButtonOnClickListener) {
        this.tasks = tasks;
        this.tasksButtonOnClickListener = tasksButtonOnClickListener;
    }

    @Override
    public PhotoControlTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_photo_control_task, parent, false);
        return new PhotoControlTaskViewHolder(view, tasksButtonOnClickListener);
    }

    @Override
    public void onBindViewHolder(PhotoControlTaskViewHolder holder, int position) {
        PhotoControlTask task = tasks.get(position);
        // The remaining time here and the remaining date below are both worked out by the task
        // from the same two fields, its creation date and its completion time.
        holder.timeLeftTextView.setText(task.getTaskTimeToLeft(task.photoControlTaskCreateDate,
                task.photoControlTaskTimeToComplete));
        holder.dateLeftTextView.setText(task.getTaskDateToLeft(task.photoControlTaskCreateDate,
                task.photoControlTaskTimeToComplete));
        holder.taskNameTextView.setText(task.photoControlTaskName);
        holder.taskDescriptionTextView.setText(task.photoControlTaskDescription);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Not static, so the row click listener can read the adapter's current onTaskClickListener.
     */
    public class PhotoControlTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView timeLeftTextView;
        private TextView dateLeftTextView;
        private TextView taskNameTextView;
        private TextView taskDescriptionTextView;
        private WeakReference<TasksButtonOnClickListener> listenerRef;

        public PhotoControlTaskViewHolder(View view, TasksButtonOnClickListener listener) {
            super(view);

            // Only a weak reference is held, so the caller must keep its own strong reference to
            // the listener for button taps to reach it.
            listenerRef = new WeakReference<TasksButtonOnClickListener>(listener);

            timeLeftTextView = view.findViewById(R.id.textView_time_left);
            dateLeftTextView = view.findViewById(R.id.textView_date_left);
            taskNameTextView = view.findViewById(R.id.text_view_task_name);
            taskDescriptionTextView = view.findViewById(R.id.textView_task_description);
            ImageButton viewTaskButton = view.findViewById(R.id.button_view_task);
            ImageButton proceedTaskButton = view.findViewById(R.id.button_proceed_task);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onTaskClickListener != null) {
                        onTaskClickListener.onTaskClick(getAdapterPosition());
                    }
                }
            });
            // Both buttons share this holder's onClick; the receiver tells them apart by the View
            // it is passed.
            viewTaskButton.setOnClickListener(this);
            proceedTaskButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it reflects any moves made since the row was
            // bound.
            listenerRef.get().onButtonClick(getAdapterPosition(), view);
        }
    }

    public void setOnTaskClickListener(OnTaskClickListener onTaskClickListener) {
        this.onTaskClickListener = onTaskClickListener;
    }

    public interface OnTaskClickListener {
        void onTaskClick(int position);
    }

    public interface TasksButtonOnClickListener {
        void onButtonClick(int position, View view);
    }
}
