/*
 * ActiveAndroid model for an order as the server sent it. Status, kind and source are stored as
 * enum columns, and the pickup's address and coordinates live in the order row. The destinations
 * are Address rows that share its orderId. The static queries split broadcast orders from the
 * driver's reserved and current ones. getAddress() turns the pickup into an Address, and
 * getExtras() joins the extra names for display.
 */
package com.cynorio.db;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.cynorio.ui.listItemTemplate.Connectable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An order as the server sent it; its destinations are Address rows with its orderId.
 */
@Table(name = "Orders")
public class Order extends Model implements Connectable {

    public enum Status {
        NEW, PERFORMING, ARRIVED, ON_ROUTE
    }

    public enum Kind {
        BROADCAST, RESERVED, CURRENT
    }

    public enum Source {
        DISPATCHER, RBT, UPUP, EXCHANGE
    }

    @Column(name = "OrderId")
    public int orderId;

    /**
     * ActiveAndroid stores enums by constant name and reads them back with valueOf, so renaming a
     * constant leaves older rows unreadable.
     */
    @Column(name = "Status")
    public Status status;

    @Column(name = "Kind")
    public Kind kind;

    @Column(name = "Source")
    public Source source;

    @Column(name = "Acceptable")
    public boolean acceptable;

    @Column(name = "Lat")
    public double lat;

    @Column(name = "Lng")
    public double lng;

    /**
     * Dates go through ActiveAndroid's date serializer as milliseconds, which is what lets
     * getReservedAndCurrentOrdersQuery sort numerically on Date.
     */
    @Column(name = "Date")
    public Date date;

    @Column(name = "OnRouteDate")
    public Date onRouteDate;

    @Column(name = "ArrivedDate")
    public Date arrivedDate;

    @Column(name = "WaitTime")
    public double waitTime;

    @Column(name = "ReminderTime")
    public int reminderTime;

    @Column(name = "TariffId")
    public int tariffId;

    @Column(name = "MarkupAmount")
    public double markupAmount;

    @Column(name = "MarkupPercent")
    public double markupPercent;

    @Column(name = "DiscountSum")
    public double discountSum;

    @Column(name = "DiscountPercent")
    public double discountPercent;

    @Column(name = "Address")
    public String address;

    @Column(name = "Price")
    public double price;

    @Column(name = "DestinationAddress")
    public String destinationAddress;

    @Column(name = "Distance")
    public double distance;

    @Column(name = "Commission")
    public String commission;

    @Column(name = "Note")
    public String note;

    @Column(name = "SellerName")
    public String sellerName;

    @Column(name = "CarExtras")
    public List<CarExtra> carExtras = new ArrayList<>();

    @Column(name = "DriverExtras")
    public List<DriverExtra> driverExtras = new ArrayList<>();

    @Column(name = "PaymentTypes")
    public List<PaymentType> paymentTypes = new ArrayList<>();

    @Column(name = "Type")
    public OrderType type;

    @Column(name = "CarType")
    public CarType carType;

    @Column(name = "Parking")
    public OrderParking parking;

    @Column(name = "DestinationParking")
    public OrderParking destinationParking;

    public static From getBroadcastOrdersQuery() {
        return new Select().from(Order.class).where("Kind = ?", Kind.BROADCAST);
    }

    /** The driver's own orders, newest first. */
    public static From getReservedAndCurrentOrdersQuery() {
        // Kind != BROADCAST matches both other values, RESERVED and CURRENT.
        return new Select().from(Order.class).where("Kind != ?", Kind.BROADCAST).orderBy("Date DESC");
    }

    public List<Address> destinations() {
        // The match is on the server orderId, not the row Id, so destination rows must carry this
        // order's orderId; ordering by row Id keeps them in insertion order.
        return new Select().from(Address.class).where("OrderId = ?", orderId).orderBy("Id").execute();
    }

    public Address getAddress() {
        // The result is never saved here, so its row Id stays null; it stands for the pickup
        // without adding a row to Addresses.
        Address result = new Address();
        result.orderId = orderId;
        result.address = address;
        result.lat = lat;
        result.lng = lng;
        return result;
    }

    /** Minutes before the order time from which it may be started. */
    public int getReminderTime() {
        return reminderTime;
    }

    public CharSequence getExtras() {
        // Car extra names come first, then driver extras; for example, car extra "Child seat" and
        // driver extra "English" give "Child seat, English", and no extras give an empty string.
        List<String> names = new ArrayList<>();
        for (CarExtra extra : carExtras) {
            names.add(extra.name);
        }
        for (DriverExtra extra : driverExtras) {
            names.add(extra.name);
        }
        return TextUtils.join(", ", names);
    }
}
