/*
 * Holds an empty static register hook, so calling it adds nothing.
 */
package com.example.medium;

/**
 * Registrar of the host app's own modules, called last-but-few by MaxUI.extra; this app adds none.
 */
public class MaxUIExternalRegisterClazz {

    public static void register() {
    }
}
