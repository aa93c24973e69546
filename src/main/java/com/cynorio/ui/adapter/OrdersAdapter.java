/*
 * Binds a tab's list of Connectable items, each either a Header or an Order, to RecyclerView rows.
 * Header rows show their text and, on the first header only, a sort control that opens
 * SortOrdersDialog for this tab. Order rows show address, destination, price, time, distance,
 * parking, coloured car-type and order-type badges, markup and discount, and are dimmed when a
 * broadcast order cannot be accepted. Each optional field is written in both branches so a
 * recycled holder keeps nothing of the order it showed before. setData and resetData change the
 * list given to the constructor and redraw every row, and tapping an order sends it to the
 * OnOrderClickListener.
 */
package com.cynorio.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.CarType;
import com.cynorio.db.Order;
import com.cynorio.order.OrderHelper;
import com.cynorio.ui.activity.MainActivity;
import com.cynorio.ui.fragment.dialog.SortOrdersDialog;
import com.cynorio.ui.listItemTemplate.Connectable;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.view.ViewHelper;
import com.cynorio.utils.DistanceUtils;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.List;

/**
 * Order list for one tab, with Header rows. The sort control shows only on the first header, and
 * only for tabs with id above 0 other than the reserved orders' tab.
 */
public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each bind formats only the time of order.date with this format.
     */
    private final DateFormat mTimeFormat = TimeUtils.getTimeFormat();

    private final static int TYPE_HEADER_ITEM = 0;
    private final static int TYPE_CONTENT_ITEM = 1;

    /**
     * Read once in the constructor; price and discount texts use this currency.
     */
    private final String currency;
    private final int tabId;
    /**
     * Every item that is not a Header is cast to Order in bind and in the click handler.
     */
    private List<Connectable> dataList;

    private OnOrderClickListener clickListener;
    private final App app;
    private final FragmentManager fragmentManager;

    public OrdersAdapter(Context context, List<Connectable> connectables, int tabId, FragmentManager fragmentManager) {
        // The application context gives access to preferences and resources and is passed to
        // OrderHelper.
        this.app = (App) context.getApplicationContext();
        this.tabId = tabId;
        this.currency = app.getPreferences().getCurrency();
        this.dataList = connectables;
        this.fragmentManager = fragmentManager;
    }

    public interface OnOrderClickListener {

        void onOrderClick(Order order);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER_ITEM) {
            View view = layoutInflater.inflate(R.layout.list_header_orders, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.list_item_order, parent, false);
            holder = new OrderViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            Header topHeader = (Header) dataList.get(position);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            String text = "";
            // A null header item, or one with null text, shows an empty string instead.
            if (topHeader != null && topHeader.getHeader() != null)
                text = topHeader.getHeader();

            headerViewHolder.dateTextView.setText(text);
            // Example: with tabId 0, or with the reserved orders tab, the control stays GONE even
            // on the first header; with tabId 3 it shows at position 0 only.
            headerViewHolder.sortTextView.setVisibility((position == 0 && tabId > 0 && tabId != MainActivity.RESERVED_ORDERS_TAB_INDEX) ? View.VISIBLE : View.GONE);
        } else if (holder instanceof OrderViewHolder) {
            Order order = (Order) dataList.get(position);
            OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
            orderViewHolder.addressTextView.setText(order.address);

            orderViewHolder.priceTextView.setText(Format.formatDouble(order.price, currency));
            // A price of 0 or less hides the price view, although its text is still set.
            orderViewHolder.priceTextView.setVisibility(order.price > 0.0 ? View.VISIBLE : View.GONE);

            if (order.date != null) {
                orderViewHolder.timeTextView.setText(mTimeFormat.format(order.date));
            } else {
                orderViewHolder.timeTextView.setText("");
            }

            if (TextUtils.isEmpty(order.destinationAddress)) {
                orderViewHolder.destinationTextView.setText("");
                orderViewHolder.destinationTextView.setVisibility(View.GONE);
            } else {
                // Only the last line of a multi-line destination is shown, so "City\nStreet 5"
                // shows "Street 5".
                String[] split = order.destinationAddress.split("\n");
                orderViewHolder.destinationTextView.setText(split[split.length-1]);
                orderViewHolder.destinationTextView.setVisibility(View.VISIBLE);
            }
            // As in OrderView: a distance above 0 shows when a destination exists, and without one
            // only when this flag is set. Otherwise the view is cleared, so a recycled row shows no
            // other order's distance, and INVISIBLE, so the row layout keeps its space.
            if (order.distance > 0 && (!TextUtils.isEmpty(order.destinationAddress)
                    || app.getResources().getBoolean(R.bool.show_distance_without_destination))) {
                orderViewHolder.distanceTextView.setVisibility(View.VISIBLE);
                orderViewHolder.distanceTextView.setText(Format.formatDouble(DistanceUtils.mToKm(order.distance)));
            } else {
                orderViewHolder.distanceTextView.setText("");
                orderViewHolder.distanceTextView.setVisibility(View.INVISIBLE);
            }
            // Visibility and text are both reset in the null case so a recycled row loses its old
            // parking name.
            if (order.parking != null) {
                orderViewHolder.parkingTextView.setVisibility(View.VISIBLE);
                orderViewHolder.parkingTextView.setText(order.parking.name);
            } else {
                orderViewHolder.parkingTextView.setVisibility(View.GONE);
                orderViewHolder.parkingTextView.setText("");
            }

            // A null carType clears the recycled row's label and colours; the same holds for
            // order.type below.
            if (order.carType != null) {
                orderViewHolder.carTypeTextView.setText(order.carType.name);
                // The colour must be "#RRGGBB" hex. Text is black on a bright colour and white on a
                // dark one (ViewHelper.textColorOn), so "#800000" gives white text.
                int carTypeColor = Integer.parseInt(order.carType.color.replace("#", ""), 16);
                int textColor = ViewHelper.textColorOn(carTypeColor);
                orderViewHolder.carTypeTextView.setBackgroundColor(Color.parseColor(order.carType.color));
                orderViewHolder.carTypeTextView.setTextColor(textColor);
            } else {
                orderViewHolder.carTypeTextView.setText("");
                orderViewHolder.carTypeTextView.setBackgroundColor(Color.TRANSPARENT);
            }

            if (order.type != null) {
                orderViewHolder.orderTypeTextView.setText(order.type.name);
                // The colour follows the same "#RRGGBB" rule as the car type, and textColorOn
                // picks black or white text against it.
                int orderTypeColor = Integer.parseInt(order.type.color.replace("#", ""), 16);
                int textColor = ViewHelper.textColorOn(orderTypeColor);
                orderViewHolder.orderTypeTextView.setBackgroundColor(Color.parseColor(order.type.color));
                orderViewHolder.orderTypeTextView.setTextColor(textColor);
            } else {
                orderViewHolder.orderTypeTextView.setText("");
                orderViewHolder.orderTypeTextView.setBackgroundColor(Color.TRANSPARENT);
            }

            // When the text is empty the view is only hidden, as INVISIBLE, so the row keeps the
            // same space.
            String markupText = OrderHelper.getMarkupTextWithoutCurrency(app, order);
            if (!TextUtils.isEmpty(markupText)) {
                orderViewHolder.markupTextView.setText(markupText);
                orderViewHolder.markupTextView.setVisibility(View.VISIBLE);
            } else {
                orderViewHolder.markupTextView.setVisibility(View.INVISIBLE);
            }

            String discountText = OrderHelper.getDiscountText(app, order, currency);
            // The discount needs both a non-empty text and the resource flag, and is shown with a
            // leading minus, so "50" becomes "-50".
            if (!TextUtils.isEmpty(discountText) && app.getResources().getBoolean(R.bool.order_discount_visible_in_broadcast)) {
                orderViewHolder.discountTextView.setText(String.format("-%s", discountText));
                orderViewHolder.discountTextView.setVisibility(View.VISIBLE);
            } else {
                orderViewHolder.discountTextView.setVisibility(View.INVISIBLE);
            }

            // Когда пробоадкастные заказы не доступны и пользователь хочет их посмотреть.
            if (order.kind == Order.Kind.BROADCAST && !order.acceptable) {
                // Half alpha dims the whole row; the other branch puts back full alpha on a row
                // recycled from a dimmed order.
                ViewHelper.setAlpha(orderViewHolder.itemView, 0.5f);
            } else {
                ViewHelper.setAlpha(orderViewHolder.itemView, 1.0f);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * The only place the row type is decided; header and order rows depend on this class test.
     */
    private boolean isPositionHeader(int position) {
        return dataList.get(position) instanceof Header;
    }

    @Override
    public int getItemViewType(int position) {
        return  isPositionHeader(position) ? TYPE_HEADER_ITEM : TYPE_CONTENT_ITEM;
    }

    /**
     * Changes the list passed to the constructor in place, then rebinds all rows.
     */
    public void setData(List<Connectable> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Empties the same list, leaving no rows and no headers.
     */
    public void resetData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * It is not static, so it can read clickListener and dataList when a row is tapped.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {

        TextView addressTextView;
        TextView destinationTextView;
        TextView priceTextView;
        TextView distanceTextView;
        TextView timeTextView;
        TextView parkingTextView;
        TextView carTypeTextView;
        TextView orderTypeTextView;
        TextView markupTextView;
        TextView discountTextView;

        public OrderViewHolder(View itemView) {
            super(itemView);

            addressTextView = itemView.findViewById(R.id.order_textView_address);
            destinationTextView = itemView.findViewById(R.id.order_textView_destination);
            priceTextView = itemView.findViewById(R.id.order_textView_company);
            distanceTextView = itemView.findViewById(R.id.order_textView_distance);
            timeTextView = itemView.findViewById(R.id.order_textView_time);
            parkingTextView = itemView.findViewById(R.id.order_textView_parking);
            carTypeTextView = itemView.findViewById(R.id.order_textView_carType);
            orderTypeTextView = itemView.findViewById(R.id.order_textView_orderType);
            markupTextView = itemView.findViewById(R.id.order_textView_markup);
            discountTextView = itemView.findViewById(R.id.order_textView_discount);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No position while the list is being reset or rebound: the tap is dropped.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        clickListener.onOrderClick((Order) dataList.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * It is not static, so the sort click can reach fragmentManager and tabId.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView dateTextView;
        TextView sortTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            dateTextView = itemView.findViewById(R.id.orders_header_textView_date);
            sortTextView = itemView.findViewById(R.id.orders_header_textView_sort);
            // The listener is attached once per holder; whether the control shows is decided at
            // bind time.
            sortTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SortOrdersDialog.show(fragmentManager, tabId);
                }
            });
        }
    }

    /**
     * Passing null turns order clicks off; the row handler checks for null before calling.
     */
    public void setOnOrderClickListener(OnOrderClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
