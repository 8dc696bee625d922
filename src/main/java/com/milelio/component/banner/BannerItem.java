/*
 * Holds one banner entry: image URL, link, title and tab key, plus the component attached to it.
 * Built either empty or from a map, where the three text fields are copied only when their values
 * are actual strings and the tab key is converted to text whatever its type.
 */
package com.milelio.component.banner;

import com.milelio.component.ValueConverter;
import com.milelio.core.Component;

import java.util.Map;

public class BannerItem {


    public Component<?> getComponent() {
        return component;
    }

    public String getHref() {
        return href;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTabKey() {
        return tabKey;
    }

    public String getTitle() {
        return title;
    }

    public void setComponent(Component<?> component) {
        this.component = component;
    }

    private String imageUrl;
    private String href;
    private String title;
    private Component<?> component;

    public BannerItem() {
    }

    /**
     * Non-string values such as numbers or null leave imageUrl, href and title null, while tabKey
     * still goes through ValueConverter.toText.
     */
    public BannerItem(Map data) {
        if (data.get("imageUrl") instanceof String) {
            this.imageUrl = (String) data.get("imageUrl");
        }

        if (data.get("href") instanceof String) {
            this.href = (String) data.get("href");
        }

        if (data.get("title") instanceof String) {
            this.title = (String) data.get("title");
        }

        this.tabKey = ValueConverter.toText(data.get("tabKey"));
    }

    private String tabKey;


}
