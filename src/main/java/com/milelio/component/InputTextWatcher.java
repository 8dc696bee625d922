package com.milelio.component;

import android.text.Editable;
import android.text.TextWatcher;

import com.milelio.component.atom.input.Input;

public class InputTextWatcher implements TextWatcher {
	public final Input input;

	public InputTextWatcher(Input input) {
		this.input = input;
	}

	public void afterTextChanged(Editable editable) {
	}

	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		Input.markDirty(this.input);
	}

	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		Input.OnTextListener listener = this.input.textListener;
		if (listener != null) {
			listener.onText(sequence.toString());
		}
		// Remembers the new text before pushing it quietly, so defaultText and the field both hold
		// the text from the latest change.
		this.input.defaultText = sequence.toString();
		this.input.setValueQuietly(this.input.defaultText, false);
	}
}
