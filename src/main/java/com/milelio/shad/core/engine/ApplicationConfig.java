/*
 * Plain Lombok bean (getters, setters, equals, hashCode, toString) over four text fields, each
 * null until set.
 */
package com.milelio.shad.core.engine;

import lombok.Data;

/**
 * What every model application is configured with: its tenant, names and the directory its
 * package was unpacked to.
 */
@Data
public class ApplicationConfig {
    private String tntInstCode;
    private String appName;
    private String appCode;
    private String deployDir;
}
