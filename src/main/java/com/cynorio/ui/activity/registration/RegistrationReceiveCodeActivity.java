/*
 * Runs the registration step where a driver types the code sent to their phone. onCreate reads the
 * company id and the phone from the shared registration preferences. The verify button first
 * checks the code on the device, then posts it with the driver uuid stored in app preferences, and
 * opens the name step when the answer code is 0. The repeat button asks the server to send a new
 * code for the same phone and company, and stores the uuid it returns, which the next verification
 * then reads. It also hides the button for a 30-second countdown.
 */
package com.cynorio.ui.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.http.request.DriverRegistrationCodeRequest;
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.http.request.RegistrationValidatePhoneRequest;
import com.cynorio.json.RegistrationUuid;
import com.cynorio.json.ValidatePhoneResponse;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.view.ViewOnClickListener;

public class RegistrationReceiveCodeActivity extends BaseActivity {

    /**
     * Cooldown in milliseconds (30 000), used as the CountDownTimer length before the repeat
     * button comes back.
     */
    private static final long REPEAT_COOLDOWN = 30 * 1000;

    private Button verifyNumberButton;
    private Button requestCodeRepeatButton;
    private EditText codeInputEditText;
    /**
     * Replaced by every validation response; only the response callback reads it.
     */
    private ValidatePhoneResponse validatePhoneResponse;
    private TextView countDownTimerTextView;
    private SharedPreferences sharedPreferences;
    /**
     * Stays 0 when the preference is missing, and requestCodeRepeat treats 0 as "no company
     * chosen".
     */
    private int companyId;
    /**
     * Stays null when the preference key is absent.
     */
    private String phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestFeature before setContentView; called after it, the framework
        // throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_registration_receive_code);

        codeInputEditText = findViewById(R.id.registration_editText_code);
        countDownTimerTextView = findViewById(R.id.textView_countdown_timer);

        verifyNumberButton = findViewById(R.id.registration_button_verify);
        verifyNumberButton.setOnClickListener(verifyNumberButtonClickListener);

        requestCodeRepeatButton = findViewById(R.id.button_repeat_request_code);
        requestCodeRepeatButton.setOnClickListener(repeatRequestCodeClickListener);

        // Both values come from the same preference file the earlier registration screens use,
        // under their own keys.
        sharedPreferences = getSharedPreferences(RegistrationChooseCompanyActivity.REGISTRATION_VALUES,
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_ID)) {
            companyId = sharedPreferences.getInt(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_ID, 0);

        }
        if (sharedPreferences.contains(RegistrationAddPhoneNumberActivity.REGISTRATION_VALUES_PHONE)) {
            phone = sharedPreferences.getString(RegistrationAddPhoneNumberActivity.REGISTRATION_VALUES_PHONE, "");
        }
    }

    /**
     * Trims the input, then rejects it with a toast when it is empty or shorter than 4 characters,
     * for example "12 " trims to "12", length 2, and is rejected; there is no upper bound.
     */
    private boolean validateCode() {

        String code = codeInputEditText.getText()
                .toString().trim();

        if (code.isEmpty()) {

            Toast.makeText(app, R.string.enter_code, Toast.LENGTH_LONG)
                    .show();
            return false;
        } else if (code.length() < 4) {

            Toast.makeText(app, R.string.code_length, Toast.LENGTH_LONG)
                    .show();
            return false;
        }

        return true;
    }

    private View.OnClickListener verifyNumberButtonClickListener = new ViewOnClickListener() {
        @Override
        public void onViewClick(View v) {
            if (validateCode()) {
                // The label shows "processing" while the request runs; each callback path below
                // puts back the step_two_verify_phone text.
                verifyNumberButton.setText(R.string.processing_request);
                requestValidatePhoneCode();
            }
        }
    };

    private void requestValidatePhoneCode() {

        // This uuid may have been replaced by requestCodeRepeat since the previous attempt.
        String uuid = app.getPreferences().getPrefDriverUuid();
        RegistrationValidatePhoneRequest request = new RegistrationValidatePhoneRequest(app, uuid,
                codeInputEditText.getText().toString().trim());
        request.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<ValidatePhoneResponse>() {
            @Override
            public void onResponse(ValidatePhoneResponse response) {

                validatePhoneResponse = response;

                // Answer code 0 is success; any other value leaves the user here with the
                // validation error toast.
                if (validatePhoneResponse.getAnswerCode() == 0) {

                    Log.d("UUID", validatePhoneResponse.getUuid() + "  " + validatePhoneResponse.getAnswerCode());

                    Intent newIntent = new Intent(RegistrationReceiveCodeActivity.this, RegistrationAddNameActivity.class);

                    verifyNumberButton.setText(R.string.step_two_verify_phone);
                    startActivity(newIntent);

                } else {
                    verifyNumberButton.setText(R.string.step_two_verify_phone);
                    Toast.makeText(app,
                            R.string.request_code_validation_exeption,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onException(Exception e) {
                verifyNumberButton.setText(R.string.step_two_verify_phone);
                Toast.makeText(app, R.string.request_execution_exeption, Toast.LENGTH_LONG)
                        .show();
            }
        });
        request.execute();
    }

    private View.OnClickListener repeatRequestCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request is only queued here, so the countdown starts whether the request later
            // succeeds, fails or is refused because companyId is 0.
            requestCodeRepeat();
            countDownTimerTextView.setVisibility(View.VISIBLE);
            requestCodeRepeatButton.setEnabled(false);
            requestCodeRepeatButton.setVisibility(View.INVISIBLE);
            // Ticks every 1000 ms over 30 000 ms, and each tick rewrites the countdown text.
            CountDownTimer timer = new CountDownTimer(REPEAT_COOLDOWN, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateTimer(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // GONE frees the countdown's space, and the button becomes usable again.
                    countDownTimerTextView.setVisibility(View.GONE);
                    requestCodeRepeatButton.setEnabled(true);
                    requestCodeRepeatButton.setVisibility(View.VISIBLE);
                }
            };
            timer.start();
        }
    };

    public void requestCodeRepeat() {
        // A companyId of 0 means none was found in preferences, so no request is sent.
        if (companyId != 0) {
            DriverRegistrationCodeRequest request = new DriverRegistrationCodeRequest(app, phone, companyId);
            request.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<RegistrationUuid>() {

                @Override
                public void onResponse(RegistrationUuid response) {
                    // A null response counts as a failed SMS send, the same as an exception.
                    if (response == null)
                        Toast.makeText(app, R.string.sendingSMSError, Toast.LENGTH_LONG).show();
                    else {
                        // The new uuid replaces the stored one, so the next
                        // requestValidatePhoneCode sends it.
                        app.getPreferences().setPrefDriverUuid(response.getUuid());
                    }
                }

                @Override
                public void onException(Exception e) {
                    Toast.makeText(app, R.string.sendingSMSError, Toast.LENGTH_LONG).show();
                }
            });
            request.execute();
        } else {
            Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
        }

    }


    private void updateTimer(long milliSec) {
        // The cast binds before the division, so the long becomes an int first, which is enough
        // for values up to 30 000. For example, 9500 gives 9, which is padded to "09", and 29999
        // gives 29.
        int seconds = (int) milliSec / 1000;
        String secondsString;
        if (seconds < 10) {
            secondsString = "0" + Integer.toString(seconds);
        } else {
            secondsString = Integer.toString(seconds);
        }

        String countDownText = getResources().getString(R.string.request_code_repeat_counter);
        // The resource string is used as a format pattern with the padded seconds as its single
        // argument.
        countDownText = String.format(countDownText, secondsString);
        countDownTimerTextView.setText(countDownText);
    }

}
