/*
 * Lombok bean of two boxed Integer sizes, both null until set.
 */
package com.milelio.shad.engine.seadragon.model;

import lombok.Data;

/**
 * Sizes of an app's two engine pools; null takes the pool's default.
 */
@Data
public class EnginePoolSizeConfig {
    private Integer commonPoolSize;
    private Integer higLatencyPoolSize;
}
