/*
 * Builds a signature-capture component: a grey drawing surface above a right-aligned row with a
 * clear button and a save button. onCreateView creates the surface and both buttons before it
 * calls setLabels, which writes to both buttons, and setLabels can be called again later to
 * relabel them. Clear wipes the surface's canvas in place. Save hands the whole component to a
 * SignatureSaveTask on an IO thread, and SignatureCallback carries either an ItemWrapper result or
 * a failure.
 */
package com.milelio.component.sign;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaNode;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.ItemWrapper;
import com.milelio.component.SignaturePropsParser;
import com.milelio.component.SignatureSaveTask;
import com.milelio.component.SignatureView;
import com.milelio.component.ValueConverter;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.ComponentLayout;
import com.milelio.core.config.ConfigContext;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;

import java.util.Locale;
import java.util.Map;

public class MaxUISignature extends ComponentLayout<FlexboxLayout> {

    /**
     * Result contract for a save: onResult delivers an ItemWrapper and onFail reports a failure
     * with no data.
     */
    public interface SignatureCallback {
        void onResult(ItemWrapper item);

        void onFail();
    }

    public SignatureCallback listener;
    public SignatureView signatureView;
    public MaxUIText saveButton;
    public MaxUIText clearButton;

    public float scale = 1.0F;
    public Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.PNG;

    /**
     * Shared look for both buttons: auto width grows with the label but never drops below 130,
     * with 16 of padding on each side and one centred line; font size and height come from
     * MaxUIDensityHelper.cal4AdaptScreen.
     */
    public final MaxUIText createButton() {
        MaxUIText text = new MaxUIText(this.getMaxUIContext());
        MaxUIText button = text;
        text.setWidthAuto();
        button.setPaddingLeft(16);
        button.setPaddingRight(16);
        button.setMinWidth(130);
        button.setMaxLines(1);
        button.setFontSize(Float.valueOf(MaxUIDensityHelper.cal4AdaptScreen(24.0F, 14.0F)));
        button.setHeight(MaxUIDensityHelper.cal4AdaptScreen(68.0F, 44.0F));
        button.setTextAlign("center");

        return button;
    }

    @Override
    public FlexboxLayout onCreateView() {
        FlexboxLayout flexbox = new FlexboxLayout(this.getAndroidContext(), this.getNode());
        getNode().setFlexDirection(YogaFlexDirection.COLUMN);
        // Default outer size; the drawing surface gets whatever height the button row leaves
        // inside it.
        setWidth(600.0F);
        setHeight(400);

        signatureView = new SignatureView(this.getAndroidContext());
        signatureView.setBackgroundColor(Color.parseColor("#EBEBEB"));

        final YogaNode textNode = WebNodeFactory.create();
        textNode.setWidthPercent(100);
        // Full width plus flex 1 lets the drawing surface take all the column height that the
        // button row does not use.
        textNode.setFlex(1);

        flexbox.addViewNode(new ViewNode(signatureView, textNode));

        clearButton = createButton();
        clearButton.setBorderWidth(2.0F);
        clearButton.setBackgroundColor("white");
        clearButton.setTextColor("#999999");
        clearButton.setBorderColor("#D6D6D6");
        clearButton.setOnClickListener(this::onClearClick);

        saveButton = createButton();
        saveButton.setMarginLeft(16);
        saveButton.setBackgroundColor("#FF6000");
        saveButton.setTextColor("white");
        saveButton.setOnClickListener(this::onSaveClick);

        // This call must come after both buttons are created because setLabels writes to each of
        // them; null gives the language defaults for both labels.
        setLabels(null);

        MaxUIFlexbox lx = new MaxUIFlexbox(this.getMaxUIContext());
        lx.setMarginTop(16);
        lx.getNode().setFlexDirection(YogaFlexDirection.ROW);
        // FLEX_END pushes the pair to the right edge; clear is added first, so save sits
        // rightmost, and its 16 left margin is the gap between them.
        lx.getNode().setJustifyContent(YogaJustify.FLEX_END);
        lx.getNode().setAlignItems(YogaAlign.CENTER);

        lx.setWidthPercent(100);
        lx.setHeightAuto();

        lx.add(clearButton);
        lx.add(saveButton);

        flexbox.addViewNode(lx.getViewNode());

        return flexbox;
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        return SignaturePropsParser.class;
    }

    private void onClearClick(View view) {
        SignatureView signature = signatureView;
        // PorterDuff CLEAR mode sets every pixel of the canvas to transparent whatever colour is
        // passed, and invalidate makes the view redraw the wiped bitmap.
        signature.canvas.drawColor(signature.clearColor, PorterDuff.Mode.CLEAR);
        signature.invalidate();
    }

    /**
     * Accepts a Map whose "save" and "clear" entries override the labels; any other object, a
     * missing key or an empty value falls back to the default for the current language. For
     * example, {"save": "OK"} with an English setting gives OK and CLEAR.
     */
    public void setLabels(Object obj) {

        String save = "";
        String clear = "";

        if (obj instanceof Map) {
            Map<String, Object> values = (Map<String, Object>) obj;
            save = ValueConverter.toText(values.get("save"));
            clear = ValueConverter.toText(values.get("clear"));
        }

        String defSave, defClear;

        // The code is lower-cased with Locale.ROOT so the prefix test does not depend on the
        // device locale; any code starting with zh, such as zh-cn, picks the Chinese pair and
        // every other code picks the English pair.
        String lang = ConfigContext.get("currentLanguage", String.class).toLowerCase(Locale.ROOT);
        if (lang.startsWith("zh")) {
            defSave = "保存";
            defClear = "清除";
        } else {
            defSave = "SAVE";
            defClear = "CLEAR";
        }

        if (StringUtils.isEmpty(save)) {
            save = defSave;
        }

        if (StringUtils.isEmpty(clear)) {
            clear = defClear;
        }

        saveButton.setText(save);
        clearButton.setText(clear);
    }

    private void onSaveClick(View view) {

        // The save runs on the ThreadUtils IO pool, so the click handler returns at once; the task
        // is given this component itself.
        ThreadUtils.executeByIo(new SignatureSaveTask(this));

    }
}
