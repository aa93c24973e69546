/*
 * Driver-licence step of registration: the user types a number into the passport field,
 * validateLicence checks it, and requestAddDriverLicence posts the trimmed text with the driver
 * UUID kept in app preferences. A non-null reply opens RegistrationAddCarActivity; a null reply or
 * an exception restores the button label and shows a toast.
 */
package com.cynorio.ui.activity.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.http.request.RegistrationAddDriverLicenceRequest;
import com.cynorio.json.RegistrationUuid;
import com.cynorio.ui.activity.BaseActivity;

public class RegistrationAddDriverLicenceActivity extends BaseActivity {
    private EditText passportInputEditText;
    private Button rAddPassportButton;
    /**
     * Holds the most recent request; each accepted tap replaces it with a new instance.
     */
    RegistrationAddDriverLicenceRequest registrationAddDriverLicenceRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_registration_add_passport);
        passportInputEditText = findViewById(R.id.registration_editText_passport);
        rAddPassportButton = findViewById(R.id.registration_button_add_passport);
        rAddPassportButton.setOnClickListener(rAddPassportClickListener);
    }

    /**
     * Switches the button to the processing label before sending; the listener set in
     * requestAddDriverLicence puts the further label back on every outcome.
     */
    private View.OnClickListener rAddPassportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateLicence()) {
                rAddPassportButton.setText(R.string.processing_request);
                requestAddDriverLicence();
            }
        }
    };

    /**
     * The empty check looks at the raw text, so whitespace-only input passes it and is caught by
     * the trimmed length check instead: "  12 " trims to "12", length 2, below 5 and rejected,
     * while "AB123" passes.
     */
    private boolean validateLicence() {
        if (TextUtils.isEmpty(passportInputEditText.getText())) {
            Toast.makeText(app, R.string.enter_passport, Toast.LENGTH_LONG).show();
            return false;
        }
        if (passportInputEditText.getText().toString().trim().length() < 5) {
            Toast.makeText(app, R.string.passport_length, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void requestAddDriverLicence() {
        registrationAddDriverLicenceRequest = new RegistrationAddDriverLicenceRequest(app, app.getPreferences().getPrefDriverUuid(), passportInputEditText.getText().toString().trim());
        registrationAddDriverLicenceRequest.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<RegistrationUuid>() {
            @Override
            public void onResponse(RegistrationUuid response) {
                // A null reply is handled apart from onException, but both keep the user on this
                // screen with the button label restored.
                if (response == null) {
                    rAddPassportButton.setText(R.string.button_further);
                    Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                } else {

                    Log.d("UUID", response.uuid + "");
                    rAddPassportButton.setText(R.string.button_further);
                    Intent intent = new Intent(RegistrationAddDriverLicenceActivity.this, RegistrationAddCarActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onException(Exception e) {
                rAddPassportButton.setText(R.string.button_further);
                Toast.makeText(app, R.string.request_execution_exeption, Toast.LENGTH_LONG).show();
            }
        });

        registrationAddDriverLicenceRequest.execute();
    }
}
