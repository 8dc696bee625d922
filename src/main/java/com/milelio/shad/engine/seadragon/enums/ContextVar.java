package com.milelio.shad.engine.seadragon.enums;

import java.util.List;

import lombok.Data;

/**
 * A node of the max.context variable tree of an engine version.
 */
@Data
public class ContextVar {
    private String key;
    private String fullName;
    private String type;
    private String desc;
    private List<ContextVar> fields;
}
