/*
 * Resolves the UI language for ConfigContext. A choice saved in the max_i18n preferences wins.
 * When nothing is saved, or the saved value is system, the device locale is matched against the
 * i18n.json asset. That match is accepted only if Extras lists it as supported, and otherwise the
 * default language from Extras is used. The system match is computed once and cached in
 * systemCode.
 */
package com.sunmi.max.sdk.config;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.milelio.common.log.MaxUILogger;
import com.milelio.core.assets.MaxAssetsManager;
import com.milelio.core.config.ConfigContext;
import com.milelio.manifest.Extras;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MaxI18nConfig implements ConfigContext.ConfigProvider {

    /**
     * Cached result of initSystemLanguage. It stays null until first needed, then is reused for
     * the life of this provider.
     */
    public String systemCode;

    /**
     * Checks entries in file order and returns the first match. An entry with a key compares
     * code-key against the locale, so code zh with key CN matches a zh_CN locale and returns
     * zh-CN. An entry without a key matches on language alone, so en matches en_US and returns en.
     * When nothing matches, it logs and returns null.
     */
    private String getSystemCode(List<Map> languages) {

        String code = null;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String lang_cou = language + "-" + country;

        for (Map lan : languages) {
            if (lan.containsKey("key")) {
                code = lan.get("code") + "-" + lan.get("key");
                if (code.equals(lang_cou)) {
                    return code;
                }
            } else {
                if (lan.get("code").equals(language)) {
                    code = (String) lan.get("code");
                    return code;
                }
            }
        }
        MaxUILogger.e("MAX: System current language not support \r\n" +
                "language:" + language + " country:" + country);
        return null;
    }

    @Override
    public Object get(String key) {
        if ("currentLanguage".equals(key)) {
            return getCurrentLanguage();
        } else if ("LanguageSupportList".equals(key)) {
            return getI18nSupportLanguage();
        }else if ("I18nUndoneLanguage".equals(key)) {
            return Extras.getInstance().getI18nUndoneLanguage();
        }
        return null;
    }

    /**
     * Returns the saved language. With none saved, returns the system language when
     * following the system is enabled, otherwise the default language. A saved value
     * of "system" also resolves to the system language.
     */
    public String getCurrentLanguage() {
        String language = SPUtils.getInstance("max_i18n").getString("currentLanguage");

        if (TextUtils.isEmpty(language)) {
            if (Extras.getInstance().isFollowSystemLanguage()) {
                if (systemCode == null) {
                    initSystemLanguage();
                }
                language = systemCode;
            } else {
                language = getDefaultLanguage();
            }
        } else if ("system".equals(language)) {
            if (systemCode == null) {
                initSystemLanguage();
            }
            language = systemCode;
        }
        return language;
    }

    public String getDefaultLanguage() {
        return Extras.getInstance().getI18nLanguage();
    }


    public List<String> getI18nSupportLanguage() {
        return Extras.getInstance().getI18nSupportLanguage();
    }

    /**
     * A match that is not in the supported list is treated like no match: the default language is
     * cached instead and the miss is logged.
     */
    public void initSystemLanguage() {
        ArrayList<Map> languages =
                GsonUtils.fromJson(MaxAssetsManager.getString("i18n.json"), ArrayList.class);

        String currentLocale = getSystemCode(languages);

        if (currentLocale == null) {
            systemCode = getDefaultLanguage();
            MaxUILogger.e("MAX: System current language not support \r\n" +
                    " code:" + currentLocale);
        } else if (getI18nSupportLanguage().contains(currentLocale)) {
            systemCode = currentLocale;
        } else {
            systemCode = getDefaultLanguage();
            MaxUILogger.e("Developer:System current language not support \r\n" +
                    " code:" + currentLocale);
        }
    }


    @Override
    public boolean set(String key, Object value) {
        if ("currentLanguage".equals(key)) {
            // Commits at once. Saving system makes later reads follow the device locale.
            SPUtils.getInstance("max_i18n").put("currentLanguage", (String) value, true);
            return true;
        }
        return false;
    }
}
