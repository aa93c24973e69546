/*
 * Runs sign-in in steps. onCreate asks for the companies near the last known location, or in the
 * default city id from resources, and onResponse fills a single-choice list, checking the saved
 * company. Choosing a company saves it and requests the app config, and the login form appears
 * only once that request answers. Signing in saves the credentials and starts MainService; the
 * screen moves on only when an AuthEvent arrives on the bus.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.http.request.AppConfigRequest;
import com.cynorio.http.request.CompaniesRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.json.AppConfig;
import com.cynorio.json.CompaniesBatch;
import com.cynorio.json.Company;
import com.cynorio.service.MainService;
import com.cynorio.socket.SocketEvents;
import com.cynorio.ui.activity.registration.RegistrationChooseCompanyActivity;
import com.cynorio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the driver chooses a company (found by the last location, else by the default city), which loads
 * its config, then signs in with login and password; MainActivity opens once the server accepts them.
 */
public class AuthActivity extends BaseActivity implements HttpRequest.OnResponseListener<CompaniesBatch> {
    /**
     * Kept in the same order as the adapter's names, so a list position maps straight to its
     * Company.
     */
    private List<Company> companies = new ArrayList<>();
    private ArrayAdapter<String> companiesAdapter;
    private ListView companiesListView;
    private View loginLayout;
    private EditText loginEditText;
    private EditText passwordEditText;

    public static void start(Context context) {
        Intent intent = new Intent(context, AuthActivity.class);
        // NEW_TASK lets start be called from a context that is not an activity, such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        companiesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        companiesListView = findViewById(R.id.auth_companies_listView);
        companiesListView.setAdapter(companiesAdapter);
        companiesListView.setOnItemClickListener((parent, view, position, id) -> chooseCompany(companies.get(position)));

        loginLayout = findViewById(R.id.auth_login_layout);
        // The form shows at once when a company was saved earlier; otherwise it stays hidden until
        // chooseCompany's config request answers.
        loginLayout.setVisibility(app.getPreferences().getCompany() != null ? View.VISIBLE : View.GONE);
        loginEditText = findViewById(R.id.auth_login_editText);
        passwordEditText = findViewById(R.id.auth_password_editText);
        // Fields are pre-filled from the saved credentials, so a returning driver only has to tap
        // sign in.
        loginEditText.setText(app.getPreferences().getLogin());
        passwordEditText.setText(app.getPreferences().getPassword());
        findViewById(R.id.auth_button_sign_in).setOnClickListener(view -> signIn());
        findViewById(R.id.auth_button_register).setOnClickListener(view -> startActivity(new Intent(this, RegistrationChooseCompanyActivity.class)));

        Location location = app.getLocationManager().getLastLocation();
        CompaniesRequest request = location != null ? new CompaniesRequest(app, location)
                : new CompaniesRequest(app, Long.parseLong(getString(R.string.default_city_id)));
        request.setOnResponseListener(this);
        app.getRequestManager().execute(request);
    }

    @Override
    public void onResponse(CompaniesBatch batch) {
        // A null batch or list leaves the previous list and adapter unchanged.
        if (batch == null || batch.companies == null)
            return;
        companies = batch.companies;
        companiesAdapter.clear();
        Company chosen = app.getPreferences().getCompany();
        for (int i = 0; i < companies.size(); i++) {
            companiesAdapter.add(companies.get(i).name);
            // Marks the row whose id equals the saved company's id; comparing ids rather than
            // objects lets a freshly parsed Company match the stored one.
            companiesListView.setItemChecked(i, chosen != null && chosen.id == companies.get(i).id);
        }
    }

    @Override
    public void onException(Exception e) {
        // Both the companies request and the config request end here on failure, with the same
        // toast.
        Utils.makeToast(this, getString(R.string.request_execution_exeption));
    }

    private void chooseCompany(Company company) {
        // Stored before the config request runs, so the choice stays saved even if that request
        // then fails; a failure leaves the login form as it was.
        app.getPreferences().setCompany(company);
        AppConfigRequest request = new AppConfigRequest(app);
        request.setOnResponseListener(new HttpRequest.OnResponseListener<AppConfig>() {
            @Override
            public void onResponse(AppConfig response) {
                // The config itself is not read here: any answer reveals the form.
                loginLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onException(Exception e) {
                AuthActivity.this.onException(e);
            }
        });
        app.getRequestManager().execute(request);
    }

    private void signIn() {
        String login = loginEditText.getText().toString().trim();
        // The login is trimmed but the password is not, so spaces in the password are kept; a
        // login of only spaces counts as empty.
        String password = passwordEditText.getText().toString();
        if (login.isEmpty() || password.isEmpty()) {
            Utils.makeToast(this, getString(R.string.enter_login_and_password));
            return;
        }
        app.getPreferences().setLogin(login);
        app.getPreferences().setPassword(password);
        // Starting the service is the whole sign-in step here; no result comes back to this
        // method, only a later AuthEvent.
        startService(new Intent(this, MainService.class));
    }

    /**
     * A handler named by the event bus's main-thread convention, run for each AuthEvent; finishing
     * keeps Back from returning to sign-in.
     */
    public void onEventMainThread(SocketEvents.AuthEvent event) {
        MainActivity.start(this);
        finish();
    }
}
