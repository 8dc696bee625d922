/*
 * Draws a page-number bar: a previous arrow, a row of numbered page cells and a next arrow, laid
 * out left to right. Callers set totalCount and pageSize, then call updatePageCount, which derives
 * pageCount. A page change from a page cell, an arrow or setPage updates currentPage and goes
 * through refreshPage. refreshPage redraws the row with renderPages and enables or disables the
 * arrows. Only clicks notify the host's page-change listener. pageContainer and both arrows are
 * assigned in onCreateView, so every method that renders or restyles needs it to have run first.
 */
package com.milelio.component.dsl.pagination;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.yoga.YogaFlexDirection;
import com.milelio.component.R;
import com.milelio.component.atom.flexbox.MaxUIFlexbox;
import com.milelio.component.image.MaxUIImage;
import com.milelio.component.text.MaxUIText;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.MaxUIContext;
import com.milelio.core.res.TypefaceContext;
import com.milelio.layout.FlexboxLayout;

public class PaginationView extends ComponentLayout<FlexboxLayout> implements View.OnClickListener {
    public MaxUIFlexbox pageContainer;
    public PaginationButton prevButton;
    public PaginationButton nextButton;
    public float fontSize = 0;
    public int itemSize = 0;
    public int itemSpacing = 0;
    /**
     * 1-based selected page, -1 until set; at -1 no page cell matches it, so none is highlighted.
     */
    public int currentPage = -1;

    /**
     * Page held before the last onClick or setPage change; updatePageCount resets it to 0.
     */
    public int previousPage = 0;
    public int pageCount;
    public int pageSize = -1;
    public int totalCount;
    public PaginationHost host;
    public String itemRadius = "0px";
    public String selectedColor = "#FF6000";
    public String type = "normal";

    public PaginationView(MaxUIContext ctx) {
        super(ctx);
    }

    /**
     * Derives pageCount as totalCount divided by pageSize, rounded up. For example, 23 items with
     * pageSize 10 give remainder 3 and quotient 2, so 3 pages, while 20 items give exactly 2. A
     * zero count or size gives 0 pages. It re-renders without notifying the listener.
     */
    public final void updatePageCount() {
        this.previousPage = 0;
        if (this.totalCount == 0 || this.pageSize == 0) {
            this.pageCount = 0;
        } else {
            int reminder = this.totalCount % this.pageSize;
            int divisor = this.totalCount / this.pageSize;
            this.pageCount = reminder > 0 ? divisor + 1 : divisor;
        }
        // A page past the new last page falls back to page 1; lower values, including -1, are
        // kept.
        if (this.currentPage > this.pageCount) this.currentPage = 1;

        this.renderPages();

        this.refreshPage(this.previousPage, false);

    }


    @Override
    public FlexboxLayout onCreateView() {
        FlexboxLayout container = new FlexboxLayout(getAndroidContext(), this.getNode());
        // The root lays its three children in a row: previous arrow, page cells, next arrow.
        this.getNode().setFlexDirection(YogaFlexDirection.ROW);

        this.pageContainer = new MaxUIFlexbox(getMaxUIContext());
        this.pageContainer.getNode().setFlexDirection(YogaFlexDirection.ROW);
        this.pageContainer.setHeightPercent(100);
        this.pageContainer.setWidthAuto();

        this.prevButton = new PaginationButton(getMaxUIContext());
        this.nextButton = new PaginationButton(getMaxUIContext());

        this.nextButton.setDirection(false);
        this.nextButton.setButtonSize("middle");
        this.nextButton.setPaginationEnabled(true);

        this.prevButton.setDirection(true);
        this.prevButton.setButtonSize("middle");
        // The previous arrow starts disabled and the next arrow enabled; refreshPage recomputes
        // both from currentPage after the first change.
        this.prevButton.setPaginationEnabled(false);

        // Arrow clicks go to onPrevClick and onNextClick, while page cells reach onClick through
        // this class as their listener.
        this.prevButton.setOnClickListener(this::onPrevClick);
        this.nextButton.setOnClickListener(this::onNextClick);


        container.addViewNode(this.prevButton.getViewNode());
        container.addViewNode(this.pageContainer.getViewNode());
        container.addViewNode(this.nextButton.getViewNode());


        return container;
    }

    /**
     * Adds a square itemSize marker image with twice the item spacing on each side, so it stands
     * apart from the neighbouring cells.
     */
    public final void addEllipsis() {
        MaxUIImage ellipsis = new MaxUIImage(getMaxUIContext());
        ellipsis.setWidth(this.itemSize);
        ellipsis.setHeight(this.itemSize);
        ellipsis.applyScaleType("fitXY");
        ellipsis.imageView.setImageResource(R.drawable.pagination_ellipsis);
        ellipsis.setMarginHorizontal(this.itemSpacing * 2);
        this.pageContainer.add(ellipsis);
    }

    public final void renderPages() {
        // Every call rebuilds the row from scratch from the current fields; with totalCount 0 the
        // row stays empty.
        this.pageContainer.removeAll();
        if (totalCount == 0) return;
        if (TextUtils.equals("normal", type)) {


            // The left ellipsis applies when currentPage is 5 or more, and the right one when
            // currentPage is at most pageCount minus 4.
            boolean showLeftEllipsis = (currentPage - 2 - 1) > 1;
            boolean showRightEllipsis = (currentPage + 2 + 1) < pageCount;
            // Fewer than 7 pages all fit without ellipses.
            if (pageCount < 7) {
                for (int i = 1; i <= pageCount; i++) {
                    addPageButton(i);
                }
            } else if (showLeftEllipsis && showRightEllipsis) {
                // Render Left Part of the Ellipsis
                addPageButton(1);
                addEllipsis();

                // Five cells centred on the current page, e.g. pageCount 20 and page 10 give 1 … 8
                // 9 10 11 12 … 20.
                for (int i = currentPage - 2; i <= currentPage + 2; i++) {
                    addPageButton(i);
                }

                // Render Right Part of the Ellipsis
                addEllipsis();
                addPageButton(pageCount);
            } else if (showLeftEllipsis) {
                addPageButton(1);
                addEllipsis();
                // Near the end the last five pages show, e.g. pageCount 10 and page 8 give 1 … 6 7
                // 8 9 10.
                for (int i = pageCount - 7 + 3; i <= pageCount; i++) {
                    addPageButton(i);
                }
            } else {
                // Near the start pages 1 to 5 show, e.g. pageCount 10 and page 3 give 1 2 3 4 5 …
                // 10.
                for (int i = 1; i < 6; i++) {
                    addPageButton(i);
                }
                addEllipsis();
                addPageButton(pageCount);
            }
        } else {
            // The simple type shows the position as a current-page label followed by a lighter
            // "/total" label, e.g. "3" then "/12".
            if (TextUtils.equals("simple", type)) {
                MaxUIText numLabels = new MaxUIText(getMaxUIContext());
                numLabels.setTextAlign("center");
                numLabels.setMaxLines(1);
                numLabels.setValue(String.valueOf(currentPage));
                numLabels.setTextColor("#1c2029");
                numLabels.setMarginLeft(this.itemSpacing * 2);
                numLabels.setWidthAuto();
                numLabels.setFontSize(fontSize);
                numLabels.setHeight(itemSize);


                MaxUIText numTotalLabel = new MaxUIText(getMaxUIContext());
                numTotalLabel.setTextAlign("center");
                numTotalLabel.setMaxLines(1);
                numTotalLabel.textView.setText("/" + pageCount);
                numTotalLabel.setTextColor("#b6b8bb");
                numTotalLabel.setWidthAuto();
                numTotalLabel.setFontSize(fontSize);
                numTotalLabel.setHeight(itemSize);
                numTotalLabel.setMarginRight(this.itemSpacing * 2);
                pageContainer.add(numLabels);
                pageContainer.add(numTotalLabel);
            } else {
                // Any other type leaves only an empty spacer, itemSize high and twice the spacing
                // wide.
                MaxUIText newView = new MaxUIText(getMaxUIContext());
                newView.setHeight(itemSize);
                newView.setWidth(itemSpacing * 2);
                pageContainer.add(newView);
            }
        }


    }

    @Override
    public void onClick(View v) {
        int selected = currentPage;

        // The page number is read back from the cell's text, which addPageButton fills with the
        // page's decimal number.
        int newVal = Integer.parseInt(((TextView) v).getText().toString());
        // Clicking the already selected page does nothing and sends no notification.
        if (newVal == this.currentPage) {
            return;
        }
        this.previousPage = this.currentPage;
        this.currentPage = newVal;

        refreshPage(selected, true);
    }

    @Override
    public void setType(String type) {
        // Changing the type redraws the row at once.
        this.type = type;
        this.renderPages();
    }

    private void onPrevClick(View view) {
        int selected = currentPage;
        // Stops at page 1; otherwise it steps back one page and notifies.
        if (this.currentPage == 1) return;
        this.currentPage = this.currentPage - 1;
        this.refreshPage(selected, true);
    }


    /**
     * Notifies only when isNotify is true, then redraws and sets the arrows. Previous is disabled
     * on page 1, and next is disabled once currentPage reaches pageCount.
     */
    public final void refreshPage(int selected, boolean isNotify) {
        if (isNotify) {
            PaginationHost host = this.host;
            if (host != null) {
                int newVal = this.currentPage;

                // The host is cast to Pagination to reach its listener, so a notifying call needs
                // host to be a Pagination; a null host or listener skips the notification.
                Pagination.PageChangeListener pageSizeListener = ((Pagination) host).pageChangeListener;
                if (pageSizeListener != null) {
                    pageSizeListener.onPageChange(newVal);
                }
            }
        }
        this.renderPages();
        this.prevButton.setPaginationEnabled(this.currentPage != 1);
        this.nextButton.setPaginationEnabled(this.currentPage < this.pageCount);
    }

    private void onNextClick(View view) {
        int selected = currentPage;
        // Stops at the last page; with pageCount 0 it never advances.
        if (this.currentPage >= this.pageCount) return;
        this.currentPage = this.currentPage + 1;
        this.refreshPage(selected, true);
    }

    public final void addPageButton(int i) {
        MaxUIText numberButton = new MaxUIText(getMaxUIContext());
        numberButton.setWidth(this.itemSize);
        numberButton.setHeight(this.itemSize);

        numberButton.setTextAlign("center");
        numberButton.setFontSize(this.fontSize);
        numberButton.setTextColor("#1B202A");
        numberButton.setBackgroundColor("#F6F6F6");
        numberButton.setBorderRadiusAll(this.itemRadius);

        // Only page 1 gets a left margin, spacing the first cell from the previous arrow; later
        // cells are spaced by their neighbour's right margin.
        if (i == 1) {
            numberButton.setMarginLeft(this.itemSpacing);
        }
        numberButton.setMarginRight(this.itemSpacing);
        numberButton.setValue(Integer.toString(i, 10));
        // The current page gets white bold text on selectedColor; other pages get dark normal text
        // on light gray.
        if (i == this.currentPage) {
            numberButton.setTextColor("#FFFFFF");
            numberButton.setBackgroundColor(this.selectedColor);
            ((TextView) numberButton.getView()).setTypeface(Typeface.create(TypefaceContext.getDefaultTypeface(), Typeface.BOLD));
        } else {
            ((TextView) numberButton.getView()).setTypeface(Typeface.create(TypefaceContext.getDefaultTypeface(), Typeface.NORMAL));
            numberButton.setTextColor("#1B202A");
            numberButton.setBackgroundColor("#F6F6F6");
        }
        numberButton.textView.setOnClickListener(this);
        // Press and release tint only non-selected cells: pressing darkens to #E4E4E5 and release
        // restores #F6F6F6. currentPage is read when the event fires, not when the cell was built.
        numberButton.setOnReleaseFunc(componentView -> {
            if (i == currentPage) {
                return false;
            }
            numberButton.setBackgroundColor("#F6F6F6");
            return false;
        });
        numberButton.setOnPressCallback(componentView -> {
            if (i == currentPage) {
                return false;
            }
            numberButton.setBackgroundColor("#E4E4E5");
            return false;
        });
        this.pageContainer.add(numberButton);

    }

    /**
     * Moves to page without notifying the listener; the row and arrows follow the new value.
     */
    public void setPage(int page) {
        this.previousPage = this.currentPage;
        this.currentPage = page;
        refreshPage(previousPage, false);
    }

    /**
     * Also applies the size to both arrow labels and rebuilds the cells, which read fontSize when
     * they are created.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        this.prevButton.label.setFontSize(fontSize);
        this.nextButton.label.setFontSize(fontSize);
        renderPages();
    }

    /**
     * Truncates to int and sets the component height; cells pick up the new itemSize only on the
     * next render.
     */
    public void setItemSize(float width) {
        this.itemSize = (int) width;
        this.setHeight((int) width);
    }

    /**
     * Instances which can host the Pagination View
     */
    public interface PaginationHost {
    }
}
