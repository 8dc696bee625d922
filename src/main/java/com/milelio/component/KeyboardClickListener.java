/*
 * Forwards a view click as a keyboard update, but only when the wrapped callback also implements
 * KeyboardListener; otherwise the click does nothing.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.dsl.keyboard.MaxUIKeyboard;

public class KeyboardClickListener implements View.OnClickListener {
	public final MaxUIKeyboard.KeyActionCallback delegate;

	public KeyboardClickListener(MaxUIKeyboard.KeyActionCallback callback) {
		this.delegate = callback;
	}

	@Override
	public void onClick(View v) {
		if (this.delegate instanceof KeyboardListener) {
			((KeyboardListener) this.delegate).onKeyboardUpdate();
		}
	}
}
