/*
 * Shows a pie chart's selection popup. onCreateView must run before show or hide, since it builds
 * the container, the inflated content and the text views. It gives the layout only a zero-sized
 * placeholder view. show fills the label, value and color dot for the selected entry, moves the
 * content next to the highlight point and adds the container to the display's dialog container
 * under this component's id. hide removes the container again and then notifies the dismiss
 * listener. The caller fills entries and colors in data set order before show, because the dot
 * color is looked up by the entry's position.
 */
package com.milelio.component.chart.piechart;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.milelio.common.display.MaxUIDisplay;
import com.milelio.component.R;
import com.milelio.component.ValueConverter;
import com.milelio.component.ValueHolder;
import com.milelio.component.chart.shadow.DotView;
import com.milelio.core.Component;
import com.milelio.core.MaxUIContext;
import com.milelio.layout.MaxUIDensityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup showing the label, original value and color dot of a selected pie slice; its own layout
 * node is zero-sized and the visible content lives in a display dialog container.
 */
public class PieChartMarkerView extends Component<View> {
    /**
     * Slice entries in data set order; show finds the selected entry here by equals to choose its
     * color.
     */
    public final List<Entry> entries = new ArrayList<>();
    /**
     * Must be non-empty before show receives a PieEntry, because its size is the modulo divisor
     * for the color index.
     */
    public final List<Integer> colors = new ArrayList<>();
    /**
     * Full-size frame that holds contentView and catches touches; it reaches the screen only
     * through the display's dialog container.
     */
    public FrameLayout container;
    public TextView labelView;
    public TextView valueView;
    public DotView colorDot;
    public View contentView;
    /**
     * Chart rectangle from the last show; used both as the origin for placing the popup and as the
     * region where touches keep it open.
     */
    public Rect bounds;
    /**
     * Called after every hide, whether or not the container was in a dialog container.
     */
    public DismissListener dismissListener;

    public PieChartMarkerView(MaxUIContext maxUIContext) {
        super(maxUIContext);
    }

    @Override
    public View onCreateView() {
        container = new FrameLayout(getAndroidContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(lp);
        // Inflated without a parent, so the root's layout attributes are not applied; addView then
        // gives it default layout parameters.
        contentView = LayoutInflater.from(getAndroidContext()).inflate(R.layout.chart_markerview_pie, null);
        container.addView(contentView);

        labelView = contentView.findViewById(R.id.tv_label);
        valueView = contentView.findViewById(R.id.tv_value);
        colorDot = contentView.findViewById(R.id.cv_color);
        // Size 16 is scaled to pixels once and set in px units, so the text view does not apply a
        // second scaling.
        float size = MaxUIDensityHelper.scale2px(getDisplay(), 16);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);


        container.setFocusableInTouchMode(true);
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches inside the chart rectangle keep the popup so a new slice selection can
                // move it; touches elsewhere close it. Returning false never consumes the event.
                if (bounds != null && bounds.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
                hide();
                return false;
            }
        });
        // The placeholder view takes no space in the flex layout.
        getNode().setWidth(0);
        getNode().setHeight(0);
        // This bare view is what the component tree holds; the visible container is attached only
        // by show.
        return new View(getAndroidContext());
    }

    /**
     * Safe to call repeatedly: hiding an already hidden container only sets GONE again and asks
     * for a removal the display may ignore.
     */
    public void hide() {
        container.setVisibility(View.GONE);
        if (getDisplay() instanceof MaxUIDisplay) {
            getDisplay().removeFromDialogContainer(container, this.id);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * If e is not a PieEntry, the texts and dot keep their previous values and only the position
     * changes. Example of the color lookup: with entries [a, b, c, d] and three colors, d has
     * index 3, and 3 % 3 = 0 picks the first color.
     */
    public void show(Rect bounds, Entry e, Highlight highlight) {
        this.bounds = bounds;
        if (e instanceof PieEntry) {
            labelView.setText(((PieEntry) e).getLabel() + " : ");
            // If the entry's data is a ValueHolder, its stored value is shown instead of the
            // slice's numeric value.
            valueView.setText(ValueConverter.toText(((PieEntry) e).getData() instanceof ValueHolder ? ((ValueHolder) ((PieEntry) e).getData()).value : ((PieEntry) e).getValue()));
            // Uses the same modulo cycling as the data set colors, so the dot matches the slice;
            // an entry not in the list gives -1 and fails on get.
            int colorIndex = entries.indexOf(e) % colors.size();
            colorDot.setColor(colors.get(colorIndex));
        }
        // Offsets the popup 30 px up and left of the highlight point, in screen coordinates
        // relative to the chart's top-left.
        contentView.setX(bounds.left + highlight.getXPx() - 30);
        contentView.setY(bounds.top + highlight.getYPx() - 30);
        if (getDisplay() instanceof MaxUIDisplay) {
            // Checked first so repeated selections do not add the container twice.
            if (!getDisplay().hasDialogContainer(this.id)) {
                getDisplay().addToDialogContainer(container, this.id);
            }
        }
        // Needed because hide leaves the container GONE even after it has been added again.
        container.setVisibility(View.VISIBLE);
    }


    public interface DismissListener {
        void onDismiss();
    }
}
