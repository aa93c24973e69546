/*
 * Types digits one at a time into a MaskedEditText with a phone mask and checks the text after
 * each step. Typed digits fill the '#' slots from the left and unfilled slots show X. Digits
 * beyond the last slot are dropped. Erasing every digit leaves the text empty.
 */
package br.com.sapereaude.maskedEditText;

import android.view.ContextThemeWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MaskedEditTextTest {

    private MaskedEditText field;

    @Before
    public void setUp() {
        field = new MaskedEditText(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat), null);
        // The mask has ten '#' slots; "+7(" and the separators are fixed characters.
        field.setMask("+7(###)###-##-##");
    }

    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            // Each key is inserted at the cursor, as keyboard input would be, so the field
            // reformats after each character.
            field.getText().insert(field.getSelectionStart(), String.valueOf(key));
        }
    }

    @Test
    public void incompleteNumberKeepsXSlots() {
        type("912345");
        assertEquals("+7(912)345-XX-XX", field.getText().toString());
    }

    @Test
    public void fullNumberHasNoXAndTakesNoMoreDigits() {
        // Eleven digits go into ten slots, so the final 0 is not shown.
        type("91234567890");
        assertEquals("+7(912)345-67-89", field.getText().toString());
    }

    @Test
    public void erasingEveryDigitLeavesTextEmptyForTheHint() {
        type("91");
        // This deletes the character just before the cursor, which is the last typed digit.
        field.getText().delete(field.getSelectionStart() - 1, field.getSelectionStart());
        assertEquals("+7(9XX)XXX-XX-XX", field.getText().toString());
        field.getText().delete(field.getSelectionStart() - 1, field.getSelectionStart());
        // Once the last digit is erased the text becomes empty, not a mask made only of X, so the
        // field's hint can show.
        assertEquals("", field.getText().toString());
    }
}
