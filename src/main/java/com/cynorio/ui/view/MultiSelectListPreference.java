package com.cynorio.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cynorio.R;

import java.util.HashSet;
import java.util.Set;

/**
 * A {@link Preference} that displays a list of entries as a dialog and allows multiple selections using checkboxes.</p> This
 * preference will store a set of strings into the SharedPreferences. This set will contain the values of the selected entries.
 * 
 * <p>
 * Be sure to keep a copy of the original {@link Set} returned by {@link SharedPreferences#getStringSet}; otherwise your changes
 * will not be saved! This is a common mistake. Most programmers assume that only a call to
 * {@link SharedPreferences.Editor#putStringSet(String, Set)} is needed. In fact, you may change the set returned by
 * {@link SharedPreferences#getStringSet}, but that will not work because that set is not guaranteed to be kept by
 * {@link SharedPreferences}. Furthermore that change is not guaranteed to be written to the preferences file correctly. Take a
 * copy in a new {@link Set} to keep any changes.
 * </p>
 */
public class MultiSelectListPreference extends MultiSelectListPreferenceCompat {
    // Flag to know the state
    private boolean allSelected = false;
    private boolean[] selected;

    public MultiSelectListPreference(Context context) {
        super(context);
    }

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // On test si tous les éléments ont été sélectionné
        allSelected = getValues().size() == getEntryValues().length;
        // On ajoute un bouton permettant la sélection / déselection de tous les éléments
        builder.setNeutralButton(getSelectButtonText(), null); // Settin the listener here will not work when the AlertDialog is open
    }

    private int getSelectButtonText() {
        return !allSelected ? R.string.select_all : R.string.deselect_all;
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // The neutral button exists only once the dialog is shown, so this must run after
        // super.showDialog.
        final AlertDialog dialog = (AlertDialog) getDialog();
        final Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        // Listener here because the preference is not updated when it is clicked
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!allSelected) { // select all items
                    selectAll(dialog);
                } else { // Deselect all items
                   deselectAll(dialog);
                }
                // Toggled after acting, so the button label always names the next action.
                allSelected = !allSelected;
                button.setText(getSelectButtonText());
            }
        });

        // To apply the selected items
        ListView listView = dialog.getListView();
        // Reapplies stored values to the list; values no longer among the entry values give index
        // -1 and are skipped.
        Set<String> values = getValues();
        for (String value : values) {
            int index = findIndexOfValue(value);
            if (index >= 0) {
                setItemChecked(listView, index, true);
            }
        }
    }

    public void selectAll(AlertDialog dialog) {
        // Building result Set
        Set<String> values = new HashSet<>();
        CharSequence[] entryValues = getEntryValues();
        ListView listView = dialog.getListView();
        // Assumes the adapter count matches the entry values array; a longer list would throw.
        int size = dialog.getListView().getAdapter().getCount();
        for (int i = 0; i < size; ++i) {
            setItemChecked(listView, i, true);
            values.add(entryValues[i].toString());
        }
        setNewValues(values);
       }

    private void deselectAll(AlertDialog dialog) {
        // Remove result Set
        int size = dialog.getListView().getAdapter().getCount();
        ListView listView = dialog.getListView();
        for (int i = 0; i < size; ++i) {
            setItemChecked(listView, i, false);
        }
        setNewValues(new HashSet<String>());
    }

    // Checks an item in the list and records its state
    private void setItemChecked(ListView listView, int index, boolean selected) {
        listView.setItemChecked(index, selected);
        // Depends on selected having been filled by getSelectedItems before the dialog is shown;
        // otherwise this throws on null.
        this.selected[index] = selected;
    }

    /**
     * Allows to change field {@link #mNewValues}
     * 
     * @param values Values to apply
     */
    public void setNewValues(Set<String> values) {
        mNewValues = values;
        // Marks the preference changed so the new set is saved when the dialog closes with a
        // positive result.
        mPreferenceChanged = true;
    }

    @Override
    boolean[] getSelectedItems(Set<String> values) {
        // Keeps the array the parent builds so later check changes are written into it too.
        selected = super.getSelectedItems(values);
        return selected;
    }
}
