/*
 * Applies script events, props and styles to a MaxUIBanner and to its two carousels, banner and
 * indicatorBanner, each of which has its own Yoga node. Every handler first lets the base parser
 * act, then casts the component and reacts only to the names it knows. The showPanel flag decides
 * which carousel is laid out and shown, and which one has the banner registered as its page
 * listener. Autoplay settings go to both carousels, while options and objectFit go to the banner's
 * adapter. Height and width replace the base sizing: auto fills the parent up to a scaled cap, and
 * fixed or percent sizes lift that cap.
 */
package com.milelio.component;

import android.view.View;
import android.widget.ImageView;

import com.facebook.yoga.YogaDisplay;
import com.milelio.common.log.MaxUILogger;
import com.milelio.component.banner.BannerItem;
import com.milelio.component.banner.MaxUIBanner;
import com.milelio.core.Component;
import com.milelio.core.dsl.util.JsonUtils;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.core.ui.MaxBaseProps;
import com.milelio.core.ui.MaxBasePropsParser;
import com.milelio.layout.MaxUIDensityHelper;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Props parser for MaxUIBanner, which holds two carousels, banner and indicatorBanner, and shows
 * only one of them at a time.
 */
public class BannerPropsParser extends MaxBasePropsParser {

    /**
     * onItemClick installs tabListener and onChange installs pageListener, each forwarding to the
     * script function. Other events reach only the base handler. The cast assumes the component is
     * a MaxUIBanner.
     */
    @Override
    public void handlerEvent(Component<? extends View> component, String event, MaxFunction func) {
        super.handlerEvent(component, event, func);

        MaxUIBanner banner = (MaxUIBanner) component;
        if ("onItemClick".equals(event)) {
            // Only the item text is passed to the script function; the position argument is not
            // forwarded.
            banner.tabListener = (text, position) -> {
                func.call(null, text);
            };
        } else if ("onChange".equals(event)) {
            banner.pageListener = new MaxUIBanner.PageSelectListener() {
                @Override
                public void onPageSelected(int index) {
                    func.call(null, index);
                }
            };
        }
    }

    @Override
    public void handlerProp(Component<? extends View> component, String prop, Object value) {
        super.handlerProp(component, prop, value);

        MaxUIBanner banner = (MaxUIBanner) component;
        if ("showPanel".equals(prop)) {
            if (value instanceof Boolean) {
                // The visibility and display switch runs only when the flag really changes, so
                // sending the same value again does not redo layout work.
                if (banner.ready != (boolean) value) {
                    banner.ready = (boolean) value;

                    // With ready false the main banner is visible and laid out with FLEX, and the
                    // indicator carousel is hidden with display NONE so it takes no layout space.
                    if (!banner.ready) {
                        banner.banner.setVisibility(View.VISIBLE);
                        banner.bannerNode.setDisplay(YogaDisplay.FLEX);
                        banner.banner.addOnPageChangeListener(banner);

                        banner.indicatorBanner.setVisibility(View.GONE);
                        banner.indicatorNode.setDisplay(YogaDisplay.NONE);
                    } else {
                        banner.banner.setVisibility(View.GONE);
                        banner.bannerNode.setDisplay(YogaDisplay.NONE);

                        banner.indicatorBanner.setVisibility(View.VISIBLE);
                        banner.indicatorNode.setDisplay(YogaDisplay.FLEX);
                        banner.indicatorBanner.addOnPageChangeListener(banner);
                    }
                }

                // This runs for every Boolean showPanel value, changed or not. The banner is
                // registered as page listener on whichever carousel is visible, and null is passed
                // to the other one.
                if (banner.ready) {
                    banner.banner.addOnPageChangeListener(null);
                    banner.indicatorBanner.addOnPageChangeListener(banner);
                } else {
                    banner.indicatorBanner.addOnPageChangeListener(null);
                    banner.banner.addOnPageChangeListener(banner);
                }
            }
        } else if ("autoplayInterval".equals(prop)) {
            if (value instanceof Number) {
                // intValue truncates, so 2500.9 becomes a loop time of 2500. Both carousels get
                // the same interval.
                banner.banner.setLoopTime(((Number) value).intValue());
                banner.indicatorBanner.setLoopTime(((Number) value).intValue());
            }
        } else if ("options".equals(prop)) {
            // Options arrive either as a JSON string, parsed with a list type token, or as a ready
            // List. Any other type is logged and ignored.
            List<Map> list = null;
            if (value instanceof String) {
                final Type listType = new BannerOptionsTypeToken(banner).getType();
                try {
                    list = (List<Map>) JsonUtils.fromJson((String) value, listType);
                } catch (Exception e) {
                    // On a parse failure list stays null, so the check below returns and the
                    // current items are kept.
                    MaxUILogger.e(">>>Carousel(Banner) 组件 Value Json解析异常 " + value);
                }
            } else if (value instanceof List) {
                list = (List<Map>) value;
            } else {
                MaxUILogger.e(">>>Carousel(Banner) 组件 Options 未知类型 " + value);
                return;
            }
            // A null or empty list leaves the current items untouched. Only a non-empty list
            // clears them and rebuilds one BannerItem per map, in list order.
            if (list == null || list.isEmpty()) return;
            banner.items.clear();
            for (Map map : list) {
                banner.items.add(new BannerItem(map));
            }

            banner.adapter.setDatas(banner.items);
        } else if ("objectFit".equals(prop)) {
            if (value instanceof String) {
                final String objectFit = (String) value;
                final GlideBannerAdapter adapter = banner.adapter;
                // Mapping of object-fit values: contain gives FIT_CENTER, cover and none give
                // CENTER_CROP, fill gives FIT_XY, and any other string, such as scale-down, gives
                // CENTER.
                if ("contain".equals(objectFit)) {
                    adapter.scaleType = ImageView.ScaleType.FIT_CENTER;
                } else if ("cover".equals(objectFit)
                        || "none".equals(objectFit)) {
                    adapter.scaleType = ImageView.ScaleType.CENTER_CROP;
                } else if ("fill".equals(objectFit)) {
                    adapter.scaleType = ImageView.ScaleType.FIT_XY;
                } else {
                    adapter.scaleType = ImageView.ScaleType.CENTER;
                }
            }
        } else if ("closeAutoPlay".equals(prop)) {
            // A Boolean true turns autoplay off on both carousels. A String is compared to "true"
            // ignoring case, so "TRUE" turns autoplay off and any other text, such as "false",
            // turns it on.
            if (value instanceof Boolean) {
                final boolean disable = (boolean) value;
                //自动轮播
                banner.banner.isAutoLoop(!disable);
                banner.indicatorBanner.isAutoLoop(!disable);
            } else if (value instanceof String) {
                final String disable = (String) value;
                if ("true".equalsIgnoreCase(disable)) {
                    banner.banner.isAutoLoop(false);
                    banner.indicatorBanner.isAutoLoop(false);
                } else {
                    banner.banner.isAutoLoop(true);
                    banner.indicatorBanner.isAutoLoop(true);
                }
            }
        }
    }

    @Override
    public void handlerStyle(final Component<? extends View> component, final String style, final Object value) {
        super.handlerStyle(component, style, value);

        MaxUIBanner banner = (MaxUIBanner) component;
        if ("borderRadius".equals(style)) {
            // The borderRadius value is parsed as a style syntax-sugar value, and the result is
            // handed to a BannerRadiusSetter bound to this banner.
            MaxStyleParser.setSyntaxSugarValue(value, new BannerRadiusSetter(banner));
        }
    }

    @Override
    public void setHeight(final Component<? extends View> component, final String prop, Object value) {
        MaxUIBanner banner = (MaxUIBanner) component;
        singleSize(value, new MaxBaseProps.SizeParser() {

            @Override
            public void onAuto() {
                // The percent call comes after setHeightAuto, so the height ends up as 100 percent
                // of the parent, capped at 405 scaled to px.
                banner.getNode().setHeightAuto();
                banner.getNode().setHeightPercent(100);
                banner.getNode().setMaxHeight(MaxUIDensityHelper.scale2px(component.getDisplay(),
                        405.0F));
            }

            @Override
            public void onSize(float size) {
                // An explicit size is scaled to px, so a value of 200 becomes scale2px(display,
                // 200).
                banner.getNode().setHeight(MaxUIDensityHelper.scale2px(banner.getDisplay(), size));
                // A very large max height replaces the cap that onAuto may have set earlier, so
                // the fixed size is not limited.
                banner.getNode().setMaxHeight(2.1474836E09F);
            }

            @Override
            public void onPercent(float percent) {
                banner.getNode().setHeightPercent(percent);
                banner.getNode().setMaxHeight(2.1474836E09F);
            }

        });
    }

    @Override
    public void setWidth(final Component<? extends View> component, final String prop, Object value) {
        MaxUIBanner banner = (MaxUIBanner) component;
        singleSize(value, new MaxBaseProps.SizeParser() {

            @Override
            public void onAuto() {
                banner.getNode().setWidthAuto();
                // Unlike the height path, the 100 percent width goes through the component's own
                // setWidthPercent rather than straight to the node. The cap is 720 scaled to px.
                banner.setWidthPercent(100);
                banner.getNode().setMaxWidth(MaxUIDensityHelper.scale2px(component.getDisplay(),
                        720.0F));
            }

            @Override
            public void onSize(float size) {
                banner.getNode().setWidth(MaxUIDensityHelper.scale2px(banner.getDisplay(), size));
                banner.getNode().setMaxWidth(2.1474836E09F);
            }

            @Override
            public void onPercent(float percent) {
                banner.getNode().setWidthPercent(percent);
                banner.getNode().setMaxWidth(2.1474836E09F);
            }

        });
    }

}
