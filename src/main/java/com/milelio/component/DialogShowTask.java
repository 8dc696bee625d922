/*
 * A Runnable that shows a dialog container. It adds the background view to the display's dialog
 * layer, registers the back interceptor, then makes the dialog visible and applies its border
 * radius.
 */
package com.milelio.component;

import com.milelio.common.log.MaxUILogger;
import com.milelio.component.dialog.MaxDialogContainer;

public class DialogShowTask implements Runnable {

  public final MaxDialogContainer container;

  public DialogShowTask(MaxDialogContainer container) {
    this.container = container;
  }

  @Override
  public void run() {
    // With no display there is nowhere to attach the dialog. An id already present means it is
    // shown, so a repeated run adds nothing twice.
    if (container.getDisplay() == null) {
      return;
    }
    if (container.getDisplay().hasDialogContainer(MaxDialogContainer.getDialogId(container))) {
      return;
    }

    MaxUILogger.d("dialog set Visible = " + this + " " + this.hashCode());

    container.getDisplay().addToDialogContainer(container.background.getView(),
      MaxDialogContainer.getDialogIdForLog(container));

    container.getDisplay().addBackInterceptor(container);

    container.background.setVisibility("visible");
    container.applyBorderRadius();
  }
}
