/*
 * show passes only the order's row id. onCreateDialog loads that order and computes the price once
 * with getPrice, and both the shown text and the packet sent on OK use that one value. getPrice
 * chains OrderHelper steps in a fixed order, each later step taking the running price as its base.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.activeandroid.query.Select;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.db.Tariff;
import com.cynorio.order.OrderHelper;
import com.cynorio.socket.packet.OrderDonePacket;
import com.cynorio.utils.Format;

/**
 * The final price of the order (row id); OK reports the order done at that price.
 */
public class OrderPriceDialogFragment extends DialogFragment {
    private static final String TAG = "OrderPriceDialogFragment";
    private static final String ARG_ORDER_ID = "order_id";

    public static void show(Long orderId, FragmentActivity activity) {
        OrderPriceDialogFragment fragment = new OrderPriceDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_ORDER_ID, orderId);
        fragment.setArguments(arguments);
        fragment.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * The order's price plus the wait price, then its extras on that, less the discount, plus the markup, rounded
     * as the server set.
     */
    public static double getPrice(App app, Order order) {
        // The tariff is looked up by the order's tariff id, and the first matching row is used.
        Tariff tariff = new Select().from(Tariff.class).where("TariffId = ?", order.tariffId).executeSingle();
        double price = order.price + OrderHelper.getWaitPrice(app, order, tariff);
        // Order matters. If the base were 100 with 20 of waiting and getExtrasPrice returned 12 on
        // 120, the running price would become 132, and the discount would then be taken from 132,
        // not from 100.
        price += OrderHelper.getExtrasPrice(order, tariff, price);
        price -= OrderHelper.getDiscountAmount(order, price);
        price += OrderHelper.getMarkupAmount(order, price);
        return OrderHelper.roundPrice(app, price);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final App app = (App) requireActivity().getApplication();
        // The order is loaded by its local row Id, while the packet below carries order.orderId.
        final Order order = new Select().from(Order.class).where("Id = ?", requireArguments().getLong(ARG_ORDER_ID)).executeSingle();
        // The price is computed once so that OK reports exactly the amount shown, even if the
        // tables change while the dialog is open.
        final double price = getPrice(app, order);
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getString(R.string.order_price, Format.formatDouble(price, app.getPreferences().getCurrency())))
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> app.getClient().send(new OrderDonePacket(order.orderId, price)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
