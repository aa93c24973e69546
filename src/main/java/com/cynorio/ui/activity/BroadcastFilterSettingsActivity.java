/*
 * Preference screen for one broadcast filter tab, identified by the tab id and name passed in the
 * start intent. Values are stored in a per-tab SharedPreferences file named from the id. A
 * FilterPreferences built for the same id decides which filter rows stay and supplies the numbers
 * shown in the summaries. Summaries are refreshed on start and whenever a matching key changes,
 * through a listener registered only between onStart and onStop. Leaving with the back button asks
 * the client to reconnect.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Parking;
import com.cynorio.filter.FilterPreferences;
import com.cynorio.ui.view.MultiSelectListPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BroadcastFilterSettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Intent extra keys read back in onCreate; a missing id defaults to 0.
     */
    public static final String TAB_ID = "tab_id";
    public static final String TAB_NAME = "tab_name";

    public EditTextPreference radiusPreference;
    public EditTextPreference pricePreference;

    private MultiSelectListPreference destinationParkingPreference;
    private CheckBoxPreference nonePricePreference;
    private CheckBoxPreference autoAcceptPreference;
    private SharedPreferences sharedPreferences;
    private App app;
    private FilterPreferences filterPreference;

    /**
     * Method for start activity
     * @param context context
     * @param id id
     * @param name name
     */
    public static void start(Context context, int id, String name) {
        Intent intent = new Intent(context, BroadcastFilterSettingsActivity.class);
        intent.putExtra(TAB_ID, id);
        intent.putExtra(TAB_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (App) getApplication();
        applyTheme();
        super.onCreate(savedInstanceState);

        int tabId = getIntent().getIntExtra(TAB_ID, 0);

        filterPreference = new FilterPreferences(app, tabId);

        String tabName = getIntent().getStringExtra(TAB_NAME);

        PreferenceManager preferenceManager = getPreferenceManager();
        // Must be set before addPreferencesFromResource so the inflated preferences read and write
        // this tab's file; for example, tab id 7 uses the file "tab_7".
        preferenceManager.setSharedPreferencesName(String.format(Locale.US, "tab_%d", tabId));
        addPreferencesFromResource(R.xml.broadcast_filters);

        PreferenceCategory category = (PreferenceCategory) findPreference("filtersCategory");
        category.setTitle(tabName);

        // Taken after the file name is set, so the change listener watches the same per-tab file.
        sharedPreferences = preferenceManager.getSharedPreferences();

        // References are taken before removeDisabledPreferences runs, so they stay valid after
        // their rows are removed, and onStart still updates their summaries.
        radiusPreference = (EditTextPreference) findPreference("pref_filter_radius");
        pricePreference = (EditTextPreference) findPreference("pref_filter_min_price");
        nonePricePreference = (CheckBoxPreference) findPreference("pref_filter_none_price");
        autoAcceptPreference = (CheckBoxPreference) findPreference("pref_auto_accept");
        destinationParkingPreference = (MultiSelectListPreference)
                findPreference("pref_filter_destination_parking");

        removeDisabledPreferences(category);
        initDestinationParkingPreference();
    }

    /**
     * Must run before super.onCreate: the app's light theme maps to the light AppCompat theme, and
     * any other theme maps to the dark one.
     */
    private void applyTheme() {
        setTheme(app.getPreferences().getCurrentTheme()
                == R.style.Theme_MobileDriver_Light ?
                R.style.Theme_AppCompat_Light_DarkActionBar : R.style.Theme_AppCompat);
    }

    /**
     * The price filter removes two rows together, the minimum price and the none-price checkbox.
     */
    private void removeDisabledPreferences(PreferenceCategory category) {
        if (!filterPreference.isRadiusFilterEnabled()) {
            category.removePreference(radiusPreference);
        }
        if (!filterPreference.isPriceFilterEnabled()) {
            category.removePreference(pricePreference);
            category.removePreference(nonePricePreference);
        }
        if (!filterPreference.isDestinationFilterEnabled()) {
            category.removePreference(destinationParkingPreference);
        }
        if (!filterPreference.isAutoAcceptFilterEnabled()) {
            category.removePreference(autoAcceptPreference);
        }
    }

    /**
     * Builds parallel label and value arrays one slot longer than the parking list; with parkings
     * A (id 5) and B (id 9) the values are "-1", "5", "9".
     */
    private void initDestinationParkingPreference() {
        List<Parking> parkings = Parking.getAll();
        String[] entries = new String[parkings.size() + 1];
        String[] entryValues = new String[parkings.size() + 1];

        //first index as -1 as none-destination value
        entries[0] = getString(R.string.none_parking);
        entryValues[0] = String.valueOf(-1);

        for (int i = 0; i < parkings.size(); i++) {
            Parking p = parkings.get(i);
            entries[i + 1] = p.name;
            entryValues[i + 1] = String.valueOf(p.parkingId);
        }

        destinationParkingPreference.setEntries(entries);
        destinationParkingPreference.setEntryValues(entryValues);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStart() {
        // Summaries are refreshed before the listener is attached, since changes made while
        // stopped are not delivered to it.
        super.onStart();
        updatePricePreferenceSummary(pricePreference);
        updateRadiusPreferenceSummary(radiusPreference);
        updateDestinationParkingPreferenceSummary(destinationParkingPreference);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Update price summary
     * @param preference preference
     */
    public void updatePricePreferenceSummary(EditTextPreference preference) {
        // %d requires an integral price value; for example, a price of 50 gives "50" followed by
        // the currency string.
        preference.setSummary(String.format(Locale.US, "%d %s", filterPreference.getPriceFilter(),
                app.getPreferences().getCurrency()));
    }

    /**
     * Update radius summary
     * @param preference preference
     */
    public void updateRadiusPreferenceSummary(EditTextPreference preference) {
        preference.setSummary(String.format(Locale.US, "%d %s", filterPreference.getRadiusFilter(),
                getString(R.string.meters)));
    }

    /**
     * Update destination parking summary
     * @param preference preference
     */
    public void updateDestinationParkingPreferenceSummary(MultiSelectListPreference preference) {
        // Maps each stored value to its label through the entry list and skips values with no
        // entry. For example, {"-1","9"} gives the none-parking label and B's name in the set's
        // iteration order, and an empty set gives an empty summary.
        Set<String> values = preference.getValues();
        CharSequence[] entries = preference.getEntries();

        List<CharSequence> titles = new ArrayList<>();
        for (String value : values) {
            int indexOfValue = preference.findIndexOfValue(value);
            if (indexOfValue != -1) {
                titles.add(entries[indexOfValue]);
            }
        }

        StringBuilder summary = new StringBuilder();
        if (titles.size() > 0) {
            summary.append(titles.get(0));
        }
        if (titles.size() > 1) {
            for (int i = 1; i < titles.size(); i++) {
                summary
                        .append(", ")
                        .append(titles.get(i));
            }
        }
        preference.setSummary(summary.toString());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only this exit path asks the client to reconnect.
        app.getClient().reconnect();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys, such as the none-price and auto-accept checkboxes, get no summary update.
        if (key.equals("pref_filter_min_price")) {
            updatePricePreferenceSummary(pricePreference);
        }
        else if (key.equals("pref_filter_radius")) {
            updateRadiusPreferenceSummary(radiusPreference);
        }
        else if (key.equals("pref_filter_destination_parking")) {
            updateDestinationParkingPreferenceSummary(destinationParkingPreference);
        }
    }
}
