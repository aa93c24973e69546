package com.cynorio.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.service.MainService;
import com.cynorio.ui.activity.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device that hosts the app (the README's start command): starts the stand-in servers, launches
 * AuthActivity under Robolectric and prints what the screen shows. With -Dlogin=.. -Dpassword=.. it also chooses
 * the first company, signs in and prints the screen that opens, or, when the app starts no sign-in, the screen
 * and its message. It does only the host's part: Robolectric does not
 * run a started service or activity by itself, so the host creates what the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void launch() throws Exception {
        StandIns.start();
        Activity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        AdapterView<?> companies = auth.findViewById(R.id.auth_companies_listView);
        waitFor(() -> companies.getCount() > 0);
        settle();
        print(auth);

        String login = System.getProperty("login");
        if (login == null)
            return;
        shadowOf(companies).performItemClick(0);
        waitFor(() -> auth.findViewById(R.id.auth_login_layout).getVisibility() == View.VISIBLE);
        ((EditText) auth.findViewById(R.id.auth_login_editText)).setText(login);
        ((EditText) auth.findViewById(R.id.auth_password_editText)).setText(System.getProperty("password", ""));
        // Robolectric lists the services the activity bound among the started ones: only what the click starts counts
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        auth.findViewById(R.id.auth_button_sign_in).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (service != null && !service.getComponent().getClassName().equals(MainService.class.getName()))
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null) {
            settle();
            print(auth);
            System.out.println("=== message === " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        waitFor(() -> auth.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        Intent next = shadowOf(auth).getNextStartedActivity();
        if (next == null) {
            System.out.println("=== dialog === " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            return;
        }
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        settle();
        print(main);
    }

    /** Runs the app's main looper until the condition holds, 10 s at most. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + (condition.call() ? 0 : 10000);
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } while (!condition.call() && System.currentTimeMillis() < deadline);
    }

    /** Lets delayed work (such as hiding the wait overlay) run. */
    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(activity.getWindow().getDecorView(), "");
        System.out.println("===");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            if (text.getText().length() > 0 || text.getHint() != null)
                System.out.println(indent + (view instanceof EditText ? "[field] " : view.isClickable() ? "[button] " : "") + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), indent + (view instanceof AdapterView ? "  - " : ""));
        }
    }
}
