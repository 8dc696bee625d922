package com.milelio.component;

import android.app.Application;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.milelio.component.atom.icon.MaxUIIcon;
import com.milelio.component.calendar.MaxUICalendar;
import com.milelio.component.dsl.table.Table;
import com.milelio.component.text.MaxUIText;
import com.milelio.component.text.paragraph.MaxUIParagraph;
import com.milelio.component.video.MaxUIVideo;
import com.milelio.component.webview.MaxUIWebView;
import com.milelio.component.webview.WebViewWithProgress;
import com.milelio.core.ComponentManager;
import com.milelio.core.imageLoader.MaxUIImageLoader;
import com.milelio.core.ui.MaxPropsParse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
    private Pages page;

    @Before
    public void setUp() {
        ComponentManager.register("Text", MaxUIText::new);
        ComponentManager.register("Paragraph", MaxUIParagraph::new);
        ComponentManager.register("Table", Table::new);
        ComponentManager.register("Icon", MaxUIIcon::new);
        ComponentManager.register("Calendar", MaxUICalendar::new);
        ComponentManager.register("Webview", MaxUIWebView::new);
        ComponentManager.register("Video", MaxUIVideo::new);
        page = new Pages();
    }

    @Test
    public void textShowsItsChildrenWithColorAndDecoration() {
        MaxUIText text = page.build("Text", map("children", "Total 12", "textDecoration", "line-through"),
                map("color", "#FF0000"), map(), null);
        page.show(text);
        TextView view = (TextView) text.getView();
        assertEquals("Total 12", view.getText().toString());
        assertEquals(0xFFFF0000, view.getCurrentTextColor());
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
        assertEquals(2, spans.length);
        spans[1].onClick(paragraph.getView());
        assertEquals(Arrays.asList("pay", 1), Arrays.asList(click.calls.get(0)));
    }

    @Test
    public void tableSelectAllReportsEveryRowToOnSelect() {
        Pages.Event select = new Pages.Event();
        List<Map<String, Object>> rows = new ArrayList<>(Arrays.asList(map("id", "r1", "name", "Tea"),
                map("id", "r2", "name", "Cake")));
        Table table = page.build("Table", map("rowSelection", true, "rowSelectionType", "multiple",
                "operateVisible", false, "data", map("columns", new ArrayList<>(Arrays.asList(
                        map("title", "Name", "dataIndex", "name"))), "dataSource", rows)),
                map(), map("onSelect", select), null);
        page.show(table);
        assertEquals(2, table.adapter.getItemCount());
        table.selectAllBox.getView().performClick();
        page.idle();
        Object[] last = select.calls.get(select.calls.size() - 1);
        assertEquals(2, ((List<?>) last[0]).size());
        assertEquals(Arrays.asList("r1", "r2"), last[1]);
    }

    @Test
    public void kitIconIsReadFromIconJsonAndTintedWithItsColor() {
        List<Object> loaded = new ArrayList<>();
        MaxUIImageLoader.getInstance().init((context, url, placeHolder, view, w, h, listener) -> loaded.add(url));
        MaxUIIcon icon = page.build("Icon", map("type", "kit-check", "color", "#FF0000"), map(), map(), null);
        page.show(icon);
        String svg = (String) loaded.get(loaded.size() - 1);
        assertTrue(svg, svg.startsWith("<svg fill=\"") && svg.contains("M9 16.2L4.8 12"));
    }

    @Test
    public void calendarShowsTheMonthWithItsTranslatedTitle() {
        MaxUICalendar calendar = page.build("Calendar", map(), map(), map(), null);
        page.show(calendar);
        CalendarModel model = (CalendarModel) calendar.getView();
        LocalDate month = LocalDate.now();
        // no language set: the month-first titles with the default (Chinese) month and year words
        assertEquals(month.getMonthValue() + "月 " + month.getYear() + "年", model.title.getText().toString());
        assertEquals(8, model.getChildCount());
    }

    @Test
    public void webPageMessagesReachOnMessage() {
        Pages.Event message = new Pages.Event();
        MaxUIWebView web = page.build("Webview", map("src", "http://127.0.0.1/page"), map(), map("onMessage", message), null);
        page.show(web);
        WebView webView = (WebView) ((ViewGroup) web.webView).getChildAt(1);
        assertEquals("http://127.0.0.1/page", shadowOf(webView).getLastLoadedUrl());
        WebViewWithProgress.RuntimeBridge bridge = (WebViewWithProgress.RuntimeBridge) shadowOf(webView).getJavascriptInterface("__max_runtime");
        bridge.send(1L);
        page.idle();
        assertEquals(1, message.calls.size());
    }

    @Test
    public void videoWithoutASourceReportsAnErrorAndPlayStatusIsReported() {
        Pages.Event error = new Pages.Event();
        Pages.Event status = new Pages.Event();
        MaxUIVideo video = page.build("Video", map("loop", false, "src", ""), map(),
                map("onError", error, "onPlayStatusChange", status), null);
        page.show(video);
        MaxPropsParse.prop(video, "playStatus", "paused");
        page.idle();
        assertEquals("Invalid URL, please check the URL", error.calls.get(0)[0]);
        assertEquals("paused", status.calls.get(0)[0]);
    }
}
