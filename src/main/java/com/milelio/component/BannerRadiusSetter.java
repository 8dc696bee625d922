/*
 * Receives the style parser's callbacks for a borderRadius value. Errors and percentages are
 * logged, auto counts as zero, and a plain value is converted to pixels and set on both carousels.
 */
package com.milelio.component;

import com.milelio.component.banner.MaxUIBanner;
import com.milelio.core.parser.MaxStyleParser;
import com.milelio.layout.MaxUIDensityHelper;

/**
 * Applies a parsed borderRadius to both carousels of a banner; one corner radius serves all four
 * corners, so the last value of a group wins.
 */
public class BannerRadiusSetter implements MaxStyleParser.SyntaxSugarValueHandle {

    public final MaxUIBanner banner;

    public BannerRadiusSetter(MaxUIBanner banner) {
        this.banner = banner;
    }

    @Override
    public void onError() {
        MaxStyleParser.parseFieldErrorLog(banner, "borderRadius", null);
    }

    @Override
    public void setAuto() {
        setValue(0f, 0, 1);
    }

    @Override
    public void setPercentValue(float value, int index, int total) {
        // Percent radii are not applied; the value is logged with the field name and the banner
        // stays unchanged.
        MaxStyleParser.parseFieldErrorLog(banner, "borderRadius", value);
    }

    @Override
    public void setValue(float value, int index, int total) {
        // The value comes in scale units and is converted to pixels against the banner's display.
        float radius = MaxUIDensityHelper.scale2px(banner.getDisplay(), value);
        banner.banner.setBannerRound(radius);
        banner.indicatorBanner.setBannerRound(radius);
    }
}
