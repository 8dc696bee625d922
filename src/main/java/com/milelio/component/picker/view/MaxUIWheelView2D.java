/*
 * Provides one wheel column of a multi-column picker. setOptions fills the wheel with option
 * labels. bindPicker routes wheel changes into the picker: the column's new index is stored in
 * selectedIndexes, the selected values are rebuilt across all columns, pushed through two-way
 * binding as "value", and reported to the picker's listener.
 */
package com.milelio.component.picker.view;

import android.graphics.Color;
import android.view.View;

import com.milelio.common.log.MaxUILogger;
import com.milelio.component.GridCell;
import com.milelio.component.picker.MaxUIPicker;
import com.milelio.component.select.SelectOption;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaxUIWheelView2D extends Component<GridCell> {


    /**
     * The column's position in the picker's selectedIndexes and columns lists.
     */
    public final int index;

    public MaxUIWheelView2D(MaxUIContext maxUIContext,int index) {
        super(maxUIContext);
        this.index = index;
    }

    public List<SelectOption> options;

    /**
     * Labels are added in option order, so wheel position n maps to options.get(n).
     */
    public void setOptions(List<SelectOption> options) {
        this.options = options;
        List<String> entries = new ArrayList<>(options.size());
        for(int i = 0;i<options.size();i++) {
            entries.add(options.get(i).getLabel());
        }
        getView().setEntries(entries);
    }

    @Override
    public GridCell onCreateView() {
        GridCell gridCell = new GridCell(getAndroidContext(),null);
        gridCell.setTextSize((int) MaxUIDensityHelper.scale2px(getDisplay(),24f));
        gridCell.setTextColor(Color.parseColor("#b9b9b9"));
        gridCell.setSelectedTextColor(Color.parseColor("#333333"));
        gridCell.setCyclic(false);
        return gridCell;
    }

    public interface  PickerCallback {

    }

    public  void  bindPicker(PickerCallback callback){
        getView().setOnWheelChangedListener((wheel,oldIndex,newIndex)->onWheelChanged(callback,wheel,oldIndex,newIndex));
    }

    private  void  onWheelChanged(PickerCallback callback,GridCell v,int oldIndex,int newIndex){
        // Changes arriving before options are set, or past the end of the options, are ignored.
        if(options==null || newIndex>=options.size()) {
            return;
        }
        // The callback passed to bindPicker must be a MaxUIPicker, or this cast throws.
        MaxUIPicker picker = (MaxUIPicker) callback;
        // This column's index is written only when it is in range and the index and column lists
        // have the same length; otherwise the picker's getSelectedIndexes is called instead.
        if(this.index>=0 && this.index<picker.selectedIndexes.size()&& picker.selectedIndexes.size() == picker.columns.size()) {
            picker.selectedIndexes.set(this.index,newIndex);
        } else {
            picker.getSelectedIndexes();
        }
        ArrayList<String> newValue = new ArrayList<>();
        ArrayList<Map<String,String >> subSelectOpts = new ArrayList<>();
        // Each column contributes the value of its selected option. Null or empty columns are
        // skipped, so newValue may be shorter than the column count; e.g. indexes [1, 0] over [[a,
        // b], [x]] yield the values of b and x.
        for(int i = 0;i<picker.selectedIndexes.size();i++) {
            List<SelectOption> subOptions = picker.columns.get(i);

            int optionIndex = picker.selectedIndexes.get(i);
            if(subOptions != null && !subOptions.isEmpty()) {
                SelectOption option = subOptions.get(optionIndex);
                if(option != null) {
                    newValue.add(option.getValue());
                    subSelectOpts.add(option.toMap());
                }
            }

        }

        picker.twoWayBindingDataChange("value",newValue,0);

        if(picker.listener != null) {
            MaxUILogger.d("Picker changed == "+ JsonUtils.toJson(picker.selectedIndexes));

            picker.listener.onSelectChanged(picker.selectedIndexes,newValue,subSelectOpts);
        }
    }


}
