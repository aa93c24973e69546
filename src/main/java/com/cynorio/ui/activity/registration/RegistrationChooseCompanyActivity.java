/*
 * First registration step. It fetches employment settings each time the screen starts, then shows
 * the returned companies in a list or, when there is exactly one, picks it automatically. Either
 * way, the chosen company id, its logo and the settings' phone mask are written to the shared
 * registration preferences under the public keys below, and the phone number screen is opened. The
 * later registration screens read those values back. onCreate must run before the response
 * arrives, because it sets the list view and the preferences that the handler uses.
 */
package com.cynorio.ui.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.http.request.EmploymentRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.json.CompanyInfo;
import com.cynorio.json.EmploymentSettings;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.adapter.VirtualCompanyAdapter;

public class RegistrationChooseCompanyActivity extends BaseActivity {

    /**
     * Public so that the other registration screens open the same preferences file and read the
     * same keys.
     */
    public static final String REGISTRATION_VALUES = "driverRegistration";
    public static final String REGISTRATION_VALUES_COMPANY_ID = "companyId";
    public static final String REGISTRATION_VALUES_COMPANY_LOGO = "companyLogo";
    public static final String REGISTRATION_VALUES_PHONE_MASK = "phoneMask";

    private RecyclerView companiesRecyclerView;
    private SharedPreferences sharedPreferences;
    /**
     * Copied from the latest settings response and saved with whichever company is chosen; it is
     * null until a response arrives.
     */
    private String companyPhoneMask;

    private EmploymentSettings employmentSettings;
    private VirtualCompanyAdapter adapter;



    private View.OnClickListener rChooseCompanyButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Before the companies have loaded there is no adapter, and so nothing chosen.
            int companyId = adapter != null ? adapter.getCompanyId() : 0;
            String companyLogo = adapter != null ? adapter.getCompanyLogo() : null;
            // Needs both a positive id and a selection; a last selected position of -1 is treated
            // as nothing chosen yet.
            if (companyId > 0 && adapter.getLastSelectedPosition() != -1) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(REGISTRATION_VALUES_COMPANY_ID, companyId);
                editor.putString(REGISTRATION_VALUES_COMPANY_LOGO, companyLogo);
                editor.putString(REGISTRATION_VALUES_PHONE_MASK, companyPhoneMask);
                // apply writes to disk asynchronously, but the in-memory values are visible at
                // once to the screen opened next.
                editor.apply();
                final Intent intent = new Intent(RegistrationChooseCompanyActivity.this, RegistrationAddPhoneNumberActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(app, R.string.registration_choose_company_warning, Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Requesting in onStart rather than onCreate reloads the companies each time the screen
        // becomes visible again.
        requestEmploymentSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_registration_choose_company);

        companiesRecyclerView = findViewById(R.id.companies_recyclerview);

        Button rChooseCompanyButton = findViewById(R.id.registration_button_choose_company);
        rChooseCompanyButton.setOnClickListener(rChooseCompanyButtonClickListener);

        sharedPreferences = getSharedPreferences(REGISTRATION_VALUES, Context.MODE_PRIVATE);

    }

    private void initViews() {

        CompanyInfo[] companyInfo = employmentSettings.companyInfo;

        // A new adapter is built for every response, so any earlier selection in the list is
        // dropped.
        adapter = new VirtualCompanyAdapter(companyInfo);

        companiesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        companiesRecyclerView.setAdapter(adapter);

    }

    private void requestEmploymentSettings() {
        final EmploymentRequest request = new EmploymentRequest(app);
        request.setOnResponseListener(new HttpRequest.OnResponseListener<EmploymentSettings>() {
            @Override
            public void onResponse(EmploymentSettings response) {
                // Stored even when null; initViews is only reached after the null check, so it
                // always sees a non-null value.
                employmentSettings = response;


                if (response == null) {
                    Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                } else {

                    companyPhoneMask = employmentSettings.getPhoneMask();

                    // a single company is chosen without asking the driver
                    if (response.companyInfo.length == 1) {

                        // With a single company, its id and logo are saved and the next screen
                        // opens without the list being shown. Because this runs from onStart,
                        // coming back to this screen forwards again.
                        int companyId = response.companyInfo[0].getCompanyId();
                        String companyLogo = response.companyInfo[0].getCompanyLogo();

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(REGISTRATION_VALUES_COMPANY_ID, companyId);
                        editor.putString(REGISTRATION_VALUES_COMPANY_LOGO, companyLogo);
                        editor.putString(REGISTRATION_VALUES_PHONE_MASK, companyPhoneMask);
                        editor.apply();

                        final Intent intent = new Intent(RegistrationChooseCompanyActivity.this, RegistrationAddPhoneNumberActivity.class);
                        startActivity(intent);
                    } else {
                        initViews();
                    }
                }

            }

            @Override
            public void onException(Exception exception) {
                Toast.makeText(app, R.string.request_execution_exeption, Toast.LENGTH_LONG).show();
            }
        });
        app.getRequestManager().execute(request);
    }

}
