/*
 * Builds a bottom-sheet picker overlay: a full-size backdrop holding a panel with a PickerTitle
 * bar above a content area that contains a "No Data" text and a MaxUIPicker. setShown attaches the
 * backdrop to the display's dialog container and registers a back interceptor, and detaches both
 * on close. On close it passes the picker's selected options to the SelectPickerListener held in
 * selectionCallback. The title's Cancel and OK buttons both close the dialog; OK also reports the
 * first selected option.
 */
package com.milelio.component.picker.view;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.milelio.common.display.MaxUIBackInterceptor;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.component.SelectPickerListener;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.picker.MaxUIPicker;
import com.milelio.component.select.SelectOption;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.List;

public class PickerDialog extends ComponentLayout<FlexboxLayout> implements MaxUIBackInterceptor {

    public MaxUIText emptyText;
    public MaxUIPicker picker;
    /**
     * Current state, compared in setShown so that repeated calls with the same value do nothing.
     */
    public boolean shown = false;
    public MaxUIFlexbox background;
    public PickerTitle title;
    /**
     * When true, a tap on the dimmed backdrop closes the dialog.
     */
    public boolean dismissOnClick = true;


    public PickerDialog(MaxUIContext maxUIContext) {
        super(maxUIContext);
        bindListeners();
    }

    /**
     * Background and title are dereferenced here, so they must already exist when the constructor
     * runs this.
     */
    public final void  bindListeners(){
    background.setOnClickListener(v->{
        if(dismissOnClick) {
                setShown(false);
        }
    });
    title.callback = new PickerTitle.TitleClickCallback() {

        @Override
        public void onCancelClicked() {
            setShown(false);
            SelectionCallback callback = selectionCallback;
            if (callback != null) {
                getSelectedOptions();
            }
        }

        @Override
        public void onConfirmClicked() {
            // setShown(false) already reports the options through onDialogClose; afterwards only
            // the first selected option is sent to onOptionSelected with index 0, and an empty
            // selection sends nothing.
            setShown(false);
            SelectionCallback callback = selectionCallback;
            if (callback != null) {
                List<SelectOption> options = getSelectedOptions();
                // A non-null selectionCallback must be a SelectPickerListener, or this cast
                // throws.
                SelectPickerListener listener = (SelectPickerListener) callback;
                if (options.size() > 0) {
                    listener.select.onOptionSelected(0, options.get(0));
                }
            }
        }
    };
    }

    @Override
    public FlexboxLayout onCreateView() {
        FlexboxLayout layout = new FlexboxLayout(getAndroidContext(),getNode());
        // The dialog's own node is zero-sized; what the user sees is the backdrop view that
        // setShown places in the display's dialog container.
        getNode().setWidth(0);
        getNode().setHeight(0);

        background = new MaxUIFlexbox(getMaxUIContext());
        background.setParent(this);
        background.setHeightPercent(100);
        background.setWidthPercent(100);
        background.setBackgroundColor("#63000000");
        background.setId(getId() + "-pickerBg");
        // A column with FLEX_END justification pushes the white panel to the bottom of the
        // full-size backdrop.
        background.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        background.getNode().setJustifyContent(YogaJustify.FLEX_END);

        MaxUIFlexbox pickerLayout = new MaxUIFlexbox(getMaxUIContext());
        pickerLayout.setWidthPercent(100);
        pickerLayout.setBackgroundColor("#FFFFFF");
        pickerLayout.setId(getId() + "-pickerLayout");
        pickerLayout.getNode().setFlexDirection(YogaFlexDirection.COLUMN);


        title = new PickerTitle(getMaxUIContext());

        MaxUIFlexbox contentLayout = new MaxUIFlexbox(getMaxUIContext());
        contentLayout.setWidthPercent(100);
        contentLayout.getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        contentLayout.getNode().setAlignItems(YogaAlign.CENTER);
        contentLayout.getNode().setJustifyContent(YogaJustify.CENTER);
        // The content area has a screen-adapted minimum height and centers its children in both
        // directions.
        contentLayout.setMinHeight(MaxUIDensityHelper.cal4AdaptScreen(448f));
        contentLayout.setHeightAuto();

        emptyText = new MaxUIText(getMaxUIContext());
        emptyText.setOnClickListener(v->{
            // consume clicks
        });
        emptyText.setTextAlign("center");
        emptyText.setWidthPercent(100);
        emptyText.setHeight(MaxUIDensityHelper.cal4AdaptScreen(360f,200f));
        emptyText.setValue("No Data");
        picker = new MaxUIPicker(getMaxUIContext());
        picker.setWidthPercent(100);
        contentLayout.add(emptyText);
        contentLayout.add(picker);
        MaxUIFlexbox empty = new MaxUIFlexbox(getMaxUIContext());
        empty.setFlex(1);
        empty.setHeightPercent(100);

        pickerLayout.add(title);
        pickerLayout.add(contentLayout);
        background.add(pickerLayout);

        return layout;
    }

    /**
     * Only a change of state does anything.
     */
    public void  setShown(boolean shown) {
        if(shown != this.shown) {
            this.shown = shown;

            // Attaching needs a MaxUIDisplay with no container yet registered under this id.
            if(shown && getDisplay() instanceof MaxUIDisplay && !getDisplay().hasDialogContainer(id)) {
                getDisplay().addToDialogContainer(background.getView(),id);
                getDisplay().addBackInterceptor(this);
                background.setVisibility("visible");
            } else {
               // The hide path hides the backdrop, detaches it and the back interceptor when the
               // display is a MaxUIDisplay, then reports the selected options through
               // onDialogClose if a callback is set.
               background.setVisibility("gone");
               if(getDisplay() instanceof MaxUIDisplay) {
                   getDisplay().removeFromDialogContainer(background.getView(),id);
                   getDisplay().removeBackInterceptor(this);
               }
                SelectionCallback callback = selectionCallback;
                if (callback != null) {
                    List<SelectOption> options = getSelectedOptions();
                    ((SelectPickerListener) callback).onDialogClose(options);
                }
            }

        }

    }




    public interface SelectionCallback {
    }

    public SelectionCallback selectionCallback;

    /**
     * Delegates to the embedded picker, so the result reflects its current wheel positions.
     */
    public List<SelectOption> getSelectedOptions() {
        return picker.getSelectedOptions();
    }

    /**
     * Returns true unconditionally; it is registered only between showing and hiding.
     */
    @Override
    public boolean onBackInterceptor() {
        return true;
    }



}
