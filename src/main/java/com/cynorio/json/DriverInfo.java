/*
 * Models a driver's profile as Gson maps it from JSON: a balance, a rating, contact and car
 * strings, nested Stats counts and Earnings amounts for periods from the session to last month.
 * The outer class and both nested classes are Parcelables. The outer one embeds the nested objects
 * with writeParcelable, so parceling a DriverInfo recurses into Stats and Earnings. In each class
 * the write and read sequences must list the same fields in the same order.
 */
package com.cynorio.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.msgpack.annotation.Optional;

public class DriverInfo implements Parcelable {

    @SerializedName("balance")
    public float balance;

    @SerializedName("rating")
    public int rating;

    @SerializedName("name")
    public String name;

    @SerializedName("phone")
    public String phone;

    @SerializedName("car")
    public String car;

    @SerializedName("stats")
    public Stats stats;

    /**
     * rating_position is parceled between stats and earnings, so a new field must go into both the
     * write and the read sequence at matching spots.
     */
    @SerializedName("rating_position")
    public int ratingPosition;

    @Optional
    @SerializedName("earnings")
    public Earnings earnings;

    @Override
    public int describeContents() {
        return 0;
    }

    protected DriverInfo(Parcel in) {
        this.balance = in.readFloat();
        this.rating = in.readInt();
        this.name = in.readString();
        this.phone = in.readString();
        this.car = in.readString();
        // readParcelable needs a class loader that can find Stats, so it can rebuild the object
        // from the class name that writeParcelable stored; a null stats written earlier comes back
        // as null.
        this.stats = in.readParcelable(Stats.class.getClassLoader());
        this.ratingPosition = in.readInt();
        this.earnings = in.readParcelable(Earnings.class.getClassLoader());
    }

    public DriverInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field; writeParcelable records each nested
        // object's class name before that object's own fields.
        dest.writeFloat(this.balance);
        dest.writeInt(this.rating);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.car);
        dest.writeParcelable(this.stats, flags);
        dest.writeInt(this.ratingPosition);
        dest.writeParcelable(this.earnings, flags);
    }

    /**
     * Android finds this static CREATOR by name to rebuild a DriverInfo from a Parcel and to
     * allocate typed arrays of it.
     */
    public static final Parcelable.Creator<DriverInfo> CREATOR = new Parcelable.Creator<DriverInfo>() {
        @Override
        public DriverInfo createFromParcel(Parcel source) {
            return new DriverInfo(source);
        }

        @Override
        public DriverInfo[] newArray(int size) {
            return new DriverInfo[size];
        }
    };

    /**
     * Money totals per period, kept as floats; its parcel layout is five floats in declaration
     * order.
     */
    public static class Earnings implements Parcelable {
        @SerializedName("session")
        public float session;

        @SerializedName("week")
        public float week;

        @SerializedName("last_30_days")
        public float last30Days;

        @SerializedName("month")
        public float month;

        @SerializedName("last_month")
        public float lastMonth;

        public Earnings() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.session);
            dest.writeFloat(this.week);
            dest.writeFloat(this.last30Days);
            dest.writeFloat(this.month);
            dest.writeFloat(this.lastMonth);
        }

        /**
         * Reads the five floats back in the order writeToParcel wrote them, from session through
         * lastMonth.
         */
        protected Earnings(Parcel in) {
            this.session = in.readFloat();
            this.week = in.readFloat();
            this.last30Days = in.readFloat();
            this.month = in.readFloat();
            this.lastMonth = in.readFloat();
        }

        public static final Parcelable.Creator<Earnings> CREATOR = new Parcelable.Creator<Earnings>() {
            @Override
            public Earnings createFromParcel(Parcel source) {
                return new Earnings(source);
            }

            @Override
            public Earnings[] newArray(int size) {
                return new Earnings[size];
            }
        };
    }

    /**
     * Integer counts for the same periods as Earnings; its parcel layout is five ints in
     * declaration order, which the Parcel constructor below matches.
     */
    public static class Stats implements Parcelable {
        @SerializedName("session")
        public int session;

        @SerializedName("week")
        public int week;

        @SerializedName("last_30_days")
        public int last30Days;

        @SerializedName("month")
        public int month;

        @SerializedName("last_month")
        public int lastMonth;

        public Stats() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.session);
            dest.writeInt(this.week);
            dest.writeInt(this.last30Days);
            dest.writeInt(this.month);
            dest.writeInt(this.lastMonth);
        }

        protected Stats(Parcel in) {
            this.session = in.readInt();
            this.week = in.readInt();
            this.last30Days = in.readInt();
            this.month = in.readInt();
            this.lastMonth = in.readInt();
        }

        public static final Parcelable.Creator<Stats> CREATOR = new Parcelable.Creator<Stats>() {
            @Override
            public Stats createFromParcel(Parcel source) {
                return new Stats(source);
            }

            @Override
            public Stats[] newArray(int size) {
                return new Stats[size];
            }
        };
    }
}
