/*
 * Final choice of the registration flow: loads the driver groups and the driver rate for the saved
 * company and lets the driver pick a group from a spinner. It then sends the driver UUID, company
 * id, rate id and group id to complete registration. onCreate reads companyId from the shared
 * registration preferences and sets up the spinner before onStart fires the group request, so that
 * request always sees the saved id. A successful completion passes the new call sign and its
 * password as intent extras to the end screen.
 */
package com.cynorio.ui.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.http.request.DriverGroupAndRateRequest;
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.RegistrationCompleteRequest;
import com.cynorio.json.DriverGroup;
import com.cynorio.json.DriverGroupResponse;
import com.cynorio.json.NewCallSignResponse;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.adapter.DriverGroupAdapter;

public class RegistrationChooseDriverGroupActivity extends BaseActivity {

    private Button completeRegistrationButton;

    /**
     * Kept in the same order as the data given to driverGroupAdapter, so a spinner position
     * indexes straight into it.
     */
    private DriverGroup[] driverGroups;
    private DriverGroupAdapter driverGroupAdapter;

    private int companyId;
    /**
     * Taken from the group response; stays 0 until a response arrives.
     */
    private int driverRateId;
    /**
     * 0 means no group has been picked yet; the complete button refuses to proceed until this is
     * positive.
     */
    private int driverGroupId;

    private View.OnClickListener completeRegistrationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A group whose id is 0 or below is rejected the same way as no selection at all.
            if (driverGroupId > 0) {
                completeRegistrationButton.setText(R.string.processing_request);
                requestCompleteRegistration();
            } else {
                Toast.makeText(app, R.string.registration_add_driver_group_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the groups and the rate are reloaded whenever the screen
        // returns.
        requestDriverGroupsAndRate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_registration_choose_driver_group);

        completeRegistrationButton = findViewById(R.id.registration_button_complete);
        completeRegistrationButton.setOnClickListener(completeRegistrationOnClickListener);

        SharedPreferences sharedPreferences = getSharedPreferences(RegistrationChooseCompanyActivity.REGISTRATION_VALUES, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_ID)) {
            companyId = sharedPreferences.getInt(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_ID, 0);
        }

        init();
    }

    private void init() {
        // The adapter starts empty and is filled by setData when the group response arrives.
        driverGroupAdapter = new DriverGroupAdapter(this);
        Spinner spinner = findViewById(R.id.registration_spinner_driver_group);
        spinner.setAdapter(driverGroupAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the group at the selected position in driverGroups, which relies on
                // that array matching the data the adapter shows.
                driverGroupId = driverGroups[position].getDriverGroupId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    private void requestDriverGroupsAndRate() {
        final DriverGroupAndRateRequest request = new DriverGroupAndRateRequest(app, companyId);
        request.setOnResponseListener(new HttpRequest.OnResponseListener<DriverGroupResponse>() {
            @Override
            public void onResponse(DriverGroupResponse response) {

                if (response == null) {
                    Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                } else {
                    driverGroups = response.driverGroups;
                    // The response carries a single rate, and its id is kept for the completion
                    // request.
                    driverRateId = response.driverRate.getId();
                    driverGroupAdapter.setData(driverGroups);
                }
            }

            @Override
            public void onException(Exception exception) {
                Toast.makeText(app, R.string.request_execution_exeption, Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }

    private void requestCompleteRegistration() {
        // Sends the rate and group ids held at the moment of the click, with the company id read
        // in onCreate.
        final RegistrationCompleteRequest request = new RegistrationCompleteRequest(app, app.getPreferences().getPrefDriverUuid(),
                companyId, driverRateId, driverGroupId);

        request.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<NewCallSignResponse>() {
            @Override
            public void onResponse(NewCallSignResponse response) {
                if (response == null) {
                    completeRegistrationButton.setText(R.string.button_further);
                    Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                } else {
                                Log.d("ANSWER", String.valueOf(response.getNewCallSign()));
                                final Intent intent = new Intent(RegistrationChooseDriverGroupActivity.this, RegistrationEndActivity.class);
                                // The extra keys must match the ones RegistrationEndActivity reads
                                // with getIntExtra.
                                intent.putExtra("callSign", response.getNewCallSign());
                                intent.putExtra("callSignPassword", response.getNewCallSignPassword());
                                completeRegistrationButton.setText(R.string.button_further);
                                startActivity(intent);
                    }
                }

            @Override
            public void onException(Exception exception) {
                completeRegistrationButton.setText(R.string.button_further);
                Toast.makeText(app, R.string.request_execution_exeption, Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }
}
