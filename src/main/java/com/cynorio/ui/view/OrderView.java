/*
 * A LinearLayout that inflates view_order into itself and fills it from an Order. setOrder writes
 * the address, time, date and distance, then calls one setter per section, and each setter shows
 * or hides its row or sets its text. The currency is read once in init from the app preferences
 * and is used for the markup, discount and price text. In the layout editor, app and currency stay
 * null, and setOrder dereferences app, so it is meant to run only in the real app.
 */
package com.cynorio.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.CarExtra;
import com.cynorio.db.DriverExtra;
import com.cynorio.db.Order;
import com.cynorio.db.PaymentType;
import com.cynorio.order.OrderHelper;
import com.cynorio.utils.DistanceUtils;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;

import java.util.List;

public class OrderView extends LinearLayout {

    private App app;
    private TextView addressTextView;
    private TextView timeTextView;
    private TextView dateTextView;
    private TextView commissionTextView;
    private TextView discountTextView;
    private TextView carTypeTextView;
    private TextView orderTypeTextView;
    private TextView markupTextView;
    private TextView extrasTextView;
    private TextView distanceTextView;
    private TextView destinationAddressTextView;
    private TextView destinationParkingTextView;
    private TextView priceTextView;
    private TextView noteTextView;
    private TextView sellerTextView;
    private TextView paymentTypesTextView;
    private TextView parkingTextView;
    private LinearLayout commissionLayout;
    private LinearLayout markupLayout;
    private LinearLayout discountLayout;
    private LinearLayout noteLayout;
    private LinearLayout extrasLayout;
    private LinearLayout destinationLayout;
    private LinearLayout priceLayout;
    private LinearLayout sellerLayout;
    private LinearLayout paymentTypesLayout;

    /**
     * Read once when the view is created. A later currency change in preferences is not picked up
     * by this view.
     */
    private String currency;

    public OrderView(Context context) {
        super(context);
        init();
    }
    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_order, this);
        // In the layout editor, the App cast and the preferences lookup are skipped, which leaves
        // app and currency null.
        if (!isInEditMode()) {
            app = (App) getContext().getApplicationContext();
            currency = app.getPreferences().getCurrency();
        }
        addressTextView = findViewById(R.id.order_textView_address);
        timeTextView = findViewById(R.id.order_textView_time);
        dateTextView = findViewById(R.id.order_textView_date);
        parkingTextView = findViewById(R.id.order_textView_parking);
        commissionTextView = findViewById(R.id.order_textView_commission);
        markupTextView = findViewById(R.id.order_textView_markup);
        discountTextView = findViewById(R.id.order_textView_discount);
        carTypeTextView = findViewById(R.id.order_textView_carType);
        orderTypeTextView = findViewById(R.id.order_textView_orderType);
        priceLayout = findViewById(R.id.order_layout_price);
        commissionLayout = findViewById(R.id.order_layout_commission);
        markupLayout = findViewById(R.id.order_layout_markup);
        discountLayout = findViewById(R.id.order_layout_discount);
        extrasLayout = findViewById(R.id.order_linearLayout_extras);
        destinationLayout = findViewById(R.id.order_layout_destination);
        extrasTextView = findViewById(R.id.order_textView_extras);
        destinationAddressTextView = findViewById(R.id.order_textView_destination_address);
        destinationParkingTextView = findViewById(R.id.order_textView_destination_parking);
        priceTextView = findViewById(R.id.order_textView_price);
        noteLayout = findViewById(R.id.order_linearLayout_note);
        noteTextView = findViewById(R.id.order_textView_note);
        sellerLayout = findViewById(R.id.order_linearLayout_seller);
        sellerTextView = findViewById(R.id.order_textView_seller);
        distanceTextView = findViewById(R.id.order_textView_distance);
        paymentTypesTextView = findViewById(R.id.order_textView_payment_types);
        paymentTypesLayout = findViewById(R.id.order_linearLayout_payment_types);
    }

    public void setOrder(Order order) {
        // A null order changes nothing, so the view keeps showing whatever was set before.
        if (order == null) return;
        addressTextView.setText(order.address);
        timeTextView.setText(TimeUtils.getTimeFormat().format(order.date));
        dateTextView.setText(TimeUtils.getDateFormat().format(order.date));
        // The distance is shown when the order has a destination, or when it has none and the
        // show_distance_without_destination flag is true. When there is no destination and the
        // flag is false, the text view is not touched and keeps its earlier text. A distance of
        // zero or less gives empty text.
        if (app.getResources().getBoolean(R.bool.show_distance_without_destination) &&
                TextUtils.isEmpty(order.destinationAddress)) {
            distanceTextView.setText(order.distance > 0 ? Format.formatDouble(
                    DistanceUtils.mToKm(order.distance), getContext().getString(R.string.distance_unit)) : "");
        } else if (!TextUtils.isEmpty(order.destinationAddress)) {
            distanceTextView.setText(order.distance > 0 ? Format.formatDouble(
                    DistanceUtils.mToKm(order.distance), getContext().getString(R.string.distance_unit)) : "");
        }
        setCarType(order);
        setType(order);
        setParking(order);
        setCommission(order);
        setMarkup(order);
        setDiscount(order);
        setNote(order);
        setDestination(order);
        setPrice(order);
        setExtras(order);
        setSeller(order);
        setPaymentTypes(order);
    }

    public void setCarType(Order order) {
        if (order.carType != null) {
            carTypeTextView.setText(order.carType.name);
            // Colour must be hex with an optional leading #, or parseInt throws. Text is black on
            // a bright colour and white on a dark one (ViewHelper.textColorOn): #700000 gets white
            // text, while #65FFFF gets black text.
            int value = Integer.parseInt(order.carType.color.replace("#", ""), 16);
            int textColor = ViewHelper.textColorOn(value);
            carTypeTextView.setBackgroundColor(Color.parseColor(order.carType.color));
            carTypeTextView.setTextColor(textColor);
        } else {
            // A missing car type clears the text and the background but leaves the previous text
            // colour in place.
            carTypeTextView.setText("");
            carTypeTextView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void setType(Order order) {
        if (order.type != null) {
            orderTypeTextView.setText(order.type.name);
            // Parses the colour the same way as setCarType, so the same hex rule applies to
            // order.type.color.
            int value = Integer.parseInt(order.type.color.replace("#", ""), 16);
            int textColor = ViewHelper.textColorOn(value);
            orderTypeTextView.setBackgroundColor(Color.parseColor(order.type.color));
            orderTypeTextView.setTextColor(textColor);
        } else {
            orderTypeTextView.setText("");
            orderTypeTextView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    public void setParking(Order order) {
        // Hidden when the order has none, so a reused view shows no earlier order's parking.
        if (order.parking != null) {
            parkingTextView.setVisibility(VISIBLE);
            parkingTextView.setText(order.parking.name);
        } else {
            parkingTextView.setVisibility(GONE);
        }
    }

    public void setCommission(Order order) {
        if (!TextUtils.isEmpty(order.commission)) {
            commissionLayout.setVisibility(VISIBLE);
            commissionTextView.setText(order.commission);
        } else {
            commissionLayout.setVisibility(GONE);
        }
    }

    private void setMarkup(Order order) {
        // OrderHelper builds the text from the order and the currency. Empty or null text hides
        // the whole markup row.
        String markup = OrderHelper.getMarkupText(app, order, currency);
        if (!TextUtils.isEmpty(markup)) {
            markupLayout.setVisibility(VISIBLE);
            markupTextView.setText(markup);
        } else {
            markupLayout.setVisibility(GONE);
        }
    }

    /**
     * Shown only when the text is non-empty and the order_discount_visible_in_broadcast flag is
     * true. Text "X" is displayed as "-X".
     */
    private void setDiscount(Order order) {
        String discount = OrderHelper.getDiscountText(app, order, currency);
        if (!TextUtils.isEmpty(discount)
                && app.getResources().getBoolean(R.bool.order_discount_visible_in_broadcast)) {
            discountLayout.setVisibility(VISIBLE);
            discountTextView.setText(String.format("-%s", discount));
        } else {
            discountLayout.setVisibility(GONE);
        }
    }

    public void setNote(Order order) {
        if (!TextUtils.isEmpty(order.note)) {
            noteLayout.setVisibility(VISIBLE);
            noteTextView.setText(order.note);
        } else {
            noteLayout.setVisibility(GONE);
        }
    }

    /**
     * Without a destination, the row is hidden, but its text is still set to the default_address
     * string. A null destinationParking clears the parking text.
     */
    public void setDestination(Order order) {
        destinationLayout.setVisibility(!TextUtils.isEmpty(order.destinationAddress) ? VISIBLE : GONE);
        destinationAddressTextView.setText(!TextUtils.isEmpty(order.destinationAddress) ? order.destinationAddress : getContext().getString(R.string.default_address));
        destinationParkingTextView.setText(order.destinationParking != null ? order.destinationParking.name : "");
    }

    /**
     * A price of zero or less hides the row, but the formatted text is still written.
     */
    public void setPrice(Order order) {
        priceLayout.setVisibility(order.price > 0 ? VISIBLE : GONE);
        priceTextView.setText(Format.formatDouble(order.price, currency));
    }

    /**
     * order.carExtras and order.driverExtras must be non-null, or isEmpty throws. The text is
     * updated only when an extra exists, so a hidden row keeps its earlier text.
     */
    public void setExtras(Order order) {
        List<CarExtra> carExtras = order.carExtras;
        List<DriverExtra> driverExtras = order.driverExtras;
        extrasLayout.setVisibility((carExtras.isEmpty() && driverExtras.isEmpty()) ? GONE : VISIBLE);
        if (!carExtras.isEmpty() || !driverExtras.isEmpty()) {
            extrasTextView.setText(order.getExtras());
        }
    }

    private void setSeller(Order order) {
        if (!TextUtils.isEmpty(order.sellerName)) {
            sellerLayout.setVisibility(VISIBLE);
            sellerTextView.setText(order.sellerName);
        } else {
            sellerLayout.setVisibility(GONE);
        }
    }

    /**
     * order.paymentTypes must be non-null, or isEmpty throws. An empty list hides the row and
     * leaves its old text unchanged.
     */
    private void setPaymentTypes(Order order) {
        List<PaymentType> paymentTypes = order.paymentTypes;
        paymentTypesLayout.setVisibility((paymentTypes.isEmpty()) ? GONE : VISIBLE);
        if (!paymentTypes.isEmpty()) {
            // Items are joined with the separator ", " and each is shown by its toString.
            String types = TextUtils.join(", ", paymentTypes);
            paymentTypesTextView.setText(types);
        }
    }

}
