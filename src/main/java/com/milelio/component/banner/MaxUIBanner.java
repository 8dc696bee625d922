/*
 * Builds a FlexboxLayout holding two Banner carousels, each paired with a Yoga node that fills the
 * layout. The image banner shows the items list through GlideBannerAdapter and reports clicks to
 * tabListener and page changes to pageListener. The indicator banner shows indicatorItems through
 * ComponentBannerAdapter, and add and remove keep that list in step with the component's children.
 * onCreateView must run before add or remove, because both use indicatorBanner.
 */
package com.milelio.component.banner;

import android.view.View;

import com.facebook.yoga.YogaNode;
import com.milelio.common.utils.ViewUtils;
import com.milelio.component.BannerPropsParser;
import com.milelio.component.ComponentBannerAdapter;
import com.milelio.component.GlideBannerAdapter;
import com.milelio.component.RoundRectIndicator;
import com.milelio.core.Component;
import com.milelio.core.ComponentLayout;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.FlexboxLayout;
import com.milelio.layout.MaxUIDensityHelper;
import com.milelio.layout.ViewNode;
import com.milelio.layout.WebNodeFactory;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two Banner views in one flex layout. The image banner pages through items. The indicator
 * banner pages through the child components, wrapped as BannerItems in indicatorItems.
 */
public class MaxUIBanner extends ComponentLayout<FlexboxLayout> implements OnPageChangeListener {


    /**
     * Handed to the image adapter in onCreateView; nothing in this class adds to it.
     */
    public final List<BannerItem> items = new ArrayList<>();
    /**
     * Holds one BannerItem per accepted child; remove relies on it following the order of
     * getChildren.
     */
    public final List<BannerItem> indicatorItems = new ArrayList<>();
    public YogaNode indicatorNode;
    /**
     * False by default; add only accepts children once it is true.
     */
    public boolean ready = false;
    public YogaNode bannerNode;
    public Banner<BannerItem, GlideBannerAdapter> banner;
    public GlideBannerAdapter adapter;
    public ComponentBannerAdapter indicatorAdapter;
    public Banner indicatorBanner;
    public RoundRectIndicator indicator;
    public TabClickListener tabListener;
    public PageSelectListener pageListener;

    public interface PageSelectListener {
        void onPageSelected(int index);
    }

    @Override
    public Class<? extends MaxBasePropsParser> parser() {
        // Banner props are read by BannerPropsParser rather than by the base parser.
        return BannerPropsParser.class;
    }



    @Override
    public void add(Component<? extends View> child, int childPosition) {
        // Children added while ready is false are dropped entirely. They are neither attached
        // through super.add nor given an indicator page.
        if (ready) {
            super.add(child, childPosition);
            BannerItem item = new BannerItem();
            item.setComponent(child);
            indicatorItems.add(item);
            // The whole list is set again after each add so the indicator banner picks up the new
            // page.
            indicatorBanner.setDatas(indicatorItems);
        }
    }

    @Override
    public void remove(Component<? extends View> removeView) {
        // The index is read before super.remove, because afterwards the child is gone from
        // getChildren. indicatorItems must stay in step with the children: a child not found gives
        // -1, and remove(-1) throws.
        int index = getChildren().indexOf(removeView);
        super.remove(removeView);
        // index is an int, so this calls List.remove(int), which removes by position, not by
        // object.
        indicatorItems.remove(index);
        indicatorBanner.setDatas(indicatorItems);
    }

    @Override
    public FlexboxLayout onCreateView() {
        // The layout shares this component's Yoga node, and each banner is added with its own
        // child node.
        FlexboxLayout layout = new FlexboxLayout(getAndroidContext(), getNode());

        bannerNode = WebNodeFactory.create();
        bannerNode.setWidthPercent(100f);
        bannerNode.setHeightPercent(100f);

        // Both banners are built in code on the component's Android context.
        banner = new Banner(getAndroidContext());

        adapter = new GlideBannerAdapter();
        adapter.setDatas(items);
        banner.setAdapter(adapter);
        // The image carousel shows first (showPanel false), so it reports page changes.
        banner.addOnPageChangeListener(this);

        setupIndicator(banner);

        // The image banner is added first and the indicator banner second, both at 100% width and
        // height.
        layout.addViewNode(new ViewNode(banner, bannerNode));

        indicatorNode = WebNodeFactory.create();
        indicatorNode.setWidthPercent(100f);
        indicatorNode.setHeightPercent(100f);

        indicatorBanner = new Banner(getAndroidContext());

        indicatorAdapter = new ComponentBannerAdapter();
        indicatorAdapter.setDatas(indicatorItems);
        // Unlike the image banner, the indicator banner's adapter is set with false as the second
        // argument.
        indicatorBanner.setAdapter(indicatorAdapter, false);

        setupIndicator(indicatorBanner);

        layout.addViewNode(new ViewNode(indicatorBanner, indicatorNode));


        // The component fills its parent, up to the maximum width and height set below.
        setWidthPercent(100f);
        setHeightPercent(100f);
        // Caps the component at a 720 by 405 design size (16:9), scaled for the screen.
        setMaxWidth(MaxUIDensityHelper.cal4AdaptScreen(720f));
        setMaxHeight(MaxUIDensityHelper.cal4AdaptScreen(405f));


        // Only clicks on the image banner are reported. The key is the item's tabKey, which may be
        // null.
        banner.setOnBannerListener((data, position) -> {
            if (tabListener != null) {
                tabListener.onTabClick(data.getTabKey(), position);
            }
        });

        return layout;
    }

    public final void setupIndicator(Banner<?, ?> target) {
        // A new indicator is created on every call and overwrites the field. After onCreateView it
        // refers to the indicator banner's indicator, not the image banner's.
        indicator = new RoundRectIndicator(getAndroidContext(), null);

        target.setIndicator(indicator);
        // Both banners loop automatically and share the same indicator colours, which
        // ViewUtils.getColor reads from hex strings.
        target.isAutoLoop(true);
        target.setIndicatorNormalColor(ViewUtils.getColor("#38FFFFFF"));
        target.setIndicatorSelectedColor(ViewUtils.getColor("#FF6000"));

        // Sizes in design units pass through cal4AdaptScreen, then scale2px, then Math.round to
        // whole pixels. Both banners get the same dimensions.
        target.setIndicatorNormalWidth(
                Math.round(MaxUIDensityHelper.scale2px(getDisplay(),
                        MaxUIDensityHelper.cal4AdaptScreen(14f)))
        );
        // Math.round rounds halves up, so 4.5 px becomes 5 and 4.4 px becomes 4.
        target.setIndicatorHeight(
                Math.round(
                        MaxUIDensityHelper.scale2px(getDisplay(),
                                MaxUIDensityHelper.cal4AdaptScreen(3f)))
        );
        target.setIndicatorSelectedWidth(
                Math.round(
                        MaxUIDensityHelper.scale2px(getDisplay(),
                                MaxUIDensityHelper.cal4AdaptScreen(24f)))
        );
        target.setIndicatorSpace(
                Math.round(
                        MaxUIDensityHelper.scale2px(getDisplay(),
                                MaxUIDensityHelper.cal4AdaptScreen(6f)))
        );
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only the image banner registers this listener, so positions refer to its pages; page changes
     * of the indicator banner are not forwarded.
     */
    @Override
    public void onPageSelected(int position) {

        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Receives a click on an image page, with the item's key and its position.
     */
    public interface TabClickListener {
        void onTabClick(String key, int position);
    }


}
