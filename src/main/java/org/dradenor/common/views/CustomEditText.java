/*
 * An EditText that takes input from a custom keypad through KeypadListener. onKeyInput inserts
 * text at the cursor, and onDeleteKey removes one character next to it. Each rebuilds the whole
 * text with setText and then places the cursor again. The other keypad callbacks and
 * setUseNumericKeypad do nothing.
 */
package org.dradenor.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import unnamed.KeypadListener;

public class CustomEditText extends AppCompatEditText implements KeypadListener {

    private String lastText;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onKeyInput(String value) {
        // Inserts at the selection start, so a selected range is kept and the value goes before
        // it. The cursor then moves one place right, e.g. "12" with cursor at 1 and value "5"
        // becomes "152" with cursor at 2.
        int position = getSelectionStart();
        CharSequence leading = getText().subSequence(0, position);
        CharSequence trailing = getText().subSequence(position, length());
        setText(leading + value + trailing);
        setSelection(position+1);
    }

    @Override
    public void onUnused() {
    }

    /**
     * Acts as backspace at the end of the text and as forward delete elsewhere. "123" with cursor
     * at 3 becomes "12" with cursor at 2; with cursor at 1 it becomes "13" and the cursor stays at
     * 1. Empty text is left alone, and the result is also kept in lastText.
     */
    @Override
    public void onDeleteKey() {
        if(getText().length() > 0) {
            int currentPosition;
            CharSequence leading;
            CharSequence trailing;
            int position = getSelectionStart();
            if (position == this.length()) {
                if(this.length() <= 0) return;
                leading = getText().subSequence(0, position - 1);
                this.setText(lastText = leading.toString());
                currentPosition = this.getText().length();
            } else {
                leading = getText().subSequence(0, position);
                trailing = getText().subSequence(position + 1, length());
                this.setText(lastText = leading.toString() + trailing.toString());
                currentPosition = leading.length();

            }
            this.setSelection(currentPosition);
        }
    }

    @Override
    public void onDmsToggle() {
    }

    @Override
    public void onSecondaryKey() {
    }

    public void setUseNumericKeypad(boolean useNumericKeypad) {
    }
}
