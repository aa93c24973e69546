/*
 * Name step of registration: validateName checks the typed full name, and requestAddDriverName
 * posts the trimmed name with the stored driver UUID, opening RegistrationAddDriverLicenceActivity
 * when the reply is non-null. A null reply or an exception restores the button label and shows a
 * toast.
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
import com.cynorio.http.request.RegistrationAddDriverFullNameRequest;
import com.cynorio.json.RegistrationUuid;
import com.cynorio.ui.activity.BaseActivity;

public class RegistrationAddNameActivity extends BaseActivity {
    private EditText nameInputEditText;
    private Button rAddNameButton;
    /**
     * Keeps the latest request; each accepted tap builds a new one.
     */
    RegistrationAddDriverFullNameRequest registrationAddDriverFullNameRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_registration_add_name);
        nameInputEditText = findViewById(R.id.registration_editText_name);
        rAddNameButton = findViewById(R.id.registration_button_add_name);
        rAddNameButton.setOnClickListener(rAddNameClickListener);
    }

    /**
     * The label switches to the processing text before sending, and both response callbacks switch
     * it back to the further label.
     */
    private View.OnClickListener rAddNameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateName()) {
                rAddNameButton.setText(R.string.processing_request);
                requestAddDriverName();
            }
        }
    };

    /**
     * Three checks stop at the first failure: not empty, at least 2 characters after trimming, and
     * no digit in the trimmed text. " A " trims to "A" and fails on length, "Al3x" fails on the
     * digit, and "Al" passes.
     */
    private boolean validateName() {
        if (TextUtils.isEmpty(nameInputEditText.getText())) {
            Toast.makeText(app, R.string.enter_name, Toast.LENGTH_LONG).show();
            return false;
        }
        if (nameInputEditText.getText().toString().trim().length() < 2) {
            Toast.makeText(app, R.string.name_length, Toast.LENGTH_LONG).show();
            return false;
        }
        char[] c = nameInputEditText.getText().toString().trim().toCharArray();
        for (char character : c) {
            // Character.isDigit also counts digits from non-Latin scripts, not only 0-9.
            if (Character.isDigit(character)) {
                Toast.makeText(app, R.string.name_digits, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    private void requestAddDriverName() {
        // The name is trimmed the same way validateName trimmed it, so the checked text is the
        // text sent.
        registrationAddDriverFullNameRequest = new RegistrationAddDriverFullNameRequest(app, nameInputEditText.getText().toString().trim(), app.getPreferences().getPrefDriverUuid());
        registrationAddDriverFullNameRequest.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<RegistrationUuid>() {
            @Override
            public void onResponse(RegistrationUuid response) {
                // A null reply keeps the user here; only a non-null one advances.
                if (response == null) {
                    rAddNameButton.setText(R.string.button_further);
                    Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                } else {
                    Log.d("UUID", response.uuid + "");
                    rAddNameButton.setText(R.string.button_further);
                    Intent intent = new Intent(RegistrationAddNameActivity.this, RegistrationAddDriverLicenceActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onException(Exception e) {
                rAddNameButton.setText(R.string.button_further);
                Toast.makeText(app, R.string.request_execution_exeption, Toast.LENGTH_LONG).show();
            }
        });

        registrationAddDriverFullNameRequest.execute();
    }
}
