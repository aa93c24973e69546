/*
 * Closing registration screen: shows the issued call sign, its password and the chosen company's
 * logo. When the button is pressed, it stores the call sign and password as the app login and
 * password and opens the authentication screen. The call sign and password arrive as int extras
 * from the driver group screen, and the logo URL comes from the shared registration preferences.
 */
package com.cynorio.ui.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.cynorio.R;
import com.cynorio.ui.activity.AuthActivity;
import com.cynorio.ui.activity.BaseActivity;

public class RegistrationEndActivity extends BaseActivity {

    private ImageView companyImageView;
    /**
     * Null when no logo was saved under the registration logo key.
     */
    private String companyLogo;
    /**
     * Decimal strings of the int extras, set in onCreate before the button can be pressed; for
     * example, call sign 1234 becomes the login "1234".
     */
    private String login;
    private String password;

    private SharedPreferences sharedPreferences;

    private View.OnClickListener rEndRegistrationButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            app.getPreferences().setLogin(login);
            app.getPreferences().setPassword(password);
            startActivity(new Intent(RegistrationEndActivity.this, AuthActivity.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_registration_end);

        TextView driverIdTextView = findViewById(R.id.step_eight_driver_id);
        TextView authPassTextView = findViewById(R.id.step_eight_driver_auth_pass);
        companyImageView = findViewById(R.id.logo_imageView);

        Button rEndRegistrationButton = findViewById(R.id.registration_button_end_registration);
        rEndRegistrationButton.setOnClickListener(rEndRegistrationButtonClickListener);

        sharedPreferences = getSharedPreferences(RegistrationChooseCompanyActivity.REGISTRATION_VALUES, Context.MODE_PRIVATE);

        if (sharedPreferences.contains(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_LOGO)) {
            companyLogo = sharedPreferences.getString(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_LOGO, "");
        }

        setCompanyLogo(companyLogo);

        final Intent intent = getIntent();
        // A missing extra reads as 0, which is then displayed and saved as "0".
        int callSign = intent.getIntExtra("callSign", 0);
        int callSignPassword = intent.getIntExtra("callSignPassword", 0);

        // The string resources are format patterns that take the int values.
        String driverId = String.format(getResources().getString(R.string.step_nine_driver_id), callSign);
        String driverAuthPass = String.format(getResources().getString(R.string.step_nine_auth_pass), callSignPassword);

        driverIdTextView.setText(driverId);
        authPassTextView.setText(driverAuthPass);

        login = String.valueOf(callSign);
        password = String.valueOf(callSignPassword);

    }

    private void setCompanyLogo(String logo) {
        // Picasso loads the image asynchronously and shows the bundled drawable while loading and
        // on failure. It scales the result to fit inside 300 by 200 pixels without cropping.
        Picasso.with(app)
                .load(logo)
                .placeholder(R.drawable.ic_taxi_logo_test_1024)
                .error(R.drawable.ic_taxi_logo_test_1024)
                .resize(300, 200)
                .centerInside()
                .into(companyImageView);
    }
}
