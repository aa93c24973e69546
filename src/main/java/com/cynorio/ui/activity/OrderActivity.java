/*
 * Loads one order through a ModelLoader over the ORM table, redrawing OrderView on each result and
 * closing when no row matches. The buttons read the order field, which is set only once a result
 * arrives, and the actions layout is made visible at that point. Editing extras copies the order's
 * chosen extras and reads the tariff's car and driver extras from the database, converting them to
 * OrderTariffExtra for EditOrderExtrasMenu.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.activeandroid.ModelLoader;
import com.activeandroid.query.Select;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.db.TariffCarExtra;
import com.cynorio.db.TariffDriverExtra;
import com.cynorio.db.TariffExtra;
import com.cynorio.order.OrderHelper;
import com.cynorio.socket.data.OrderTariffExtra;
import com.cynorio.ui.menu.AddClientInfoMenu;
import com.cynorio.ui.menu.EditOrderExtrasMenu;
import com.cynorio.ui.view.OrderView;

import java.util.ArrayList;
import java.util.List;

/**
 * One order (extra_order_id, else the current order) as it stands in the ORM, with its actions: add client info,
 * edit extras, done. Closes when the order is gone. Opening it stops a new order's ringing and vibration.
 */
public class OrderActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<Order>> {
    public static final String EXTRA_ORDER_ID = "extra_order_id";
    /**
     * The subquery maps the order's tariffId to local Tariffs row ids, because extras link to a
     * tariff by its Id column, not by TariffId; for example, tariffId 7 selects the extras whose
     * Tariff is the Id of any Tariffs row with TariffId 7.
     */
    private static final String TARIFF_OF_ORDER = "Tariff IN (SELECT Id FROM Tariffs WHERE TariffId = ?)";

    private OrderView orderView;
    private View actionsLayout;
    private Order order;

    public static void start(Context context) {
        context.startActivity(new Intent(context, OrderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // the driver sees the order: its ringing and vibration stop
        app.getSoundManager().stop();
        orderView = findViewById(R.id.order_view);
        actionsLayout = findViewById(R.id.order_layout_actions);
        // order.orderId is read at click time, not here, so the lambda sees the order from the
        // latest load.
        findViewById(R.id.order_button_add_client_info).setOnClickListener(
                view -> new AddClientInfoMenu(this, app, order.orderId).show());
        findViewById(R.id.order_button_edit_extras).setOnClickListener(view -> editExtras());
        findViewById(R.id.order_button_done).setOnClickListener(view -> OrderHelper.doneOrder(app, this, order));
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    private void editExtras() {
        // The chosen extra lists are copied, so changes made in the menu do not alter the loaded
        // Order's own lists.
        new EditOrderExtrasMenu(this, app, order, new ArrayList<>(order.carExtras), new ArrayList<>(order.driverExtras),
                tariffExtras(TariffCarExtra.class), tariffExtras(TariffDriverExtra.class)).show();
    }

    private ArrayList<OrderTariffExtra> tariffExtras(Class<? extends TariffExtra> type) {
        ArrayList<OrderTariffExtra> result = new ArrayList<>();
        // type picks the car or the driver extra table, and the same tariff subquery filters it;
        // each row becomes an OrderTariffExtra, with extraId mapped to id.
        for (TariffExtra extra : new Select().from(type).where(TARIFF_OF_ORDER, order.tariffId).<TariffExtra>execute()) {
            OrderTariffExtra tariffExtra = new OrderTariffExtra();
            tariffExtra.id = extra.extraId;
            tariffExtra.name = extra.name;
            tariffExtra.price = extra.price;
            tariffExtra.percent = extra.percent;
            result.add(tariffExtra);
        }
        return result;
    }

    @NonNull
    @Override
    public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
        // Without extra_order_id, the current order id from preferences is used, narrowed from
        // long to int.
        int orderId = getIntent().getIntExtra(EXTRA_ORDER_ID, (int) app.getPreferences().getCurrentOrderId());
        return new ModelLoader<>(this, new Select().from(Order.class).where("OrderId = ?", orderId));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Order>> loader, List<Order> data) {
        // A result with no matching row closes the screen, whether on the first load or on any
        // later one.
        if (data.isEmpty()) {
            finish();
            return;
        }
        order = data.get(0);
        orderView.setOrder(order);
        // The buttons become reachable only now, once order is non-null.
        actionsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Order>> loader) {
    }
}
