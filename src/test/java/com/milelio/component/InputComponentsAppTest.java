/*
 * Robolectric tests that drive the input components along the same path a page takes. setUp
 * registers a factory for each type name and adds a config provider that answers only the current
 * language. Each test then builds components from a props map, a style map and an events map
 * through Pages.build, shows them, and acts on their views with clicks, text changes or synthetic
 * touch streams. The Pages.Event objects passed as handlers record the argument array of every
 * call, and the assertions read the last or first of those arrays. Some callbacks arrive in later
 * main-looper tasks, so some tests idle the looper or poll before they assert.
 */
package com.milelio.component;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.milelio.component.atom.input.Input;
import com.milelio.component.button.MaxUIButtonNew;
import com.milelio.component.checkbox.MaxUICheckBoxGroup;
import com.milelio.component.dsl.rate.Rate;
import com.milelio.component.imageuploader.ImageUpButton;
import com.milelio.component.imageuploader.ImageUpLoader;
import com.milelio.component.input.MaxUIInputText;
import com.milelio.component.picker.MaxUIDatePicker;
import com.milelio.component.picker.MaxUIPicker;
import com.milelio.component.picker.MaxUITimePicker;
import com.milelio.component.radio.MaxUIRadioGroup;
import com.milelio.component.select.MaxUISelect;
import com.milelio.component.sign.MaxUISignature;
import com.milelio.component.stepper.MaxUIStepper;
import com.milelio.component.switchbutton.MaxUISwitch;
import com.milelio.component.textarea.MaxUITextarea;
import com.milelio.core.ComponentManager;
import com.milelio.core.config.ConfigContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.milelio.component.Pages.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the main looper and real view classes. Naming the plain
 * android.app.Application makes each test run under that class instead of one declared in a
 * manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputComponentsAppTest {
    /**
     * A new Pages is made before every test, so nothing held in one carries over into the next
     * test.
     */
    private Pages page;

    @Before
    public void setUp() {
        // Each build call below passes one of these type names as its first argument. The names
        // differ in case ("Button", "inputtag", "select", "row"), and the tests use them exactly
        // as they are written here.
        ComponentManager.register("Button", MaxUIButtonNew::new);
        ComponentManager.register("Input", MaxUIInputText::new);
        ComponentManager.register("inputtag", Input::new);
        ComponentManager.register("Textarea", MaxUITextarea::new);
        ComponentManager.register("Checkbox", MaxUICheckBoxGroup::new);
        ComponentManager.register("Radio", MaxUIRadioGroup::new);
        ComponentManager.register("Switch", MaxUISwitch::new);
        ComponentManager.register("Stepper", MaxUIStepper::new);
        ComponentManager.register("Rate", Rate::new);
        ComponentManager.register("Signature", MaxUISignature::new);
        ComponentManager.register("ImageUploader", ImageUpLoader::new);
        ComponentManager.register("DatePicker", MaxUIDatePicker::new);
        ComponentManager.register("PickerView", MaxUIPicker::new);
        ComponentManager.register("TimePicker", MaxUITimePicker::new);
        ComponentManager.register("select", MaxUISelect::new);
        // Row is only needed as the parent layout for the image uploader test.
        ComponentManager.register("row", com.milelio.component.atom.flexbox.Row::new);
        // The provider answers "en" for "currentLanguage" and null for every other key, and it
        // refuses every set.
        ConfigContext.addProvider(new ConfigContext.ConfigProvider() {
            @Override public Object get(String key) { return "currentLanguage".equals(key) ? "en" : null; }
            @Override public boolean set(String key, Object val) { return false; }
        });
        page = new Pages();
    }

    /**
     * Returns the first argument of the most recent call. If the event was never called, get(-1)
     * throws an IndexOutOfBoundsException, so a missing callback fails the test at this point.
     */
    private static Object last(Pages.Event event) {
        return event.calls.get(event.calls.size() - 1)[0];
    }

    /**
     * All three events share one down time. The press lands at (x, 10), and the move and the
     * release both sit 30 pixels to the right at y 40, 20 ms apart, so the view receives a short
     * drag rather than a single point. For x = 5 the finger goes from (5, 10) to (35, 40).
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + 30, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x + 30, 40, 0));
    }

    /**
     * Runs at most 100 rounds. Each round idles the main looper and then sleeps 20 ms, which gives
     * about 2 s in total, and the loop stops as soon as the event has a call. On timeout it
     * returns quietly, so the assertion that follows reports the failure.
     */
    private static void waitFor(Pages.Event event) throws InterruptedException {
        for (int i = 0; i < 100 && event.calls.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void buttonShowsItsTextAndReportsTheClick() {
        Pages.Event click = new Pages.Event();
        // The label text comes from the "children" prop. performClick goes through the view's
        // click listener, and a single recorded call shows that one click is reported exactly
        // once.
        MaxUIButtonNew button = page.build("Button", map("type", "primary", "size", "large", "children", "OK"), map(), map("onClick", click), null);
        page.show(button);
        button.getView().performClick();
        assertEquals("OK", button.label.getText().toString());
        assertEquals(1, click.calls.size());
    }

    @Test
    public void inputReportsFocusTypingAndBlurWithTheValue() {
        Pages.Event change = new Pages.Event(), focus = new Pages.Event(), blur = new Pages.Event();
        // With showTitle true and titlePosition "top", the title is expected in topLabel. The type
        // "number" still accepts the text "12".
        MaxUIInputText input = page.build("Input", map("title", "Name", "showTitle", true, "titlePosition", "top", "type", "number"),
                map(), map("onChange", change, "onFocus", focus, "onBlur", blur), null);
        page.show(input);
        // Requesting focus, setting the text and then clearing focus, in that order, produce
        // onFocus, onChange and onBlur. The blur call carries the text held when focus leaves,
        // here "12".
        input.input.editText.requestFocus();
        input.input.editText.setText("12");
        input.input.editText.clearFocus();
        assertTrue(!focus.calls.isEmpty());
        assertEquals("12", last(change));
        assertEquals("12", last(blur));
        assertEquals("Name", input.topLabel.readText());

        // a money input keeps what is typed
        MaxUIInputText money = page.build("Input", map("type", "money"), map(), map(), null);
        // A money input keeps a value with one decimal digit, such as "12.5", exactly as it was
        // typed.
        money.input.editText.setText("12.5");
        assertEquals("12.5", money.input.editText.getText().toString());
    }

    @Test
    public void bareInputReportsTypingWithTheValue() {
        Pages.Event change = new Pages.Event();
        // The placeholder becomes the EditText hint. onChange fires from setText alone, with no
        // focus first.
        Input input = page.build("inputtag", map("placeholder", "Name"), map(), map("onChange", change), null);
        page.show(input);
        input.editText.setText("ab");
        assertEquals("ab", last(change));
        assertEquals("Name", input.editText.getHint().toString());
    }

    @Test
    public void textareaCountsWordsAndReportsTheText() {
        Pages.Event change = new Pages.Event();
        // maxLength 10 is shown as "/10" beside the running count, so typing "hello" shows "5".
        // The lineSpacing style of 8 is expected as extra spacing, with the multiplier left at 1.
        MaxUITextarea textarea = page.build("Textarea", map("maxLength", 10, "showWordCount", true), map("lineSpacing", 8), map("onChange", change), null);
        page.show(textarea);
        textarea.input.editText.setText("hello");
        assertEquals("hello", last(change));
        assertEquals("5", textarea.currentCount.readText());
        assertEquals("/10", textarea.maxCount.readText());
        // the spacing is added to the lines' own height
        assertEquals(1f, textarea.input.editText.getLineSpacingMultiplier(), 0f);
        assertTrue(textarea.input.editText.getLineSpacingExtra() > 0);
    }

    @Test
    public void checkboxAndRadioGroupsReportTheTappedOption() {
        // Both groups share the same mutable list of label/value maps and start with "a" selected.
        // The checkbox group adds the tapped "b" and reports [a, b]. The radio group replaces its
        // value, so it reports "b" alone, checks B and unchecks A.
        List<Object> options = new ArrayList<>(Arrays.asList(map("label", "A", "value", "a"), map("label", "B", "value", "b")));
        Pages.Event boxChange = new Pages.Event(), radioChange = new Pages.Event();
        MaxUICheckBoxGroup boxes = page.build("Checkbox", map("options", options, "value", "a"), map(), map("onChange", boxChange), null);
        MaxUIRadioGroup radios = page.build("Radio", map("options", options, "value", "a"), map(), map("onChange", radioChange), null);
        page.show(boxes);
        boxes.items.get(1).getView().performClick();
        radios.items.get(1).getView().performClick();
        assertEquals(Arrays.asList("a", "b"), last(boxChange));
        assertEquals("b", last(radioChange));
        assertTrue(radios.items.get(1).circle.checked);
        assertTrue(!radios.items.get(0).circle.checked);
    }

    @Test
    public void switchStepperAndRateReportTheirNewValues() {
        Pages.Event switchChange = new Pages.Event(), stepperChange = new Pages.Event(), rateChange = new Pages.Event();
        MaxUISwitch toggle = page.build("Switch", map(), map(), map("onChange", switchChange), null);
        // The range is 0 to 1, starting at 0. The first plus click reaches the max and reports
        // once. The second click is at the limit and reports nothing, so there is one call and the
        // text stays "1".
        MaxUIStepper stepper = page.build("Stepper", map("min", 0, "max", 1, "value", 0), map(), map("onChange", stepperChange), null);
        Rate rate = page.build("Rate", map("count", 5), map(), map("onChange", rateChange), null);
        page.show(toggle);
        // A short drag across the switch turns it on, which is reported as true. The drag over the
        // rate view starting at x 1 picks a rating and reports once.
        tap(toggle.switchView, 5);
        stepper.plusButton.getView().performClick();
        stepper.plusButton.getView().performClick();
        tap(rate.rateView, 1);
        assertEquals(true, last(switchChange));
        assertEquals(1, stepperChange.calls.size());
        assertEquals("1", stepper.input.getText());
        assertEquals(1, rateChange.calls.size());
    }

    @Test
    public void signatureSavesTheDrawingAsADataUri() throws InterruptedException {
        Pages.Event save = new Pages.Event();
        // The signature is saved after one drawn stroke with compressionRatio 0.5. The save result
        // is not there right after the click, so waitFor polls until onSave has been called, and
        // the value must start with the PNG data URI prefix.
        MaxUISignature signature = page.build("Signature", map("compressionRatio", 0.5), map(), map("onSave", save), null);
        page.show(signature);
        tap(signature.signatureView, 20);
        signature.saveButton.getView().performClick();
        waitFor(save);
        assertTrue(String.valueOf(last(save)).startsWith("data:image/png;base64,"));
    }

    @Test
    public void imageUploaderShowsItsUrlsAndDeletesTheTappedTile() throws InterruptedException {
        Pages.Event change = new Pages.Event();
        // The uploader is built under a row so that it has a parent when the row is shown. Two
        // URLs with maxCount 3 give three children: the two image tiles and a third child after
        // them.
        com.milelio.core.ComponentLayout<?> row = page.build("row", map(), map(), map(), null);
        ImageUpLoader uploader = page.build("ImageUploader", map("maxCount", 3,
                "value", new ArrayList<>(Arrays.asList(map("url", "a.png"), map("url", "b.png")))), map(), map("onChange", change), row);
        page.show(row);
        assertEquals(3, uploader.getChildren().size());
        ImageUpButton second = (ImageUpButton) uploader.getChildren().get(1);
        ((com.milelio.core.Component<?>) second.getChildren().get(1)).getView().performClick();
        page.idle();
        assertEquals(Collections.singletonList("a.png"), uploader.urls);
        assertEquals(2, uploader.getChildren().size());
        assertEquals("a.png", ((ImageUpButton) uploader.getChildren().get(0)).url);
    }

    @Test
    public void datePickerOpensTheWheelDialogAndReportsThePickedDate() {
        Pages.Event change = new Pages.Event();
        // The first confirm keeps 2024-03-05 and must not call onChange, because the first
        // recorded call is expected to hold today's date. After the shown value is cleared,
        // confirming picks today. The call's second argument is copied from the call itself, so
        // only the date string and the count of two arguments are checked.
        MaxUIDatePicker picker = page.build("DatePicker", map("value", "2024-03-05", "okText", "OK"), map(), map("onChange", change), null);
        page.show(picker);
        picker.getView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("2024-03-05", picker.valueText.readText());
        picker.valueText.setValue("");
        picker.getView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        assertArrayEquals(new Object[]{today, change.calls.get(0)[1]}, change.calls.get(0));
    }

    @Test
    public void pickerViewReportsTheIndexAndValueOfTheTurnedWheel() {
        Pages.Event change = new Pages.Event();
        List<Object> column = new ArrayList<>(Arrays.asList(map("label", "A", "value", "a"), map("label", "B", "value", "b")));
        MaxUIPicker picker = page.build("PickerView", map("columns", new ArrayList<>(Collections.singletonList(column))), map(), map("onChange", change), null);
        page.show(picker);
        // The drag goes up from y 300 by exactly one item height over 800 ms. Five idles let the
        // wheel settle on the second item. The change reports one list of indexes and one list of
        // values, each with one entry for the single column: [1] and ["b"].
        GridCell cell = picker.wheels.get(0).getView();
        long now = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_MOVE, 10, 300 - cell.itemHeight, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 10, 300 - cell.itemHeight, 0));
        for (int i = 0; i < 5; i++) {
            page.idle();
        }
        Object[] args = change.calls.get(change.calls.size() - 1);
        assertEquals(Collections.singletonList(1), args[0]);
        assertEquals(Collections.singletonList("b"), args[1]);
    }

    @Test
    public void timePickerOpensTheWheelDialogAndReportsThePickedTime() {
        Pages.Event change = new Pages.Event();
        // With no value given, confirming the dialog yields midnight. The string is "00:00", and
        // the millisecond time also formats to 00:00 with the default time zone.
        MaxUITimePicker picker = page.build("TimePicker", map("format", "HH:mm"), map(), map("onChange", change), null);
        page.show(picker);
        picker.getView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("00:00", change.calls.get(0)[0]);
        assertEquals("00:00", new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date((Long) change.calls.get(0)[1])));
    }

    @Test
    public void selectReportsSearchFocusThePickedOptionAndBlur() throws InterruptedException {
        Pages.Event change = new Pages.Event(), focus = new Pages.Event(), blur = new Pages.Event(), search = new Pages.Event();
        List<Object> options = new ArrayList<>(Arrays.asList(map("label", "A", "value", "a"), map("label", "B", "value", "b")));
        // With showSearch, typing into the edit field reports the text to onSearch, and focusing
        // it reports onFocus exactly once.
        MaxUISelect select = page.build("select", map("options", options, "showSearch", true), map(),
                map("onChange", change, "onFocus", focus, "onBlur", blur, "onSearch", search), null);
        page.show(select);
        select.editInput.editText.requestFocus();
        select.editInput.editText.setText("B");
        page.idle();
        assertEquals("B", last(search));
        assertEquals(1, focus.calls.size());
        ((com.milelio.core.Component<?>) select.popContent.contentLayout.getChildren().get(1)).getView().performClick();
        waitFor(change);
        page.idle();
        assertEquals("b", last(change));
        assertEquals("b", last(blur));
        assertEquals("B", select.editInput.getText());
        Pages.Event picked = new Pages.Event();
        // In drawer mode, opening the input box and confirming without turning the wheel reports
        // the first option, "a". This works without showing the component.
        MaxUISelect drawer = page.build("select", map("options", options, "mode", "drawer"), map(), map("onChange", picked), null);
        drawer.inputBox.getView().performClick();
        page.idle();
        drawer.pickerDialog.title.confirmText.getView().performClick();
        waitFor(picked);
        assertEquals("a", last(picked));
    }
}
