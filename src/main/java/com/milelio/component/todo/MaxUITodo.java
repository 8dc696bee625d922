/*
 * Builds the component's view as one TextView that shows a fixed label in red at text size 14, and
 * sets nothing else.
 */
package com.milelio.component.todo;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.milelio.core.Component;

public class MaxUITodo extends Component {
    @Override
    public View onCreateView() {

        TextView textView = new TextView(this.getAndroidContext());
        textView.setText("TDOO");
        textView.setTextSize(14f);
        textView.setTextColor(Color.RED);

        return textView;
    }

}
