package com.milelio.core.page;

/**
 * A window inside a page (the SubPage component) that hosts a stack of child pages of a
 * single-page app.
 */
public interface MaxSPAWindow extends MaxBaseWindow {

    /**
     * The child page on top of this window's stack, or null.
     */
    MaxBasePage getSPAPage();

    /**
     * Loads the child bundle of the hosting instance's bundle into this window.
     */
    void reload();
}
