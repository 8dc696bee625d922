/*
 * Bridges EditText edits to Input. For each change, the dirty mark comes first and the text
 * listener last, whether the text was typed or set from code.
 */
package com.milelio.component;

import android.text.Editable;
import android.text.TextWatcher;

import com.milelio.component.atom.input.Input;

/**
 * Marks the input dirty before every edit and reports the full text after each one.
 */
public class InputPlainTextWatcher implements TextWatcher {

    public final Input input;

    public InputPlainTextWatcher(Input input) {
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Input.markDirty(input);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no listener set, the change is not reported.
        Input.OnTextListener listener = input.textListener;
        // The listener is read on every change, so a listener set after this watcher was attached
        // still receives the text.
        if (listener != null) {
            listener.onText(s.toString());
        }
    }
}
