/*
 * Wraps one page of server results: a list of objects and a Meta with the total count. Gson can
 * fill the generic list only when it is given the full parameterized type. Parcelling writes the
 * list with writeList and then the Meta as a nested Parcelable, and the protected constructor
 * reads them back in that same order.
 */
package com.cynorio.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of objects with the total count. Parcelable when its objects are.
 */
public class Response<T> implements Parcelable {

    @SerializedName("objects")
    public List<T> objects;

    @SerializedName("meta")
    public Meta meta;

    public Response() {
    }

    protected Response(Parcel in) {
        objects = new ArrayList<>();
        // Passes Response's own class loader, so that element classes loaded by that same loader
        // can be rebuilt. The list is created first because readList only appends into an existing
        // list.
        in.readList(objects, Response.class.getClassLoader());
        meta = in.readParcelable(Meta.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element by its runtime type. Elements must therefore be types
        // Parcel can write, such as Parcelable, String or boxed numbers, for this object to be
        // parcelled.
        dest.writeList(objects);
        dest.writeParcelable(meta, flags);
    }

    /**
     * The field uses the raw type because a static field cannot carry T. Only the code that reads
     * a Response back knows its element type.
     */
    public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel source) {
            return new Response(source);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    /**
     * Counts all objects on the server side, which can differ from the size of objects on this
     * page.
     */
    public static class Meta implements Parcelable {

        @SerializedName("total_count")
        public int totalCount;

        public Meta() {
        }

        protected Meta(Parcel in) {
            totalCount = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(totalCount);
        }

        public static final Parcelable.Creator<Meta> CREATOR = new Parcelable.Creator<Meta>() {
            @Override
            public Meta createFromParcel(Parcel source) {
                return new Meta(source);
            }

            @Override
            public Meta[] newArray(int size) {
                return new Meta[size];
            }
        };
    }
}
