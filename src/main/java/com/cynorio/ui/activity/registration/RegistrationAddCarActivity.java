/*
 * Collects the car step of driver registration: a typed car id plus a type, model and colour
 * chosen from three spinners whose options come from the server for the company saved earlier in
 * the registration shared preferences. Each time the screen starts, requestCompanyCarInfo fetches
 * the company's lists and hands them to the three adapters, and each spinner's selection listener
 * copies the chosen item's id into a field that starts at -1. The button runs validateCarId and,
 * if it passes, requestAddCar posts the car id, the three ids and the stored driver UUID, opening
 * RegistrationAddRefererActivity when a non-null response arrives.
 */
package com.cynorio.ui.activity.registration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.cynorio.R;
import com.cynorio.http.request.CarInfoFromCompanyRequest;
import com.cynorio.http.request.HttpPostRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.RegistrationAddCarRequest;
import com.cynorio.json.CarColor;
import com.cynorio.json.CarInfo;
import com.cynorio.json.CarModel;
import com.cynorio.json.CarType;
import com.cynorio.json.RegistrationUuid;
import com.cynorio.ui.activity.BaseActivity;
import com.cynorio.ui.adapter.CarColorAdapter;
import com.cynorio.ui.adapter.CarModelAdapter;
import com.cynorio.ui.adapter.CarTypeAdapter;

public class RegistrationAddCarActivity extends BaseActivity {
    private EditText carIdInputEditText;
    private Button rAddCarButton;


    /**
     * Read from the registration preferences in onCreate; it stays 0 when the key was never saved,
     * and 0 is then sent as the company id.
     */
    private int companyId;

    /**
     * Arrays from the last company-info response; spinner positions index straight into them, so
     * they must hold the same items in the same order the adapters were given.
     */
    private CarColor[] carColors;
    private CarModel[] carModels;
    private CarType[] carTypes;
    private CarColorAdapter carColorAdapter;
    private CarModelAdapter carModelAdapter;
    private CarTypeAdapter carTypeAdapter;
    /**
     * -1 means nothing selected yet, and validateCarId refuses to send while any of these three is
     * still -1; only the spinner selection callbacks change them.
     */
    private int carTypeId = -1;
    private int carModelId = -1;
    private int carColorId = -1;

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate repeats the request whenever the activity becomes
        // visible again, such as on returning from the next screen, and the adapters' data is
        // replaced each time.
        requestCompanyCarInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_registration_add_car);
        carIdInputEditText = findViewById(R.id.registration_editText_car_id);
        rAddCarButton = findViewById(R.id.registration_button_add_car);
        rAddCarButton.setOnClickListener(rAddCarButtonClickListener);
        // Reading companyId in onCreate puts it in place before onStart sends the company-info
        // request.
        SharedPreferences sharedPreferences = getSharedPreferences(RegistrationChooseCompanyActivity.REGISTRATION_VALUES, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_ID)) {
            companyId = sharedPreferences.getInt(RegistrationChooseCompanyActivity.REGISTRATION_VALUES_COMPANY_ID, 0);
        }
        init();
    }

    /**
     * Binds each spinner to its adapter and maps the selected position to an id from the matching
     * array; choosing position 2 of the model spinner sets carModelId to carModels[2].getId().
     */
    private void init() {
        carColorAdapter = new CarColorAdapter(this);
        Spinner carColorSpinner = findViewById(R.id.registration_spinner_car_color);
        carColorSpinner.setAdapter(carColorAdapter);
        carColorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                carColorId = carColors[position].getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        carModelAdapter = new CarModelAdapter(this);
        Spinner carModelSpinner = findViewById(R.id.registration_spinner_car_model);
        carModelSpinner.setAdapter(carModelAdapter);
        carModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                carModelId = carModels[position].getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        carTypeAdapter = new CarTypeAdapter(this);
        Spinner carTypeSpinner = findViewById(R.id.registration_spinner_car_type);
        carTypeSpinner.setAdapter(carTypeAdapter);
        carTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                carTypeId = carTypes[position].getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Checks in order: a non-blank car id after trimming, so "   " fails, then type, model and
     * colour selected; it stops at the first failure with a toast naming it, and returns true only
     * when all four pass.
     */
    private boolean validateCarId() {
        if (TextUtils.isEmpty(carIdInputEditText.getText().toString().trim())) {
            Toast.makeText(app, R.string.enter_carId, Toast.LENGTH_LONG).show();
            return false;
        }

        if (carTypeId == -1) {
            Toast.makeText(app, R.string.registration_add_car_type_error, Toast.LENGTH_LONG).show();
            return false;
        }
        if (carModelId == -1) {
            Toast.makeText(app, R.string.registration_add_car_model_error, Toast.LENGTH_LONG).show();
            return false;
        }
        if (carColorId == -1) {
            Toast.makeText(app, R.string.registration_add_car_color_error, Toast.LENGTH_LONG).show();
            return false;
        }


        return true;
    }

    private void requestCompanyCarInfo() {
        CarInfoFromCompanyRequest request = new CarInfoFromCompanyRequest(app, companyId);
        request.setOnResponseListener(new HttpRequest.OnResponseListener<CarInfo>() {
            @Override
            public void onResponse(CarInfo info) {
                // A null result leaves the previous arrays and adapter contents as they were and
                // only shows a toast.
                if (info == null) {
                    Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                } else {
                    carTypes = info.carTypes;
                    carModels = info.carModels;
                    carColors = info.carColors;
                    carColorAdapter.setData(carColors);
                    carModelAdapter.setData(carModels);
                    carTypeAdapter.setData(carTypes);
                }
            }

            @Override
            public void onException(Exception e) {
                Toast.makeText(app, R.string.request_execution_exeption, Toast.LENGTH_LONG).show();
            }
        });

        app.getRequestManager().execute(request);
    }


    /**
     * The label change marks a request in flight; every response path in requestAddCar sets the
     * further label again.
     */
    private View.OnClickListener rAddCarButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateCarId()) {
                rAddCarButton.setText(R.string.processing_request);
                requestAddCar();
            }
        }
    };

    private void requestAddCar() {
        // The car id is trimmed before sending, as validation trimmed it.
        RegistrationAddCarRequest request = new RegistrationAddCarRequest(app, carTypeId, carModelId,
                carColorId, carIdInputEditText.getText().toString().trim(), app.getPreferences().getPrefDriverUuid());
        // Null and non-null replies both restore the button label, but only a non-null one moves
        // on to the referrer screen.
        request.setOnResponseListener(new HttpPostRequest.OnResponseListenerForPostRequest<RegistrationUuid>() {
            @Override
            public void onResponse(RegistrationUuid response) {
                if (response == null) {
                    rAddCarButton.setText(R.string.button_further);
                    Toast.makeText(app, R.string.carInfoAndEmpSettingsResponseError, Toast.LENGTH_LONG).show();
                } else {
                    rAddCarButton.setText(R.string.button_further);
                    Intent intent = new Intent(RegistrationAddCarActivity.this, RegistrationAddRefererActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onException(Exception e) {
                rAddCarButton.setText(R.string.button_further);
                Toast.makeText(app, R.string.request_execution_exeption, Toast.LENGTH_LONG).show();
            }
        });
        request.execute();
    }
}
