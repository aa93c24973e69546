package com.cynorio.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.TestSupport;
import com.cynorio.stub.StandIns;
import com.cynorio.json.Company;
import com.cynorio.service.MainService;
import com.cynorio.socket.SocketEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    private App app;
    private AuthActivity activity;

    @Before
    public void setUp() {
        app = TestSupport.app();
        Company company = new Company();
        company.id = 7;
        company.name = "Taxi Seven";
        // A stored company makes the activity open on the login form instead of the company list.
        app.getPreferences().setCompany(company);
        activity = Robolectric.setupActivity(AuthActivity.class);
        // Drops whatever the activity started while it was being created.
        shadowOf(app).clearStartedServices();
    }

    /**
     * Fills both fields, taps the button and runs the main looper, so the click's posted work is
     * done before the checks.
     */
    private void signIn(String login, String password) {
        ((EditText) activity.findViewById(R.id.auth_login_editText)).setText(login);
        ((EditText) activity.findViewById(R.id.auth_password_editText)).setText(password);
        activity.findViewById(R.id.auth_button_sign_in).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void signInStoresLoginAndStartsServiceThenAuthOpensMain() throws Exception {
        signIn("1042", "secret");
        assertEquals("1042", app.getPreferences().getLogin());
        assertEquals("secret", app.getPreferences().getPassword());
        // A filled form starts MainService, checked by its class name.
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // An AuthEvent posted on the app's bus leads to MainActivity starting and this activity
        // finishing.
        app.getEventBus().post(new SocketEvents.AuthEvent());
        TestSupport.started(MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyLoginOrPasswordIsRefused() {
        // An empty field in either position refuses the sign-in; the toast checked comes from the
        // second attempt.
        signIn("", "secret");
        signIn("1042", "");
        assertEquals(activity.getString(R.string.enter_login_and_password), ShadowToast.getTextOfLatestToast());
        // Neither attempt stored anything or started a service.
        assertEquals("", app.getPreferences().getLogin());
        assertEquals("", app.getPreferences().getPassword());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void companiesOfTheStandInAreListedAndChoosingOneLoadsItsConfig() throws Exception {
        TestSupport.standIns();
        // With no stored company or port, the recreated activity lists companies instead of
        // showing the form.
        app.getPreferences().getSharedPreferences().edit().remove("pref_company").remove("pref_server_port").commit();
        activity = Robolectric.setupActivity(AuthActivity.class);
        ListView list = activity.findViewById(R.id.auth_companies_listView);
        // no location is known, so the companies of the default city come
        TestSupport.await(() -> list.getCount() == 1);
        assertEquals("Cynorio Taxi", list.getItemAtPosition(0));
        assertEquals(View.GONE, activity.findViewById(R.id.auth_login_layout).getVisibility());
        assertFalse(activity.findViewById(R.id.auth_button_register).isShown());

        shadowOf(list).performItemClick(0);
        TestSupport.await(() -> activity.findViewById(R.id.auth_login_layout).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.auth_button_register).isShown());
        assertEquals(1, app.getPreferences().getCompany().id);
        assertEquals(StandIns.DISPATCH_PORT, app.getPreferences().getHttpPort());
    }

    @Test
    public void refusedSignInShowsTheServersMessageAndStays() throws Exception {
        TestSupport.standIns();
        signIn("101", "wrong");
        // the host's part: Robolectric does not run a started service by itself
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        // The refusal reaches the activity as a dialog that carries the server's text.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Wrong call sign or password",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        // nothing connects any more, so the connecting banner is gone
        TestSupport.idle(2000);
        assertNull(activity.findViewById(R.id.snackbar_text));
        // The connection the service opened is closed here, because this class has no tearDown.
        app.getClient().close();
    }
}
