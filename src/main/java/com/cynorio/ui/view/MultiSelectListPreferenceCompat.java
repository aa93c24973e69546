package com.cynorio.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Set;

/**
 * A preference that shows its entries as a dialog of checkboxes and stores the values of the checked ones as a
 * string set. The entries are set in code.
 */
public class MultiSelectListPreferenceCompat extends DialogPreference {
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private final Set<String> mValues = new HashSet<>();
    // the values as checked in the open dialog, saved on OK when changed
    Set<String> mNewValues = new HashSet<>();
    boolean mPreferenceChanged;

    public MultiSelectListPreferenceCompat(Context context) {
        super(context);
    }

    public MultiSelectListPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntries(CharSequence[] entries) {
        mEntries = entries;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        mEntryValues = entryValues;
    }

    public CharSequence[] getEntryValues() {
        return mEntryValues;
    }

    /** Stores the values; the set is copied first, so listeners of the file already see them in getValues(). */
    public void setValues(Set<String> values) {
        mValues.clear();
        mValues.addAll(values);
        persistStringSet(values);
    }

    public Set<String> getValues() {
        return mValues;
    }

    /** The index of the entry value, or -1. */
    public int findIndexOfValue(String value) {
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    boolean[] getSelectedItems(Set<String> values) {
        boolean[] selected = new boolean[mEntryValues.length];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = values.contains(mEntryValues[i].toString());
        }
        return selected;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        mNewValues = new HashSet<>(mValues);
        mPreferenceChanged = false;
        builder.setMultiChoiceItems(mEntries, getSelectedItems(mValues),
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        String value = mEntryValues[which].toString();
                        mPreferenceChanged |= isChecked ? mNewValues.add(value) : mNewValues.remove(value);
                    }
                });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && mPreferenceChanged && callChangeListener(mNewValues)) {
            setValues(mNewValues);
        }
        mPreferenceChanged = false;
    }

    // called with a stored value only: there is no default value
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setValues(getPersistedStringSet(mValues));
    }
}
