/*
 * Shows the current order's price, refreshed once a second while the activity is resumed. A
 * Runnable on the main-thread Handler looks up the order whose OrderId matches the current order
 * id in preferences, prices it with OrderPriceDialogFragment.getPrice and posts itself again.
 * onResume starts this loop and onPause removes it, so the query stops while the screen is not in
 * front.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.ui.fragment.dialog.OrderPriceDialogFragment;
import com.cynorio.utils.Format;

/**
 * The current order's price by the order price rules, computed again every second while the screen is in front.
 */
public class TaximeterActivity extends BaseActivity {
    private static final long REFRESH_PERIOD = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView priceTextView;

    /**
     * The order is queried again on every tick rather than kept, so changes to the stored order
     * show within a second.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            Order order = new Select().from(Order.class)
                    .where("OrderId = ?", app.getPreferences().getCurrentOrderId()).executeSingle();
            priceTextView.setText(order == null ? getString(R.string.no_current_order) : Format.formatDouble(
                    OrderPriceDialogFragment.getPrice(app, order), app.getPreferences().getCurrency()));
            // The next run is posted 1000 ms after this one finishes, so each period is a second
            // plus the time spent on the query.
            handler.postDelayed(this, REFRESH_PERIOD);
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, TaximeterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taximeter);
        priceTextView = findViewById(R.id.taximeter_textView_price);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the first update at once instead of waiting one period.
        refresh.run();
    }

    @Override
    protected void onPause() {
        // The pending tick is removed before super.onPause, so no update touches the view while
        // the screen is away.
        handler.removeCallbacks(refresh);
        super.onPause();
    }
}
