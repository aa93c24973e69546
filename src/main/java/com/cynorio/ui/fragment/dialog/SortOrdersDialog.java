/*
 * show stores the tab id in the arguments. The dialog preselects that tab's stored choice and, on
 * a tap, writes the tapped index under the tab's key and closes. Readers call getSortOrder with
 * the same preferences and get BY_TIME for a tab that was never set.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cynorio.App;
import com.cynorio.R;

import java.util.Locale;

/**
 * Chooses how a broadcast tab sorts its orders (R.array.sort_orders: by time, by price, by distance); the choice is
 * kept per tab in the app's preferences.
 */
public class SortOrdersDialog extends DialogFragment {
    /**
     * These values are positions in R.array.sort_orders, since the tapped position is stored as
     * is, so the array's item order must match these constants.
     */
    public static final int BY_TIME = 0;
    public static final int BY_PRICE = 1;
    public static final int BY_DISTANCE = 2;
    private static final String ARG_TAB_ID = "tab_id";

    public static void show(FragmentManager fragmentManager, int tabId) {
        SortOrdersDialog dialog = new SortOrdersDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_ID, tabId);
        dialog.setArguments(args);
        dialog.show(fragmentManager, "SortOrdersDialog");
    }

    /** The preference key of a tab's sort order. */
    public static String getKey(int tabId) {
        // Locale.US keeps the digits ASCII in every locale, so the key stays stable; tab 3 gives
        // "pref_sort_orders_tab_3".
        return String.format(Locale.US, "pref_sort_orders_tab_%d", tabId);
    }

    public static int getSortOrder(SharedPreferences preferences, int tabId) {
        return preferences.getInt(getKey(tabId), BY_TIME);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int tabId = requireArguments().getInt(ARG_TAB_ID);
        final SharedPreferences preferences = ((App) requireContext().getApplicationContext()).getPreferences().getSharedPreferences();
        return new AlertDialog.Builder(requireActivity())
                .setSingleChoiceItems(R.array.sort_orders, getSortOrder(preferences, tabId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply writes to disk in the background but updates the in-memory values
                        // at once, so a getSortOrder right after this already sees the new choice.
                        preferences.edit().putInt(getKey(tabId), which).apply();
                        // There is no OK button, so a tap both saves the choice and closes the
                        // dialog.
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
