/*
 * Lets a registering driver name a referring driver by phone number, or skip that step and go
 * straight to the driver group screen. onCreate reads the company id and phone mask that the
 * company screen saved in the shared registration preferences, applies the mask to the input and
 * wires two buttons. One button checks the number and sends it with the driver UUID and company
 * id. The other skips ahead. On the request path, only a response with a positive referrer id
 * moves on to the group screen.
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
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.http.request.RegistrationReferralRequest;
import com.cynorio.json.RegistrationReferrerResponse;
import com.cynorio.ui.activity.BaseActivity;

public class RegistrationAddRefererActivity extends BaseActivity {

    /**
     * Holds the last referral response; its only use is in the log lines.
     */
    RegistrationReferrerResponse driverIdResponse;

    /**
     * Stays 0 when no company id was saved, and is sent unchanged in the referral request.
     */
    private int companyId;

    private Button rAddRefDriverButton;
    private MaskedEditText refNumberEditText;

    private View.OnClickListener rAddRefDriverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label switches to a processing message before the asynchronous request starts;
            // every response and exception path sets it back to the normal label.
            if (validateRefNumber()) {
                rAddRefDriverButton.setText(R.string.processing_request);
                requestReferrer();
            }
        }
    };

    private View.OnClickListener rRegWithoutReferrerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(RegistrationAddRefererActivity.this, RegistrationChooseDriverGroupActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_registration_add_referer);

        refNumberEditText = findViewById(R.id.referrerPhoneEditText);
        refNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) Cache.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(refNumberEditText.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        rAddRefDriverButton = findViewById(R.id.registration_button_add_ref_number);
        rAddRefDriverButton.setOnClickListener(rAddRefDriverClickListener);

        Button rRegWithoutReferrerButton = findViewById(R.id.reg_without_referrer_button);
        rRegWithoutReferrerButton.setOnClickListener(rRegWithoutReferrerClickListener);

        SharedPreferences sharedPreferences = getSharedPreferences(RegistrationChooseCompanyActivity.REGISTRATION_VALUES, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_ID)) {
            companyId = sharedPreferences.getInt(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_ID, 0);
        }


        if (sharedPreferences.contains(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_PHONE_MASK)) {
            String phoneMask = sharedPreferences.getString(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_PHONE_MASK, " ");
            if (phoneMask != null) {
                setPhoneMask(phoneMask);
            }
        }

    }

    private void setPhoneMask(String phoneMask) {
        // The hint is the mask with every '+', digit, parenthesis and '-' removed, for example a
        // mask "+7(###)###-##-##" gives the hint "##########".
        String hint = phoneMask.replaceAll("[+1234567890()-]","");
        refNumberEditText.setMask(phoneMask);
        refNumberEditText.setHint(hint);
        refNumberEditText.setText("");
    }


    private boolean validateRefNumber() {
        // Counts 'X' characters in the trimmed text, and any count above zero rejects the number
        // with a toast; a text containing one 'X' fails, and a text with none passes whatever its
        // length.
        char phoneNumber[] = refNumberEditText.getText().toString().trim().toCharArray();
        int counter = 0;
        for (char aPhoneNumber : phoneNumber) {
            if (aPhoneNumber == 'X') {
                counter++;
            }
        }
        if (counter != 0) {
            Toast.makeText(app, getResources().getString(R.string.enter_phone_error), Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }



    private void requestReferrer() {

        // The trimmed field text is sent together with the driver UUID from the app preferences
        // and the companyId read in onCreate.
        final RegistrationReferralRequest request = new RegistrationReferralRequest(app, app.getPreferences().getPrefDriverUuid(), companyId,
                refNumberEditText.getText().toString().trim());

        request.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<RegistrationReferrerResponse>() {
            @Override
            public void onResponse(RegistrationReferrerResponse response) {
                driverIdResponse = response;

                if (response != null) {
                    Log.d("ANSWER", "" + driverIdResponse.getReferrerId());
                }

                // Null means no usable answer, so the label is restored and an error is shown. A
                // positive referrer id opens the driver group screen. Zero or a negative id restores
                // the label and shows the referrer error toast.
                if (response == null) {
                    rAddRefDriverButton.setText(R.string.button_further);
                    Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                } else if (response.getReferrerId() > 0) {
                    Log.d("ANSWER", "" + driverIdResponse.getReferrerId());
                    final Intent intent = new Intent(RegistrationAddRefererActivity.this, RegistrationChooseDriverGroupActivity.class);
                    rAddRefDriverButton.setText(R.string.button_further);
                    startActivity(intent);
                } else {
                    rAddRefDriverButton.setText(R.string.button_further);
                    Toast.makeText(app, R.string.request_referrer_error, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onException(Exception exception) {
                // Failures restore the normal label as well as showing an error toast.
                rAddRefDriverButton.setText(R.string.button_further);
                Toast.makeText(app, R.string.request_execution_exeption, Toast.LENGTH_LONG).show();
            }
        });
         // This request runs through its own execute call, not through the app's request manager
         // as on the company screen.
         request.execute();
    }
}
