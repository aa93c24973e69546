package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Stand-in for the MaskedEditText library: '#' in the mask is a digit slot, other characters are literal; the
 * typed digits fill the slots in order and every unfilled slot shows as 'X'. With no digit typed the text is
 * empty, so the hint shows.
 */
public class MaskedEditText extends AppCompatEditText {

    private final StringBuilder digits = new StringBuilder();
    private String mask;
    private boolean rendering;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new Watcher());
    }

    public void setMask(String mask) {
        this.mask = mask;
        digits.setLength(0);
        setText("");
    }

    /** The number of slots before position {@code end} of the rendered text. */
    private int slots(int end) {
        int n = 0;
        for (int i = 0; i < Math.min(end, mask.length()); i++) {
            if (mask.charAt(i) == '#') {
                n++;
            }
        }
        return n;
    }

    /** Re-renders the text from the digits typed. */
    private class Watcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mask == null || rendering) {
                return;
            }
            // Removed text: the filled slots in it, or the last digit before it when it held only literals or 'X'.
            int from = Math.min(slots(start), digits.length());
            int to = Math.min(slots(start + before), digits.length());
            if (before > 0) {
                if (from == to && from > 0) {
                    from--;
                }
                digits.delete(from, to);
            }
            // Inserted text: its digits go into the slots from the cursor on.
            for (int i = start + count - 1; i >= start; i--) {
                if (Character.isDigit(s.charAt(i)) && digits.length() < slots(mask.length())) {
                    digits.insert(from, s.charAt(i));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mask == null || rendering) {
                return;
            }
            StringBuilder text = new StringBuilder();
            int cursor = 0;
            for (int i = 0, d = 0; i < mask.length() && digits.length() > 0; i++) {
                boolean slot = mask.charAt(i) == '#';
                text.append(slot ? (d < digits.length() ? digits.charAt(d) : 'X') : mask.charAt(i));
                if (slot && ++d == digits.length()) {
                    cursor = i + 1;
                }
            }
            rendering = true;
            s.replace(0, s.length(), text);
            rendering = false;
            Selection.setSelection(s, cursor);
        }
    }
}
