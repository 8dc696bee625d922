/*
 * Subclassing TypeToken fixes List<Map> as the captured generic type, which Gson needs because
 * erasure removes it from a plain List.
 */
package com.milelio.component;

import com.google.gson.reflect.TypeToken;
import com.milelio.component.banner.MaxUIBanner;

import java.util.List;
import java.util.Map;

/**
 * Gives Gson the generic type List<Map> of the carousel options; the banner argument is unused.
 */
public class BannerOptionsTypeToken extends TypeToken<List<Map>> {
    public BannerOptionsTypeToken(MaxUIBanner banner) {
    }
}
