/*
 * Each method talks to the ClipboardManager of the module's context and routes the outcome through
 * reply. Any exception from the clipboard is caught and becomes a fail call, so none reaches the
 * page's caller.
 */
package com.milelio.module.device;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.whl.quickjs.wrapper.JSFunction;

/**
 * The system clipboard: read, write and clear its text; the outcome goes to the success or the
 * fail callback (the error message).
 */
public class PrimaryClipModule extends MaxUIModule {

    private ClipboardManager clipboard() {
        return (ClipboardManager) getAndroidContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * success gets value only when error is null; otherwise fail gets the message, and a null
     * message arrives as the text "null" through String.valueOf. Both functions are released
     * whether or not they were called, so each one serves a single reply.
     */
    private void reply(JSFunction success, JSFunction fail, Object value, Exception error) {
        if (error == null && success != null) {
            success.callVoid(value);
        } else if (error != null && fail != null) {
            fail.callVoid(String.valueOf(error.getMessage()));
        }
        if (success != null) {
            success.release();
        }
        if (fail != null) {
            fail.release();
        }
    }

    /**
     * An empty clipboard gives "".
     */
    @MaxUIMethodAnnotation
    public void getPrimaryClip(@MaxUIParamsAnnotation JSFunction success, @MaxUIParamsAnnotation JSFunction fail) {
        try {
            ClipData clip = clipboard().getPrimaryClip();
            // Only the first item is read; coerceToText also turns a non-text item, such as a URI,
            // into text.
            CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(getAndroidContext());
            reply(success, fail, text == null ? "" : text.toString(), null);
        } catch (Exception e) {
            reply(success, fail, null, e);
        }
    }

    @MaxUIMethodAnnotation
    public void setPrimaryClip(@MaxUIParamsAnnotation Object value, @MaxUIParamsAnnotation JSFunction success, @MaxUIParamsAnnotation JSFunction fail) {
        try {
            // Stored as plain text under the label "text"; a null value is stored as the text
            // "null".
            clipboard().setPrimaryClip(ClipData.newPlainText("text", String.valueOf(value)));
            // success is called with null.
            reply(success, fail, null, null);
        } catch (Exception e) {
            reply(success, fail, null, e);
        }
    }

    @MaxUIMethodAnnotation
    public void clearPrimaryClip(@MaxUIParamsAnnotation JSFunction success, @MaxUIParamsAnnotation JSFunction fail) {
        try {
            clipboard().clearPrimaryClip();
            reply(success, fail, null, null);
        } catch (Exception e) {
            reply(success, fail, null, e);
        }
    }
}
