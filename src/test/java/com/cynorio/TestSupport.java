package com.cynorio;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.json.Company;
import com.cynorio.preferences.Preferences;
import com.cynorio.socket.SocketEvents;
import com.cynorio.stub.StandIns;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-ins, the app pointed at them, waiting for background work, and reading screens. */
public final class TestSupport {

    /** The app, with the permissions BaseActivity asks for granted. */
    public static App app() {
        App app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper's work due within that time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the stand-ins and stores what the app config of the stand-ins' company would store. */
    public static App standIns() throws Exception {
        StandIns.start();
        App app = app();
        Preferences preferences = app.getPreferences();
        Company company = new Company();
        company.id = 1;
        company.name = "Cynorio Taxi";
        preferences.setCompany(company);
        preferences.setWebServer(StandIns.HOST + ":" + StandIns.WEB_PORT);
        preferences.setPrimaryServerAddress(StandIns.HOST);
        preferences.setPrimaryServerPort(StandIns.DISPATCH_PORT);
        return app;
    }

    /** Signs the driver in on the dispatch stand-in, as the sign-in button does, and waits until he is in. */
    public static App signedIn(String login, String password) throws Exception {
        App app = standIns();
        app.getPreferences().setLogin(login);
        app.getPreferences().setPassword(password);
        app.getClient().connect();
        awaitSignedIn(app);
        return app;
    }

    /** Waits until the dispatch stand-in has signed the driver in. */
    public static void awaitSignedIn(App app) throws Exception {
        await(() -> {
            SocketEvents.ConnectionStateEvent state = app.getEventBus().getStickyEvent(SocketEvents.ConnectionStateEvent.class);
            return state != null && state.state == 4;
        });
    }

    /** Waits for the next screen started, checks that it is that one and gives its intent. */
    public static Intent started(Class<?> screen) throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The latest dialog, once the main looper has run. */
    public static Dialog dialog() {
        idle(0);
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's message. */
    public static String message() {
        return text(dialog().findViewById(android.R.id.message));
    }

    /** Presses OK on the latest dialog. */
    public static void ok() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** The visible texts of a view, " | " between them. */
    public static String text(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && !text(child).isEmpty())
                texts.add(text(child));
        }
        return String.join(" | ", texts);
    }

    /** What each row of the list shows, bound apart from the list. */
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(text(holder.itemView));
        }
        return rows;
    }

    /** Lays the list out on a 1000 x 2000 screen and gives the row at that position. */
    public static View row(RecyclerView list, int position) {
        layOut(list, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out 100 high and scrolls to its end, where the next page is asked for. */
    public static void scrollToEnd(RecyclerView list) {
        layOut(list, 100);
        list.scrollBy(0, 100000);
    }

    private static void layOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, height);
    }
}
