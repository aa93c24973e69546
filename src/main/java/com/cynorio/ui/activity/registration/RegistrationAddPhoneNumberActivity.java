/*
 * First registration step: takes a phone number in a masked field whose mask comes from the
 * registration shared preferences, and asks the server for a code for that number and the saved
 * company. onCreate reads the company id and mask under RegistrationChooseCompanyActivity's keys,
 * and validatePhone checks that the mask is filled before requestCode sends. A non-null reply
 * supplies the driver UUID, saved to app preferences for the later steps' requests, and the phone
 * is written to the same preferences file under "phone" before RegistrationReceiveCodeActivity
 * opens.
 */
package com.cynorio.ui.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.activeandroid.Cache;
import com.cynorio.R;
import com.cynorio.http.request.DriverRegistrationCodeRequest;
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.json.RegistrationUuid;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.view.ViewOnClickListener;

public class RegistrationAddPhoneNumberActivity extends BaseActivity {

    /**
     * Key under which the submitted phone number is stored in the registration preferences file.
     */
    public static final String REGISTRATION_VALUES_PHONE = "phone";
    /**
     * Stays 0 if no company id was saved; requestCode treats 0 as missing and sends nothing.
     */
    private int companyId;
    private MaskedEditText phoneEditText;
    Button rVerificationButton;
    /**
     * Kept as a field because requestCode writes the phone into this same preferences file after a
     * successful reply.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_registration_add_phone_number);
        phoneEditText = findViewById(R.id.phoneEditText);
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // On the keyboard's done action the keyboard is hidden and the event is marked
                // handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) Cache.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phoneEditText.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        rVerificationButton = findViewById(R.id.registration_button_send_sms);
        rVerificationButton.setOnClickListener(rVerificationButtonClickListener);
        sharedPreferences = getSharedPreferences(RegistrationChooseCompanyActivity.REGISTRATION_VALUES, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_ID)) {
            companyId = sharedPreferences.getInt(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_ID, 0);
        }
        if (sharedPreferences.contains(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_PHONE_MASK)) {
            String mask = sharedPreferences.getString(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_PHONE_MASK, " ");
            // The null check guards setPhoneMask, which calls replaceAll on the mask.
            if (mask != null)
                setPhoneMask(mask);
        }
    }


    /**
     * With mask "+1(XXX)XXX-XXXX" the hint becomes "XXXXXXXXXX"; clearing the text after applying
     * the mask leaves the field empty under the new mask.
     */
    private void setPhoneMask(String phoneMask) {
        // The hint is the mask without its fixed digits and symbols
        String hint = phoneMask.replaceAll("[+1234567890()-]", "");
        phoneEditText.setMask(phoneMask);
        phoneEditText.setHint(hint);
        phoneEditText.setText("");
    }

    private boolean validatePhone() {
        // Any remaining 'X' means the mask was not filled completely
        char[] c = phoneEditText.getText().toString().trim().toCharArray();
        int i = 0;
        // Only a zero count passes: a trimmed text of "+1(555)12X-XXXX" has five 'X' characters,
        // so i is 5 and the phone is rejected.
        for (char character : c) {
            if (character == 'X')
                i++;
        }
        if (i != 0) {
            Toast.makeText(app, getResources().getString(R.string.enter_phone_error), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * With a filled mask, the button shows the processing label and the code request is sent.
     */
    private View.OnClickListener rVerificationButtonClickListener = new ViewOnClickListener() {
        @Override
        public void onViewClick(View v) {
            if (validatePhone()) {
                rVerificationButton.setText(R.string.processing_request);
                requestCode();
            }
        }
    };

    public void requestCode() {
        // A companyId of 0 means no company was saved, so no request is made; the label is
        // restored and an error toast shown.
        if (companyId != 0) {
            DriverRegistrationCodeRequest driverRegistrationCodeRequest = new DriverRegistrationCodeRequest(app, phoneEditText.getText().toString().trim(), companyId);
            driverRegistrationCodeRequest.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<RegistrationUuid>() {
                @Override
                public void onResponse(RegistrationUuid response) {
                    if (response == null) {
                        rVerificationButton.setText(R.string.step_one_send_code);
                        Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(RegistrationAddPhoneNumberActivity.this, RegistrationReceiveCodeActivity.class);
                        // The UUID saved here is the one the name, licence and car steps read
                        // through getPrefDriverUuid.
                        app.getPreferences().setPrefDriverUuid(response.getUuid());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(REGISTRATION_VALUES_PHONE, phoneEditText.getText().toString().trim());
                        // apply() writes to disk in the background, but the new value is visible
                        // at once to readers of these preferences in this process.
                        editor.apply();
                        rVerificationButton.setText(R.string.step_one_send_code);
                        Log.d("PHONE", phoneEditText.getText().toString().trim());
                        startActivity(intent);
                    }
                }

                @Override
                public void onException(Exception e) {
                    rVerificationButton.setText(R.string.step_one_send_code);
                    // A request exception shows a code-specific message, unlike the generic toast
                    // for a null reply.
                    Toast.makeText(app, R.string.sms_code_exception, Toast.LENGTH_LONG).show();
                }
            });

            driverRegistrationCodeRequest.execute();
        } else {
            rVerificationButton.setText(R.string.step_one_send_code);
            Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
        }
    }
}
