/*
 * Drives the driver registration screens under Robolectric against the app returned by
 * TestSupport.standIns. One test walks every screen from the sign-in screen through company,
 * phone, SMS code, name, licence, car, referrer and driver group to the end screen, then signs in
 * with the call sign and password that the end screen shows. The other tests start a single screen
 * and check which toast each bad input gives. Screens hand over through started intents, which
 * next turns into the following activity, and through shared preferences, which the registration
 * helper fills as the company and phone screens would.
 */
package com.cynorio.ui.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.TestSupport;
import com.cynorio.http.request.DriverRegistrationCodeRequest;
import com.cynorio.http.request.RegistrationValidatePhoneRequest;
import com.cynorio.stub.Drivers;
import com.cynorio.stub.WebStandIn;
import com.cynorio.ui.activity.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cynorio.TestSupport.row;
import static com.cynorio.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Set again before each test, so every test reads and writes the preferences of a fresh app
     * and uses its client.
     */
    private App app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.standIns();
    }

    /** Waits until the screen starts the next one and starts that one. */
    private static <T extends Activity> T next(Class<T> screen) throws Exception {
        // Building with the started intent keeps its extras, such as the callSign read from the
        // end screen; setup() runs the screen through create, start and resume, as a real launch
        // would.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    private static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    private static String text(Activity screen, int view) {
        // Works for edit fields and buttons alike because both are TextViews, which is how the
        // tests read button labels after a refused request.
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static void click(Activity screen, int button) {
        screen.findViewById(button).performClick();
    }

    /** Picks a spinner item as the driver does; the spinner tells its listener on its next layout. */
    private static Spinner select(Activity screen, int spinner, int position) throws Exception {
        Spinner view = screen.findViewById(spinner);
        // The spinner's items may arrive later, and a position past its count could not be
        // selected, so this waits until the adapter holds the item.
        TestSupport.await(() -> view.getCount() > position);
        view.setSelection(position);
        // Runs the pending looper work so the layout happens and the listener hears of the
        // selection before the caller reads it.
        TestSupport.idle(0);
        return view;
    }

    /** Tells the spinner's listener of a pick of the first item, as the spinner does on its next layout. */
    private static void pick(Activity screen, int spinner) {
        Spinner view = screen.findViewById(spinner);
        // Calls the listener directly with position 0, a null view and id 0, for screens that are
        // started but never laid out, where setSelection would never reach it.
        view.getOnItemSelectedListener().onItemSelected(view, null, 0, 0);
    }

    /** Clicks, waits for the screen's toast and checks that it stays. */
    private static void assertRefused(Activity screen, int button, int toast) throws Exception {
        // Clearing first keeps a toast from an earlier step from satisfying the wait below.
        ShadowToast.reset();
        click(screen, button);
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
        // No started intent is left in the queue, so the screen stayed where it was.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** What the company screen stores for the stand-in's company 1, and a registration started for it. */
    private String registration(boolean validated) throws Exception {
        String phone = "+7 (916) 000-11-22";
        // commit writes synchronously, so a screen started right after reads these values; the ten
        // '#' slots of the mask take the ten digits of the phone.
        app.getSharedPreferences(RegistrationChooseCompanyActivity.REGISTRATION_VALUES, Context.MODE_PRIVATE).edit()
                .putInt(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_ID, 1)
                .putString(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_PHONE_MASK, "+7 (###) ###-##-##")
                .putString(RegistrationAddPhoneNumberActivity.REGISTRATION_VALUES_PHONE, phone).commit();
        // Asks for a code for company 1 and keeps the returned uuid, which the code, car and
        // referrer screens read from the preferences.
        String uuid = new DriverRegistrationCodeRequest(app, phone, 1).request().getUuid();
        app.getPreferences().setPrefDriverUuid(uuid);
        if (validated)
            new RegistrationValidatePhoneRequest(app, uuid, WebStandIn.smsCode(uuid)).request();
        return uuid;
    }

    @Test
    public void newDriverRegistersAndSignsInWithTheNewCallSign() throws Exception {
        // Before the companies are asked for, choosing picks nothing.
        assertRefused(Robolectric.buildActivity(RegistrationChooseCompanyActivity.class).create().get(),
                R.id.registration_button_choose_company, R.string.registration_choose_company_warning);
        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        click(auth, R.id.auth_button_register);
        RegistrationChooseCompanyActivity company = next(RegistrationChooseCompanyActivity.class);
        RecyclerView companies = company.findViewById(R.id.companies_recyclerview);
        // The adapter is set only once the company list has arrived, so refusing before this point
        // and after it covers both states.
        TestSupport.await(() -> companies.getAdapter() != null);
        assertRefused(company, R.id.registration_button_choose_company, R.string.registration_choose_company_warning);
        assertEquals("North Cab", ((TextView) row(companies, 1).findViewById(R.id.company_name_and_city_textView)).getText());
        row(companies, 0).findViewById(R.id.company_select_radioButton).performClick();
        click(company, R.id.registration_button_choose_company);

        RegistrationAddPhoneNumberActivity phone = next(RegistrationAddPhoneNumberActivity.class);
        type(phone, R.id.phoneEditText, "9160001122");
        // The masked field fills its slots in order: digits 9160001122 in "+7 (###) ###-##-##"
        // render as "+7 (916) 000-11-22".
        assertEquals("+7 (916) 000-11-22", text(phone, R.id.phoneEditText));
        click(phone, R.id.registration_button_send_sms);

        RegistrationReceiveCodeActivity code = next(RegistrationReceiveCodeActivity.class);
        // The phone screen's request saved a new uuid in the preferences, and WebStandIn.smsCode
        // gives the code it expects for that uuid.
        type(code, R.id.registration_editText_code, WebStandIn.smsCode(app.getPreferences().getPrefDriverUuid()));
        click(code, R.id.registration_button_verify);

        RegistrationAddNameActivity name = next(RegistrationAddNameActivity.class);
        type(name, R.id.registration_editText_name, "Ivan Petrov");
        click(name, R.id.registration_button_add_name);

        RegistrationAddDriverLicenceActivity licence = next(RegistrationAddDriverLicenceActivity.class);
        type(licence, R.id.registration_editText_passport, "77 AB 123456");
        click(licence, R.id.registration_button_add_passport);

        RegistrationAddCarActivity car = next(RegistrationAddCarActivity.class);
        // Position 1 of the type list is "Estate"; the model at 1 and the colour at 2 end up in
        // the stored car text checked below.
        assertEquals("Estate", select(car, R.id.registration_spinner_car_type, 1).getSelectedItem());
        select(car, R.id.registration_spinner_car_model, 1);
        select(car, R.id.registration_spinner_car_color, 2);
        type(car, R.id.registration_editText_car_id, "A123BC77");
        click(car, R.id.registration_button_add_car);

        RegistrationAddRefererActivity referrer = next(RegistrationAddRefererActivity.class);
        type(referrer, R.id.referrerPhoneEditText, "9161112233");
        click(referrer, R.id.registration_button_add_ref_number);

        RegistrationChooseDriverGroupActivity group = next(RegistrationChooseDriverGroupActivity.class);
        assertEquals("Comfort", select(group, R.id.registration_spinner_driver_group, 1).getSelectedItem());
        click(group, R.id.registration_button_complete);

        RegistrationEndActivity end = next(RegistrationEndActivity.class);
        // The end screen gets the call sign from its intent; a missing extra gives 0.
        int callSign = end.getIntent().getIntExtra("callSign", 0);
        // The password comes from the driver record created for this call sign, so the screen must
        // show exactly what was stored.
        String password = Drivers.find(String.valueOf(callSign)).get("password").getAsString();
        assertEquals("Your call sign: " + callSign, text(end, R.id.step_eight_driver_id));
        assertEquals("Your password: " + password, text(end, R.id.step_eight_driver_auth_pass));
        assertEquals("Kia Rio, yellow, A123BC77", Drivers.find(String.valueOf(callSign)).get("car").getAsString());
        click(end, R.id.registration_button_end_registration);

        auth = next(AuthActivity.class);
        // The sign-in screen is prefilled with the call sign and the password is kept in
        // preferences, so connecting signs in without typing.
        assertEquals(String.valueOf(callSign), text(auth, R.id.auth_login_editText));
        assertEquals(password, app.getPreferences().getPassword());
        app.getClient().connect();
        TestSupport.awaitSignedIn(app);
        // Closing the client keeps its connection from carrying into the next test.
        app.getClient().close();
    }

    @Test
    public void phoneScreenRefusesAnIncompleteNumber() throws Exception {
        // The phone screen takes its mask from the preferences; "91600" fills only five of the ten
        // slots, rendering "+7 (916) 00X-XX-XX".
        registration(false);
        RegistrationAddPhoneNumberActivity phone = Robolectric.setupActivity(RegistrationAddPhoneNumberActivity.class);
        type(phone, R.id.phoneEditText, "91600");
        assertRefused(phone, R.id.registration_button_send_sms, R.string.enter_phone_error);
    }

    @Test
    public void codeScreenRefusesEmptyShortAndWrongCodesAndResendsAfterTheCountdown() throws Exception {
        String uuid = registration(false);
        RegistrationReceiveCodeActivity code = Robolectric.setupActivity(RegistrationReceiveCodeActivity.class);
        assertRefused(code, R.id.registration_button_verify, R.string.enter_code);
        type(code, R.id.registration_editText_code, "123");
        assertRefused(code, R.id.registration_button_verify, R.string.code_length);
        // Picks a four-digit code that cannot match the real one: "1111" if the real code is
        // "0000", otherwise "0000".
        type(code, R.id.registration_editText_code, WebStandIn.smsCode(uuid).equals("0000") ? "1111" : "0000");
        assertRefused(code, R.id.registration_button_verify, R.string.request_code_validation_exeption);
        // After the refused request the verify button shows its label again.
        assertEquals(code.getString(R.string.step_two_verify_phone), text(code, R.id.registration_button_verify));

        click(code, R.id.button_repeat_request_code);
        // A resend asks for a new code and stores a new uuid; waiting for that change makes sure
        // the countdown has begun.
        TestSupport.await(() -> !uuid.equals(app.getPreferences().getPrefDriverUuid()));
        TestSupport.idle(1000);
        // One second after the request the timer reads 00:29, so the countdown starts from 30
        // seconds and keeps the resend button off.
        assertEquals("Request a new code in 00:29", text(code, R.id.textView_countdown_timer));
        assertFalse(code.findViewById(R.id.button_repeat_request_code).isEnabled());
        // Idling past the full 30 seconds ends the countdown and turns the resend button back on.
        TestSupport.idle(30000);
        assertTrue(code.findViewById(R.id.button_repeat_request_code).isEnabled());
        type(code, R.id.registration_editText_code, WebStandIn.smsCode(app.getPreferences().getPrefDriverUuid()));
        click(code, R.id.registration_button_verify);
        // The code for the new uuid is accepted, so the name screen is started.
        started(RegistrationAddNameActivity.class);
    }

    @Test
    public void nameScreenRefusesEmptyOneLetterAndDigits() throws Exception {
        RegistrationAddNameActivity name = Robolectric.setupActivity(RegistrationAddNameActivity.class);
        assertRefused(name, R.id.registration_button_add_name, R.string.enter_name);
        // The name is trimmed before its length is counted, so " A " counts as one letter.
        type(name, R.id.registration_editText_name, " A ");
        assertRefused(name, R.id.registration_button_add_name, R.string.name_length);
        type(name, R.id.registration_editText_name, "Ivan 2");
        assertRefused(name, R.id.registration_button_add_name, R.string.name_digits);
    }

    @Test
    public void licenceScreenRefusesUnderFiveCharacters() throws Exception {
        RegistrationAddDriverLicenceActivity licence = Robolectric.setupActivity(RegistrationAddDriverLicenceActivity.class);
        assertRefused(licence, R.id.registration_button_add_passport, R.string.enter_passport);
        // Six characters typed, but four after trimming, so the length rule still refuses it.
        type(licence, R.id.registration_editText_passport, " 1234 ");
        assertRefused(licence, R.id.registration_button_add_passport, R.string.passport_length);
    }

    @Test
    public void carScreenRefusesEachMissingField() throws Exception {
        registration(true);
        // Started but not shown: the spinners are filled but not laid out, so none has picked its first item yet.
        RegistrationAddCarActivity car = Robolectric.buildActivity(RegistrationAddCarActivity.class).create().start().get();
        // The car id is checked before any spinner, so with everything empty this toast comes
        // first.
        assertRefused(car, R.id.registration_button_add_car, R.string.enter_carId);
        type(car, R.id.registration_editText_car_id, "A123BC77");
        Spinner colours = car.findViewById(R.id.registration_spinner_car_color);
        // Three colours mean every list has loaded; with no first item picked yet, the type, model
        // and colour are each still missing, in that order.
        TestSupport.await(() -> colours.getCount() == 3);
        assertRefused(car, R.id.registration_button_add_car, R.string.registration_add_car_type_error);
        pick(car, R.id.registration_spinner_car_type);
        assertRefused(car, R.id.registration_button_add_car, R.string.registration_add_car_model_error);
        pick(car, R.id.registration_spinner_car_model);
        assertRefused(car, R.id.registration_button_add_car, R.string.registration_add_car_color_error);
        pick(car, R.id.registration_spinner_car_color);
        click(car, R.id.registration_button_add_car);
        started(RegistrationAddRefererActivity.class);
    }

    @Test
    public void refusedReferrerRestoresTheLabelAndSkipGoesOn() throws Exception {
        registration(true);
        RegistrationAddRefererActivity referrer = Robolectric.setupActivity(RegistrationAddRefererActivity.class);
        // An incomplete referrer number is refused by the same rule and toast as the phone screen.
        type(referrer, R.id.referrerPhoneEditText, "91699");
        assertRefused(referrer, R.id.registration_button_add_ref_number, R.string.enter_phone_error);
        type(referrer, R.id.referrerPhoneEditText, "9169999999");
        // A complete number that the referrer request turns down gives its own toast and restores
        // the button label below.
        assertRefused(referrer, R.id.registration_button_add_ref_number, R.string.request_referrer_error);
        assertEquals(referrer.getString(R.string.button_further), text(referrer, R.id.registration_button_add_ref_number));
        click(referrer, R.id.reg_without_referrer_button);
        started(RegistrationChooseDriverGroupActivity.class);
    }
}
