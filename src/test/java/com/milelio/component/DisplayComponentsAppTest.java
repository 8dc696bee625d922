/*
 * Robolectric tests of the display components. Each test builds one component through Pages with
 * props, style and event maps, shows it, then reads the resulting Android views or calls the
 * events it recorded. Image work is routed through MaxUIImageLoader stubs that record the request,
 * except in the base64 SVG test, which uses the app's own loader and waits for Glide.
 */
package com.milelio.component;

import android.animation.ValueAnimator;
import android.app.Application;
import android.graphics.DashPathEffect;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.Base64;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelio.component.alert.MaxUIAlert;
import com.milelio.component.atom.flexbox.Column;
import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.divider.MaxDivider;
import com.milelio.component.dsl.result.Result;
import com.milelio.component.dsl.steps.Steps;
import com.milelio.component.progressbar.MaxUIProgressBar;
import com.milelio.component.statistic.MaxUIStatistic;
import com.milelio.component.calendar.MaxUICalendar;
import com.milelio.component.image.MaxUIImage;
import com.milelio.component.dsl.table.Table;
import com.milelio.component.dsl.toast.Toast;
import com.milelio.component.text.MaxUIText;
import com.milelio.component.text.paragraph.MaxUIParagraph;
import com.milelio.component.video.MaxUIVideo;
import com.milelio.component.webview.MaxUIWebView;
import com.milelio.component.webview.WebViewWithProgress;
import com.milelio.core.ComponentManager;
import com.sunmi.max.sdk.Max;
import com.milelio.core.LifecycleContext;
import com.milelio.core.imageLoader.MaxUIImageLoader;
import com.milelio.core.ui.MaxPropsParse;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.hjq.toast.ToastUtils;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowValueAnimator;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.milelio.component.Pages.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayComponentsAppTest {
    /**
     * A new Pages is made by setUp before every test.
     */
    private Pages page;

    @Before
    public void setUp() {
        // Every type name the tests pass to page.build is registered here, before the page is
        // made.
        ComponentManager.register("Text", MaxUIText::new);
        ComponentManager.register("Paragraph", MaxUIParagraph::new);
        ComponentManager.register("Table", Table::new);
        ComponentManager.register("Icon", MaxUIIcon::new);
        ComponentManager.register("Calendar", MaxUICalendar::new);
        ComponentManager.register("Webview", MaxUIWebView::new);
        ComponentManager.register("Video", MaxUIVideo::new);
        ComponentManager.register("column", Column::new);
        ComponentManager.register("Image", MaxUIImage::new);
        ComponentManager.register("Toast", Toast::new);
        ComponentManager.register("Divider", MaxDivider::new);
        ComponentManager.register("Alert", MaxUIAlert::new);
        ComponentManager.register("Result", Result::new);
        ComponentManager.register("Statistic", MaxUIStatistic::new);
        ComponentManager.register("ProgressBar", MaxUIProgressBar::new);
        ComponentManager.register("Steps", Steps::new);
        page = new Pages();
    }

    @Test
    public void textShowsItsChildrenWithColorAndDecoration() {
        MaxUIText text = page.build("Text", map("children", "Total 12", "textDecoration", "line-through"),
                map("color", "#FF0000"), map(), null);
        page.show(text);
        TextView view = (TextView) text.getView();
        assertEquals("Total 12", view.getText().toString());
        // #FF0000 becomes the opaque ARGB value 0xFFFF0000.
        assertEquals(0xFFFF0000, view.getCurrentTextColor());
        // "line-through" shows up as the strike-through paint flag.
        assertTrue((view.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void paragraphKeywordClickReachesOnMatchClick() {
        Pages.Event click = new Pages.Event();
        MaxUIParagraph paragraph = page.build("Paragraph", map("children", "pay now or pay later",
                "match", map("keyword", "pay", "color", "#FF6000")), map(), map("onMatchClick", click), null);
        page.show(paragraph);
        // the highlight pass that onMatchClick schedules on the shared main handler
        paragraph.highlightTask.run();
        Spanned text = (Spanned) ((TextView) paragraph.getView()).getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // "pay" occurs twice in "pay now or pay later", so the highlight pass yields two clickable
        // spans.
        assertEquals(2, spans.length);
        spans[1].onClick(paragraph.getView());
        // Clicking the second span reports the keyword "pay" and the match index 1.
        assertEquals(Arrays.asList("pay", 1), Arrays.asList(click.calls.get(0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tableSelectAllReportsEveryRowToOnSelect() {
        Pages.Event select = new Pages.Event();
        List<Map<String, Object>> rows = new ArrayList<>(Arrays.asList(map("id", "r1", "name", "Tea"),
                map("id", "r2", "name", "Cake")));
        Table table = page.build("Table", map("rowSelection", true, "rowSelectionType", "multiple",
                "operateVisible", false, "data", map("columns", new ArrayList<>(Arrays.asList(
                        map("title", "Name", "dataIndex", "name"))), "dataSource", rows)),
                map(), map("onSelect", select), null);
        page.show(table);
        // One adapter item for each row of dataSource.
        assertEquals(2, table.adapter.getItemCount());
        table.selectAllBox.getView().performClick();
        // Lets the onSelect call posted to the main looper run.
        page.idle();
        Object[] last = select.calls.get(select.calls.size() - 1);
        assertEquals(2, ((List<?>) last[0]).size());
        // The last onSelect call carries the selected rows (two of them) and then their ids in row
        // order.
        assertEquals(Arrays.asList("r1", "r2"), last[1]);
        // its box tells all rows chosen from some in colours of their own
        int checked = ((BitmapDrawable) table.selectAllBox.image.imageView.getDrawable()).getBitmap().getPixel(0, 0);
        // Removing one of the two selected rows leaves only some rows chosen. The box must then
        // show a different colour in its top-left pixel.
        table.selectedRows.remove(1);
        table.updateSelectAllState();
        assertTrue(checked != ((BitmapDrawable) table.selectAllBox.image.imageView.getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void kitIconIsReadFromIconJsonAndTintedWithItsColor() {
        List<Object> loaded = new ArrayList<>();
        // A stub loader that records the url it is given instead of loading anything.
        MaxUIImageLoader.getInstance().init((context, url, placeHolder, view, w, h, listener) -> loaded.add(url));
        MaxUIIcon icon = page.build("Icon", map("type", "kit-check", "color", "#FF0000"), map(), map(), null);
        page.show(icon);
        // For a kit icon the "url" is SVG text. It begins with a fill attribute and holds the path
        // of the check shape.
        String svg = (String) loaded.get(loaded.size() - 1);
        assertTrue(svg, svg.startsWith("<svg fill=\"") && svg.contains("M9 16.2L4.8 12"));
    }

    @Test
    public void calendarShowsTheMonthWithItsTranslatedTitle() {
        MaxUICalendar calendar = page.build("Calendar", map(), map(), map(), null);
        page.show(calendar);
        // The Calendar component's view is a CalendarModel.
        CalendarModel model = (CalendarModel) calendar.getView();
        LocalDate month = LocalDate.now();
        // Chinese month and year words with no language, English month names for en-US (what the app's
        // i18n config gives under this host's locale, once a test of this JVM has started it)
        String expected = "en-US".equals(com.milelio.core.config.ConfigContext.get("currentLanguage", String.class))
                ? month.getMonth().getDisplayName(org.threeten.bp.format.TextStyle.FULL, java.util.Locale.ENGLISH) + " " + month.getYear()
                : month.getMonthValue() + "月 " + month.getYear() + "年";
        assertEquals(expected, model.title.getText().toString());
        assertEquals(8, model.getChildCount());
    }

    @Test
    public void webPageMessagesLoadAndUrlChangesReachTheirEvents() {
        Pages.Event message = new Pages.Event();
        Pages.Event load = new Pages.Event();
        Pages.Event url = new Pages.Event();
        MaxUIWebView web = page.build("Webview", map("src", "http://127.0.0.1/page"), map(),
                map("onMessage", message, "onLoad", load, "onURLChangeComplete", url), null);
        page.show(web);
        // Child 1 of the WebViewWithProgress is its WebView.
        WebView webView = (WebView) ((ViewGroup) web.webView).getChildAt(1);
        assertEquals("http://127.0.0.1/page", shadowOf(webView).getLastLoadedUrl());
        // The JS interface that the page reaches under the name "__max_runtime". Calling send on
        // it stands in for a message from the page.
        WebViewWithProgress.RuntimeBridge bridge = (WebViewWithProgress.RuntimeBridge) shadowOf(webView).getJavascriptInterface("__max_runtime");
        bridge.send(1L);
        // A finished load at a new URL drives both onLoad and onURLChangeComplete.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1/next");
        page.idle();
        assertEquals(1, message.calls.size());
        assertEquals(1, load.calls.size());
        assertEquals("http://127.0.0.1/next", url.calls.get(0)[0]);
    }

    @Test
    public void videoWithoutASourceReportsAnErrorAndPlayStatusIsReported() {
        Pages.Event error = new Pages.Event();
        Pages.Event status = new Pages.Event();
        // An empty src is the case that produces onError.
        MaxUIVideo video = page.build("Video", map("loop", false, "src", ""), map(),
                map("onError", error, "onPlayStatusChange", status), null);
        page.show(video);
        // Sets playStatus the same way a prop update from JS would.
        MaxPropsParse.prop(video, "playStatus", "paused");
        page.idle();
        assertEquals("Invalid URL, please check the URL", error.calls.get(0)[0]);
        assertEquals("paused", status.calls.get(0)[0]);
    }

    @Test
    public void dividerAlertResultStatisticProgressAndStepsShowTheirProps() {
        // Every component below is built with box as its parent, so a single show displays them
        // all.
        Column box = page.build("column", map(), map(), map(), null);
        MaxDivider divider = page.build("Divider", map("strokeColor", "#00FF00", "strokeStyle", "dashed", "strokeWidth", 3), map(), map(), box);
        MaxUIAlert alert = page.build("Alert", map("message", "Low paper", "type", "warning"), map(), map(), box);
        Result result = page.build("Result", map("title", "Paid", "subTitle", "Order 7", "status", "error"), map(), map(), box);
        // Precision 2 rounds 1234567.891 to 1234567.89, and it is shown with grouping as
        // 1,234,567.89.
        MaxUIStatistic statistic = page.build("Statistic", map("title", "Sales", "value", "1234567.891", "precision", 2), map(), map(), box);
        MaxUIProgressBar bar = page.build("ProgressBar", map("percent", 40), map("width", 300), map(), box);
        Steps steps = page.build("Steps", map("direction", "horizontal", "current", 2, "steps", new ArrayList<>(Arrays.asList(
                map("title", "Cart"), map("title", "Pay"), map("title", "Done")))), map(), map(), box);
        page.show(box);
        DividerView line = (DividerView) divider.line.getView();
        assertEquals(0xFF00FF00, line.paint.getColor());
        assertEquals(3f, line.paint.getStrokeWidth(), 0f);
        assertTrue(line.paint.getPathEffect() instanceof DashPathEffect);
        assertEquals("Low paper", alert.messageText.textView.getText().toString());
        assertEquals(View.VISIBLE, alert.messageText.getView().getVisibility());
        // The background colour expected for an Alert of type "warning".
        assertEquals(0xFFFFFBE6, alert.getBackgroundHelper().getBackgroundColor());
        assertEquals("Paid", result.titleText.textView.getText().toString());
        // Status "error" picks the result_error drawable.
        assertEquals(R.drawable.result_error, shadowOf(result.iconView.getDrawable()).getCreatedFromResId());
        assertEquals("Sales", statistic.labelText.textView.getText().toString());
        assertEquals("1,234,567.89", statistic.valueText.textView.getText().toString());
        assertEquals(40, bar.progressBar.getProgress());
        assertEquals(3, steps.itemViews.size());
        assertEquals("Pay", steps.itemViews.get(1).titleText.textView.getText().toString());
        // Step 2 (index 1) is drawn in 0xFFFF6000 and step 3 (index 2) in grey 0xFFA4A6AA, with
        // current set to 2.
        assertEquals(0xFFFF6000, steps.itemViews.get(1).dotView.dotPaint.getColor());
        assertEquals(0xFFA4A6AA, steps.itemViews.get(2).dotView.dotPaint.getColor());
    }

    @Test
    public void base64SvgIconIsDrawnByTheAppsLoaderAndRotates() throws InterruptedException {
        // The image loader that Max.Config provides, so Glide really decodes the data URL.
        MaxUIImageLoader.getInstance().init(new Max.Config(page.activity) { }.getImageLoader());
        String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='24' height='24'><rect width='24' height='24'/></svg>";
        // Flag 0 is Base64.DEFAULT.
        MaxUIIcon icon = page.build("Icon", map("type", "data:image/svg+xml;base64," + Base64.encodeToString(svg.getBytes(), 0),
                "animation", "rotate"), map(), map(), null);
        page.show(icon);
        // Glide decodes on its own threads: wait up to a minute (machines under load)
        for (long end = System.currentTimeMillis() + 60000; icon.imageView.getDrawable() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            page.idle();
        }
        assertTrue(icon.imageView.getDrawable() instanceof PictureDrawable);
        // the turn ran (Robolectric plays an endless repeat once)
        assertEquals(360f, icon.getView().getRotation(), 0f);
        // The rotation animator is set to repeat without end.
        assertEquals(ValueAnimator.INFINITE, ((ShadowValueAnimator) Shadow.extract(icon.rotateAnimator)).getActualRepeatCount());
    }

    @Test
    public void imageFitsAndRoundsAndItsPreviewZoomsRotatesAndClosesOnBack() {
        List<Object[]> loads = new ArrayList<>();
        // Records each request's target view and listener so that the test can complete the loads
        // itself.
        MaxUIImageLoader.getInstance().init((context, url, placeHolder, view, w, h, listener) -> loads.add(new Object[]{view, listener}));
        MaxUIImage image = page.build("Image", map("src", "http://127.0.0.1/a.png", "objectFit", "fill", "preview", true),
                map("width", 100, "height", 100, "borderRadius", 16), map(), null);
        page.show(image);
        Drawable bitmap = new BitmapDrawable(page.activity.getResources(), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        ((MaxUIImageLoader.OnLoadResultListener) loads.get(loads.size() - 1)[1]).success(bitmap);
        // objectFit "fill" maps to FIT_XY.
        assertEquals(ImageView.ScaleType.FIT_XY, image.imageView.getScaleType());
        // borderRadius 16 ends up as the corner radius of a RoundedBitmapDrawable.
        assertEquals(16f, ((RoundedBitmapDrawable) image.imageView.getDrawable()).getCornerRadius(), 0f);
        assertTrue(image.imageView.getClipToOutline());
        // With preview true, a click opens the preview container as a dialog of the page.
        image.getView().performClick();
        assertTrue(page.dialogs.containsValue(image.previewContainer));
        // Opening the preview starts a second load, aimed at previewImage.
        Object[] preview = loads.get(loads.size() - 1);
        assertEquals(image.previewImage, preview[0]);
        ((MaxUIImageLoader.OnLoadResultListener) preview[1]).success(bitmap);
        assertEquals(2f, image.previewImage.getMaxScale(), 0f);
        image.rotateButton.performClick();
        // One press of the rotate button takes the orientation from 0 to 270.
        assertEquals(270, image.previewImage.getOrientation());
        // The back interceptor consumes the back press and closes the preview, which leaves no
        // dialogs.
        assertTrue(page.backInterceptors.get(0).onBackInterceptor());
        assertTrue(page.dialogs.isEmpty());
    }

    @Test
    public void toastShowsItsCustomContentThenCallsOnClose() {
        // ToastUtils needs the application before any toast can be shown.
        ToastUtils.init(page.activity.getApplication());
        // Puts the page's lifecycle at ON_RESUME, the state of a page in the foreground.
        page.instance.getLifecycleContext().state = LifecycleContext.Event.ON_RESUME;
        Pages.Event close = new Pages.Event();
        Toast toast = page.build("Toast", map("duration", "2", "position", "center"), map(), map("onClose", close), null);
        // the page's JS-side pass over the node, which parses the content's children
        JSObject node = (JSObject) QuickJSContext.create().evaluate(
                "({content: {children: [{id: 'msg', type: 'Text', props: {children: 'Saved'}}]}})");
        MaxPropsParse.initPropsInJSThread(toast, node, null);
        page.idle();
        // Setting visible to true shows the toast. The idle that follows lets the work on the main
        // looper run.
        MaxPropsParse.prop(toast, "visible", true);
        page.idle();
        assertEquals(toast.rootLayout.getView(), ShadowToast.getLatestToast().getView());
        // The content layout is child 1 of the toast's root layout.
        assertEquals(toast.contentLayout.getView(), ((ViewGroup) toast.rootLayout.getView()).getChildAt(1));
        assertEquals("Saved", ((MaxUIText) toast.contentLayout.getChildren().get(0)).textView.getText().toString());
        page.idle();
        page.idle();
        // onClose arrives once, after the further main-looper passes above.
        assertEquals(1, close.calls.size());
    }
}
