/*
 * Holds only two string constants, a preference file name and a key.
 */
package com.milelio.shad.core.service;

public class SharedPreferencesManager {
    private static final String PREF_NAME = "MyPrefs";
    private static final String KEY_RECOVER_CONTEXT = "recoverContext";

}
