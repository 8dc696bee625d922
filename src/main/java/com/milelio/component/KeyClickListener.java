/*
 * A click listener that passes a clicked TextView's current text to the keyboard callback's
 * onText; clicks on any other view are ignored.
 */
package com.milelio.component;

import android.view.View;
import android.widget.TextView;

import com.milelio.component.dsl.keyboard.MaxUIKeyboard;

public class KeyClickListener implements View.OnClickListener {
  public final MaxUIKeyboard.KeyActionCallback listener;

  public KeyClickListener(MaxUIKeyboard.KeyActionCallback listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    // Button extends TextView, so button keys also reach onText.
    if (v instanceof TextView) {
      listener.onText(((TextView) v).getText().toString());
    }
  }
}
