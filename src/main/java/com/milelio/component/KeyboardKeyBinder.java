/*
 * Builds a key view from the container's context and the callback. A click on it runs the
 * callback's onAction, and the key is appended to the container.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.core.Component;

public class KeyboardKeyBinder implements KeyboardBinder {
  @Override
  public void bindKeyboard(MaxUIFlexbox container, Component.OnPressFunc pressAction, Component.OnReleaseFunc releaseAction, MaxUIKeyboard.KeyActionCallback callback) {
    Component keyView = BooleanParser.createKeyView(container.getMaxUIContext(), callback);
    keyView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        callback.onAction();
      }
    });
    container.add(keyView);
  }
}
