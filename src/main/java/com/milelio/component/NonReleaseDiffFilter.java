/*
 * A DiffFilter whose isRelease always returns false, whatever container it was built with.
 */
package com.milelio.component;

import com.milelio.component.dialog.MaxDialogContainer;
import com.milelio.core.ui.MaxElementManager;

public class NonReleaseDiffFilter implements MaxElementManager.DiffFilter {
  public NonReleaseDiffFilter(MaxDialogContainer container) {
  }

  @Override
  public boolean isRelease() {
    return false;
  }
}
