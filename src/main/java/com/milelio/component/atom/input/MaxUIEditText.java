/*
 * Extends the AppCompat edit text to record each text watcher it receives, so clearWatchers can
 * detach them all, and wraps every editor action listener with Enter-key focus handling. Touches
 * are ignored while disabled.
 */
package com.milelio.component.atom.input;

import android.content.Context;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

public class MaxUIEditText extends AppCompatEditText {

    public MaxUIEditText(Context context) {
        super(context);
        // A no-op listener, so the Enter handling in the overridden setter is active even if no
        // caller sets one.
        setOnEditorActionListener((v, actionId, event) -> {
        return false;
        });
    }



    /**
     * Mirrors watchers added through this class, so they can be found again for removal.
     */
    public ArrayList<TextWatcher> watchers = new ArrayList<>();

    public void removeWatcher(TextWatcher watcher) {
        watchers.remove(watcher);
        super.removeTextChangedListener(watcher);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Field initializers run after the superclass constructor, so a watcher added during it is
        // passed on but never recorded or cleared.
        if (watchers != null){
            watchers.add(watcher);
        }

        super.addTextChangedListener(watcher);
    }

    public ArrayList<TextWatcher> getTextWatchers() {
        return watchers;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()) {
            return false;
        }
        return super.onTouchEvent(event);
    }
    @Override
    public void setOnEditorActionListener(OnEditorActionListener l) {
        // A null listener is ignored, so the wrapped listener cannot be cleared this way.
        if (l == null) {
            return;
        }
        super.setOnEditorActionListener((v, actionId, event) -> {
            KeyEvent keyEvent = event;
            if (keyEvent != null) {
                int keyCode = keyEvent.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                ) {
                    // Only without click listeners is the next view below searched; if it accepts
                    // focus, or none exists, the caller's listener still runs.
                    if (!hasOnClickListeners()) {
                        View nextView = focusSearch(View.FOCUS_DOWN);

                        // Consume Enter when the view below refuses focus
                        if (nextView != null) {
                            if (!nextView.requestFocus(View.FOCUS_DOWN)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return l.onEditorAction(v,actionId,event);
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    public void clearWatchers() {
        // The inherited removal is called, not removeWatcher, so the list is not changed while
        // iterated; it is emptied afterwards.
        for (TextWatcher watcher : watchers) {
            this.removeTextChangedListener(watcher);
        }
        watchers.clear();
    }

    @Override
    public boolean isInExtractedMode() {
        return true;
    }
}
