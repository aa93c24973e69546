/*
 * Shows a bottom-sheet list of the car and driver extras that an order's tariff offers, with the
 * ones already on the order marked as selected, and sends the selected ids back as an
 * EditOrderExtrasPacket. The constructor stores the four input lists and merges them once into
 * displayedExtras, then builds the dialog. The adapter and the save handler work on that same
 * list, so save reads whatever isSelected values its items hold at the moment of the tap. The
 * adapter is given order.type.driverCanEditOrderExtras. Close dismisses the sheet without sending
 * anything.
 */
package com.cynorio.ui.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.CarExtra;
import com.cynorio.db.DriverExtra;
import com.cynorio.db.Order;
import com.cynorio.socket.data.GlobalOrderExtra;
import com.cynorio.socket.data.OrderTariffExtra;
import com.cynorio.socket.packet.EditOrderExtrasPacket;
import com.cynorio.ui.adapter.SelectOrderExtrasAdapter;

import java.util.ArrayList;
import java.util.List;

/** Dialog for editing active order extras */
public class EditOrderExtrasMenu  {
    // Extra type values used by GlobalOrderExtra
    private static final int ORDER_EXTRA_CAR = 0;
    /**
     * These two values tag each GlobalOrderExtra, so that the save handler can split the selected
     * ids into a car list and a driver list.
     */
    private static final int ORDER_EXTRA_DRIVER = 1;

    private Context context;
    private App app;
    private Order order;
    private ArrayList<CarExtra> orderCarExtras;
    private ArrayList<DriverExtra> orderDriverExtras;
    private ArrayList<OrderTariffExtra> orderTariffCarExtras;
    private ArrayList<OrderTariffExtra> orderTariffDriverExtras;
    // List of order extras satisfying the order extras and order extras from the tariff
    private List<GlobalOrderExtra> displayedExtras;
    private BottomSheetDialog dialog;


    public EditOrderExtrasMenu(Context context, App app, Order order,
                               ArrayList<CarExtra> orderCarExtras,
                               ArrayList<DriverExtra> orderDriverExtras,
                               ArrayList<OrderTariffExtra> orderTariffCarExtras,
                               ArrayList<OrderTariffExtra> orderTariffDriverExtras) {
        this.context = context;
        this.app = app;
        this.order = order;
        this.orderCarExtras = orderCarExtras;
        this.orderDriverExtras = orderDriverExtras;
        this.orderTariffCarExtras = orderTariffCarExtras;
        this.orderTariffDriverExtras = orderTariffDriverExtras;
        // displayedExtras must be built before createDialog, because the adapter is created with
        // this list. Reversing the two calls would hand the adapter null.
        displayedExtras = getExtrasForDisplay();
        createDialog();
    }


    private void createDialog(){
        View view = LayoutInflater.from(context).inflate(R.layout.edit_order_extras_menu, null);

        // Create a BottomSheetDialog
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);

        // Открываем диалоговое окно в полноэкранном режиме
        dialog.getBehavior()
                .setState(BottomSheetBehavior.STATE_EXPANDED);
        // The list is vertical and not reversed, so rows appear in the order that
        // getExtrasForDisplay produced.
        RecyclerView recyclerView = view.findViewById(R.id.edit_order_extras_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                RecyclerView.VERTICAL, false));
        // Adapter with order extras
        SelectOrderExtrasAdapter adapter = new SelectOrderExtrasAdapter(app,
                displayedExtras, order.type.driverCanEditOrderExtras);
        recyclerView.setAdapter(adapter);

        Button closeBtn = view.findViewById(R.id.edit_order_extras_close_button);
        Button saveBtn = view.findViewById(R.id.edit_order_extras_save_button);
        closeBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // Both id lists are sent, and either may be empty when nothing of that type is selected.
        // The dialog closes right after the send and does not wait for a reply.
        saveBtn.setOnClickListener(v -> {
            app.getClient().send(new EditOrderExtrasPacket(order.orderId,
                    getSelectedCarExtrasIdArray(),
                    getSelectedDriverExtrasIdArray()));
            dialog.dismiss();
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Each tariff extra becomes one entry, selected when an order extra has the same extraId and
     * unselected otherwise. Within a type, selected entries come first, and all car entries come
     * before all driver entries. Example: tariff car ids 5, 7, 9 with one order car extra whose
     * extraId is 7 give [7 selected, 5 unselected, 9 unselected]. A null or empty tariff list adds
     * nothing for that type, and order extras that are not in the tariff are never shown. If the
     * same extraId appears twice in the order list, the tariff extra is added once per match.
     */
    private List<GlobalOrderExtra> getExtrasForDisplay() {
        List<GlobalOrderExtra> extras = new ArrayList<>();
        // check car extras
        if (orderTariffCarExtras != null && !orderTariffCarExtras.isEmpty()) {
            // The matching loop iterates over the original list and removes matches from this
            // copy. Removing from the list being iterated would throw
            // ConcurrentModificationException.
            ArrayList<OrderTariffExtra> carExtrasForSearch =
                    new ArrayList<> (orderTariffCarExtras);
            for (OrderTariffExtra tariffExtra : orderTariffCarExtras) {
                if (orderCarExtras != null && !orderCarExtras.isEmpty()) {
                    for (int i = 0; i < orderCarExtras.size(); i++) {
                        if (tariffExtra.id == orderCarExtras.get(i).extraId) {
                            extras.add(new GlobalOrderExtra(
                                    ORDER_EXTRA_CAR,
                                    tariffExtra.id,
                                    tariffExtra.name,
                                    tariffExtra.price,
                                    tariffExtra.percent,
                                    true));
                            // This drops the matched tariff extra from the copy, so it is not
                            // added again below as unselected.
                            carExtrasForSearch.remove(tariffExtra);
                        }
                    }
                }
            }

            // The entries left here are the tariff extras that the order does not have, and they
            // are added as unselected.
            if (!carExtrasForSearch.isEmpty()) {
                for (OrderTariffExtra searchExtra : carExtrasForSearch) {
                    extras.add(new GlobalOrderExtra(
                            ORDER_EXTRA_CAR,
                            searchExtra.id,
                            searchExtra.name,
                            searchExtra.price,
                            searchExtra.percent,
                            false));
                }
            }
        }

        // check driver extras
        if (orderTariffDriverExtras != null && !orderTariffDriverExtras.isEmpty()) {
            // Works the same way as the car section above, using the driver lists and the
            // ORDER_EXTRA_DRIVER tag.
            ArrayList<OrderTariffExtra> driverExtrasForSearch =
                    new ArrayList<> (orderTariffDriverExtras);
            for (OrderTariffExtra tariffExtra : orderTariffDriverExtras) {
                if (orderDriverExtras != null && !orderDriverExtras.isEmpty()) {
                    for (int i = 0; i < orderDriverExtras.size(); i++) {
                        if (tariffExtra.id == orderDriverExtras.get(i).extraId) {
                            extras.add(new GlobalOrderExtra(
                                    ORDER_EXTRA_DRIVER,
                                    tariffExtra.id,
                                    tariffExtra.name,
                                    tariffExtra.price,
                                    tariffExtra.percent,
                                    true));
                            driverExtrasForSearch.remove(tariffExtra);
                        }
                    }
                }
            }

            if (!driverExtrasForSearch.isEmpty()) {
                for (OrderTariffExtra searchExtra : driverExtrasForSearch) {
                    extras.add(new GlobalOrderExtra(
                            ORDER_EXTRA_DRIVER,
                            searchExtra.id,
                            searchExtra.name,
                            searchExtra.price,
                            searchExtra.percent,
                            false));
                }
            }
        }

        return extras;
    }

    /**
     * Reads isSelected at save time and keeps only car entries, preserving display order.
     */
    private ArrayList<Integer> getSelectedCarExtrasIdArray() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (GlobalOrderExtra globalExtra : displayedExtras) {
            if (globalExtra.isSelected && globalExtra.extraType == ORDER_EXTRA_CAR) {
                ids.add(globalExtra.id);
            }
        }
        return ids;
    }

    /**
     * Same as the car version, but keeps only entries tagged ORDER_EXTRA_DRIVER.
     */
    private ArrayList<Integer> getSelectedDriverExtrasIdArray() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (GlobalOrderExtra globalExtra : displayedExtras) {
            if (globalExtra.isSelected && globalExtra.extraType == ORDER_EXTRA_DRIVER) {
                ids.add(globalExtra.id);
            }
        }
        return ids;
    }
}
