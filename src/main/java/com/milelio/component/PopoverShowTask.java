/*
 * Runnable that carries out the steps to show a popover. When dismissOnTouch is set, it first
 * installs a click handler on the touch layer. It then adds the still-invisible touch layer to the
 * container and registers the container with the display's dialog container and back handling.
 * Finally it makes the container visible and attaches the popover's global layout listener.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.common.display.MaxUIDisplay;
import com.milelio.component.popover.MaxUIPopover;
import com.milelio.layout.FlexboxLayout;

public class PopoverShowTask implements Runnable {
    public final MaxUIPopover popover;

    public PopoverShowTask(MaxUIPopover popover) {
        this.popover = popover;
    }

    @Override
    public void run() {
        if (popover.dismissOnTouch) {
            ((ClickableFlexbox) popover.touchLayout.getView()).setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissal waits 100 ms and is then posted to the engine handler, so
                    // hideOverlay runs on that handler's thread and not inside the click callback.
                    v.postDelayed(() -> popover.getEngineHandler().post(() -> popover.hideOverlay(true)), 100L);
                }
            });
        }
        // The touch layer is added while invisible.
        popover.touchLayout.setVisibility("invisible");
        popover.container.add(popover.touchLayout);
        // Registration happens only for a MaxUIDisplay that has no dialog container for this
        // popover id yet. Removing before adding keeps the view from being attached twice under
        // the same id.
        if (popover.getDisplay() instanceof MaxUIDisplay && !popover.getDisplay().hasDialogContainer(popover.getId())) {
            popover.getDisplay().removeFromDialogContainer(popover.container.getView(), popover.getId());
            popover.getDisplay().addToDialogContainer(popover.container.getView(), popover.getId());
            popover.getDisplay().addBackInterceptor(popover);
        }
        // After the container becomes visible, the layout listener on the touch layer is removed
        // and then added again, so running this task more than once still leaves a single
        // registration.
        popover.container.setVisibility("visible");
        ((FlexboxLayout) popover.touchLayout.getView()).getViewTreeObserver().removeOnGlobalLayoutListener(popover.layoutListener);
        ((FlexboxLayout) popover.touchLayout.getView()).getViewTreeObserver().addOnGlobalLayoutListener(popover.layoutListener);
    }
}
