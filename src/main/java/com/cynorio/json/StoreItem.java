/*
 * Holds one store item as Gson reads it from JSON, with its price and, for archive entries, the
 * time of purchase. It implements ListItem to be shown in lists and Parcelable to be passed
 * between components.
 */
package com.cynorio.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.cynorio.ui.listItemTemplate.ListItem;

import java.util.Date;

/**
 * An item of the driver store; in the archive it also carries the purchase time.
 */
public class StoreItem implements ListItem, Parcelable {

    @SerializedName("item_id")
    public int itemId;

    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("price")
    public double price;

    @SerializedName("operation_datetime")
    public Date operationDatetime;

    public StoreItem() {
    }

    protected StoreItem(Parcel in) {
        itemId = in.readInt();
        name = in.readString();
        description = in.readString();
        price = in.readDouble();
        // The date goes through Java serialization. Because readSerializable returns null when
        // null was written, an item without an operation time comes back with a null date.
        operationDatetime = (Date) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeDouble(price);
        // Written last, after the price, to match the order the Parcel constructor reads. A new
        // field must be added at the same position in both methods.
        dest.writeSerializable(operationDatetime);
    }

    public static final Parcelable.Creator<StoreItem> CREATOR = new Parcelable.Creator<StoreItem>() {
        @Override
        public StoreItem createFromParcel(Parcel source) {
            return new StoreItem(source);
        }

        @Override
        public StoreItem[] newArray(int size) {
            return new StoreItem[size];
        }
    };
}
