/*
 * Checks how ConfigContext resolves the currentLanguage setting after boot. With nothing saved it
 * gives the project default en-US, and an explicitly saved code comes back as saved. The value
 * "system" resolves to the JVM default locale when that locale is supported:
 * Locale.SIMPLIFIED_CHINESE comes back as zh-CN.
 */
package com.sunmi.max.app;

import static org.junit.Assert.assertEquals;

import com.milelio.core.config.ConfigContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The UI language: a saved choice, else the project's default; "system" follows a supported system locale. */
@RunWith(RobolectricTestRunner.class)
public class LanguageAppTest {

    @Test
    public void languageIsTheSavedChoiceTheSupportedSystemLocaleOrTheDefault() throws Exception {
        MaxTestApp.boot();
        assertEquals("en-US", ConfigContext.get("currentLanguage", String.class));

        ConfigContext.set("currentLanguage", "zh-CN");
        assertEquals("zh-CN", ConfigContext.get("currentLanguage", String.class));

        // The default locale is set before "system" is saved, so the read that follows sees the
        // Chinese locale.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        ConfigContext.set("currentLanguage", "system");
        // The value read is the resolved tag, not the literal "system" that was stored.
        assertEquals("zh-CN", ConfigContext.get("currentLanguage", String.class));
    }
}
