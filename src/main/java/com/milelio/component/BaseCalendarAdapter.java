/*
 * Adapts the calendar's page range to a ViewPager. The count comes from the ItemAdapter built once
 * in the constructor, the subclass creates the pages, and each page view is also its own key
 * object.
 */
package com.milelio.component;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter of the calendar: one {@link DateRow} page per item of the range the subclass
 * makes between the earliest and latest day offered.
 */
public abstract class BaseCalendarAdapter extends PagerAdapter {
    public final CalendarModel calendar;
    public final ItemAdapter model;
    public boolean doubleRow;

    public BaseCalendarAdapter(CalendarModel calendar) {
        this.calendar = calendar;
        // createRange is called from this constructor, so an override runs before the subclass's
        // own fields are assigned and must not depend on them.
        this.model = createRange(CalendarDay.of(1900, 1, 1), CalendarDay.of(2100, 12, 31));
    }

    public abstract int indexOfPage(DateRow page);

    public abstract DateRow createPage(int position);

    public abstract boolean isPage(Object obj);

    public abstract ItemAdapter createRange(CalendarDay min, CalendarDay max);

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DateRow page = createPage(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity check tells whether a view
        // belongs to an item.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate the page. Otherwise the subclass's index
        // lets a kept page move to a new position.
        return isPage(object) ? indexOfPage((DateRow) object) : POSITION_NONE;
    }
}
