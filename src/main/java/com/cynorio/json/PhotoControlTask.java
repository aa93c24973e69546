/*
 * Describes a photo-control task as Gson reads it from JSON, and carries it between components as
 * a Parcelable that nests its images through their own CREATOR. The two display helpers share
 * getDeadline, which parses a create-date string and adds whole hours to it. When the date does
 * not parse, both helpers return an empty string. They take the date and the hours as arguments
 * instead of reading this object's fields.
 */
package com.cynorio.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cynorio.json.adapter.DateTypeAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A photo-control task: its sample images must be photographed within timeToComplete hours of the
 * create date (a DateTypeAdapter.FORMAT string).
 */
public class PhotoControlTask implements Parcelable {

    @SerializedName("photo_control_task_id")
    public int photoControlTaskId;

    @SerializedName("photo_control_task_name")
    public String photoControlTaskName;

    @SerializedName("photo_control_task_description")
    public String photoControlTaskDescription;

    @SerializedName("photo_control_task_create_date")
    public String photoControlTaskCreateDate;

    @SerializedName("photo_control_task_time_to_complete")
    public int photoControlTaskTimeToComplete;

    @SerializedName("photo_control_images")
    public PhotoControlImage[] photoControlImages;

    public PhotoControlTask() {
    }

    protected PhotoControlTask(Parcel in) {
        photoControlTaskId = in.readInt();
        photoControlTaskName = in.readString();
        photoControlTaskDescription = in.readString();
        photoControlTaskCreateDate = in.readString();
        photoControlTaskTimeToComplete = in.readInt();
        // Pairs with writeTypedArray in writeToParcel. It rebuilds each image through
        // PhotoControlImage.CREATOR and gives back null when a null array was written.
        photoControlImages = in.createTypedArray(PhotoControlImage.CREATOR);
    }

    /**
     * Hours and minutes left until the deadline, e.g. "5:07"; "0:00" once it has passed.
     */
    public String getTaskTimeToLeft(String createDate, int timeToComplete) {
        Date deadline = getDeadline(createDate, timeToComplete);
        if (deadline == null)
            return "";
        // Clamps a passed deadline to zero, then truncates to whole minutes. For example, 7 620
        // 000 ms left is 127 minutes, which the format below shows as 2:07.
        long minutes = Math.max(0, deadline.getTime() - System.currentTimeMillis()) / 60000;
        // Locale.US keeps the digits ASCII whatever the device language is. Hours are not capped
        // at 24, so 30 hours left shows as 30:00.
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The deadline as "dd.MM.yyyy HH:mm".
     */
    public String getTaskDateToLeft(String createDate, int timeToComplete) {
        Date deadline = getDeadline(createDate, timeToComplete);
        if (deadline == null)
            return "";
        // SimpleDateFormat formats in the device's default time zone, so the same deadline shows
        // different clock times on devices in different zones.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(deadline);
    }

    private Date getDeadline(String createDate, int timeToComplete) {
        try {
            // Uses the same pattern as DateTypeAdapter, so the create date must carry a numeric
            // offset such as +0300. A string in any other shape throws ParseException and leads to
            // null.
            Date created = new SimpleDateFormat(DateTypeAdapter.FORMAT, Locale.US).parse(createDate);
            // The long literal keeps the product in long arithmetic. For example, 24 hours adds 86
            // 400 000 ms, and hour counts above what int could hold in milliseconds cannot
            // overflow.
            return new Date(created.getTime() + timeToComplete * 3600000L);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photoControlTaskId);
        dest.writeString(photoControlTaskName);
        dest.writeString(photoControlTaskDescription);
        dest.writeString(photoControlTaskCreateDate);
        dest.writeInt(photoControlTaskTimeToComplete);
        // Passes flags on to each image's writeToParcel. The field order here must match the
        // Parcel constructor.
        dest.writeTypedArray(photoControlImages, flags);
    }

    public static final Parcelable.Creator<PhotoControlTask> CREATOR = new Parcelable.Creator<PhotoControlTask>() {
        @Override
        public PhotoControlTask createFromParcel(Parcel source) {
            return new PhotoControlTask(source);
        }

        @Override
        public PhotoControlTask[] newArray(int size) {
            return new PhotoControlTask[size];
        }
    };
}
