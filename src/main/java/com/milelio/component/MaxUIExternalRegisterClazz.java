/*
 * Builds the table that links each component tag name to the constructor of the native component
 * that renders it. register() hands ComponentManager one name and one constructor reference per
 * line, so adding a component means adding one line here. The class holds no state of its own;
 * these entries are added only when register() runs.
 */
package com.milelio.component;

import com.milelio.component.atom.input.Input;
import com.milelio.component.chart.barchart.MaxUIBarChart;
import com.milelio.component.chart.linechart.MaxUILineChart;
import com.milelio.component.divider.MaxDivider;
import com.milelio.component.drawer.MaxUIDrawerLayout;
import com.milelio.component.dsl.gridLayout.GridItem;
import com.milelio.component.dsl.gridLayout.GridLayout;
import com.milelio.component.dsl.keyboard.MaxUIKeyboard;
import com.milelio.component.dsl.list.looper.LooperComponent;
import com.milelio.component.dsl.pagination.Pagination;
import com.milelio.component.dsl.rate.Rate;
import com.milelio.component.dsl.result.Result;
import com.milelio.component.dsl.slot.Slot;
import com.milelio.component.dsl.spa.SubPage;
import com.milelio.component.dsl.steps.Steps;
import com.milelio.component.dsl.table.Table;
import com.milelio.component.dsl.toast.Toast;
import com.milelio.component.imageuploader.ImageUpLoader;
import com.milelio.component.input.MaxUIInputText;
import com.milelio.component.page.TabPanel;
import com.milelio.component.picker.MaxUIPicker;
import com.milelio.component.radio.MaxUIRadioGroup;
import com.milelio.core.ComponentManager;

public class MaxUIExternalRegisterClazz {
    /**
     * Keys are plain strings with mixed casing, and several differ from their class names: Tabs
     * builds MaxUIPageView, Radio builds MaxUIRadioGroup, Checkbox builds MaxUICheckBoxGroup,
     * LoopView builds LooperComponent and Button builds MaxUIButtonNew. Search by key, not by
     * class name, when tracing which class a tag creates.
     */
    public static void register() {
        ComponentManager.register("Webview", com.milelio.component.webview.MaxUIWebView::new);
        ComponentManager.register("tabView", com.milelio.component.tab.MaxUITabView::new);
        // Dotted keys such as Carousel.SlotPanel, Tabs.TabPanel and GridLayout.GridItem are
        // separate entries next to their parent keys Carousel, Tabs and GridLayout, and each needs
        // its own line.
        ComponentManager.register("Carousel.SlotPanel", com.milelio.component.banner.MaxUIBannerPanel::new);
        ComponentManager.register("Tabs", com.milelio.component.page.MaxUIPageView::new);
        ComponentManager.register("BarChart", MaxUIBarChart::new);
        ComponentManager.register("Alert", com.milelio.component.alert.MaxUIAlert::new);
        ComponentManager.register("Icon", com.milelio.component.atom.icon.MaxUIIcon::new);
        ComponentManager.register("Table", Table::new);
        ComponentManager.register("OnScreenKeyboard", MaxUIKeyboard::new);
        ComponentManager.register("PieChart", com.milelio.component.chart.piechart.MaxUIPieChart::new);
        // Pagination builds the class that PaginationPropsParser casts its component to.
        ComponentManager.register("Pagination", Pagination::new);
        // PickerView, DatePicker and TimePicker are three keys mapping to three different classes
        // in the picker package, while DateRangePicker uses the rangePicker package.
        ComponentManager.register("PickerView", MaxUIPicker::new);
        ComponentManager.register("scrollFlexLayout", com.milelio.component.atom.flexbox.MaxUIScrollFlexLayout::new);
        ComponentManager.register("refresh", com.milelio.component.refresh.MaxUIRefreshView::new);
        ComponentManager.register("Statistic", com.milelio.component.statistic.MaxUIStatistic::new);
        ComponentManager.register("TabBar", com.milelio.component.tabbar.MaxUITabBar::new);
        ComponentManager.register("Text", com.milelio.component.text.MaxUIText::new);
        ComponentManager.register("Slot", Slot::new);
        ComponentManager.register("ImageUploader", ImageUpLoader::new);
        // tabView and tabPageView both come from the tab package but build different classes, and
        // neither is the Tabs component, which builds MaxUIPageView.
        ComponentManager.register("tabPageView", com.milelio.component.tab.MaxUITabPageView::new);
        ComponentManager.register("Popover", com.milelio.component.popover.MaxUIPopover::new);
        ComponentManager.register("Image", com.milelio.component.image.MaxUIImage::new);
        ComponentManager.register("Tabs.TabPanel", TabPanel::new);
        ComponentManager.register("Drawer", MaxUIDrawerLayout::new);
        ComponentManager.register("select", com.milelio.component.select.MaxUISelect::new);
        ComponentManager.register("CheckboxItem", com.milelio.component.checkbox.MaxUICheckBoxItem::new);
        ComponentManager.register("todo", com.milelio.component.todo.MaxUITodo::new);
        ComponentManager.register("Radio", MaxUIRadioGroup::new);
        ComponentManager.register("Rate", Rate::new);
        ComponentManager.register("Carousel", com.milelio.component.banner.MaxUIBanner::new);
        ComponentManager.register("LineChart", MaxUILineChart::new);
        ComponentManager.register("Dialog", com.milelio.component.dialog.MaxDialogContainer::new);
        ComponentManager.register("Textarea", com.milelio.component.textarea.MaxUITextarea::new);
        // Scroll direction is chosen by key: ScrollView and horizontalScrollView build separate
        // classes rather than one class with a direction prop.
        ComponentManager.register("ScrollView", com.milelio.component.scroll.MaxUIScrollView::new);
        ComponentManager.register("horizontalScrollView", com.milelio.component.scroll.MaxUIHorizontalScrollView::new);
        ComponentManager.register("DateRangePicker", com.milelio.component.rangePicker.MaxUIRangePickerView::new);
        // Input and inputtag are distinct keys: Input builds MaxUIInputText, while inputtag builds
        // atom.input.Input.
        ComponentManager.register("Input", MaxUIInputText::new);
        ComponentManager.register("Button", com.milelio.component.button.MaxUIButtonNew::new);
        // RadioItem and CheckboxItem register item classes separate from the group classes under
        // Radio and Checkbox.
        ComponentManager.register("RadioItem", com.milelio.component.radio.MaxUIRadioItem::new);
        ComponentManager.register("SubPage", SubPage::new);
        // row and column are lowercase keys for the flexbox Row and Column classes;
        // scrollFlexLayout also comes from that flexbox package.
        ComponentManager.register("row", com.milelio.component.atom.flexbox.Row::new);
        ComponentManager.register("Paragraph", com.milelio.component.text.paragraph.MaxUIParagraph::new);
        ComponentManager.register("Result", Result::new);
        ComponentManager.register("column", com.milelio.component.atom.flexbox.Column::new);
        ComponentManager.register("Toast", Toast::new);
        ComponentManager.register("Steps", Steps::new);
        ComponentManager.register("DatePicker", com.milelio.component.picker.MaxUIDatePicker::new);
        ComponentManager.register("Stepper", com.milelio.component.stepper.MaxUIStepper::new);
        ComponentManager.register("inputtag", Input::new);
        ComponentManager.register("GridLayout", GridLayout::new);
        ComponentManager.register("Video", com.milelio.component.video.MaxUIVideo::new);
        ComponentManager.register("Checkbox", com.milelio.component.checkbox.MaxUICheckBoxGroup::new);
        ComponentManager.register("Menu", com.milelio.component.menu.MaxUIMenu::new);
        ComponentManager.register("Signature", com.milelio.component.sign.MaxUISignature::new);
        ComponentManager.register("GridLayout.GridItem", GridItem::new);
        ComponentManager.register("TimePicker", com.milelio.component.picker.MaxUITimePicker::new);
        ComponentManager.register("Switch", com.milelio.component.switchbutton.MaxUISwitch::new);
        ComponentManager.register("ProgressBar", com.milelio.component.progressbar.MaxUIProgressBar::new);
        ComponentManager.register("LoopView", LooperComponent::new);
        ComponentManager.register("Calendar", com.milelio.component.calendar.MaxUICalendar::new);
        ComponentManager.register("Divider", MaxDivider::new);
        // List builds MaxUIList, the component that MaxUIListPropsParser casts to and configures.
        ComponentManager.register("List", com.milelio.component.list.MaxUIList::new);
    }
}
