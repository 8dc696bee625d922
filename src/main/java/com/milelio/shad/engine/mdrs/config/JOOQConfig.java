/*
 * Holds one shared jOOQ Configuration, set to the SQLite dialect once at class load, which
 * getConfig returns on every call.
 */
package com.milelio.shad.engine.mdrs.config;

import org.jooq.Configuration;
import org.jooq.SQLDialect;
import org.jooq.impl.DefaultConfiguration;

/**
 * jooq配置
 */
public class JOOQConfig {

    private static final Configuration configuration = new DefaultConfiguration().set(SQLDialect.SQLITE);

    public static Configuration getConfig(){
        return configuration;
    }

}
