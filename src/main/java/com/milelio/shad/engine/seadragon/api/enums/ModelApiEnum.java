/*
 * Names the data-model operations offered to scripts (create, update, delete and query, singly or
 * in batches), each paired with a description. byName resolves an exposed name to its constant.
 */
package com.milelio.shad.engine.seadragon.api.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * 模型api
 *
 */
public enum ModelApiEnum {


    DO_CREATE("doCreate", "单条数据插入"),
    DO_CREATE_MANY("doCreateMany", "批量数据插入"),
    DO_CREATE_OR_UPDATE("doCreateOrUpdate", "插入或更新"),
    DO_CREATE_OR_UPDATE_MANY("doCreateOrUpdateMany", "批量插入或更新"),
    DO_UPDATE_BY_ID("doUpdateById", "基于id更新"),
    /**
     * The constant name and the exposed name differ here: DO_UPDATE is "doUpdateBySql",
     * DO_DELETE_MANY is "doDeleteByIds" and DO_GET_BY_IDS is "doListByIds". Lookups must therefore
     * use getName, not the constant name.
     */
    DO_UPDATE("doUpdateBySql", "基于sql更新"),
    DO_UPDATE_MANY("doUpdateMany", "基于id批量更新"),

    DO_DELETE_BY_SQL("doDeleteBySql", "基于sql删除"),
    DO_DELETE_BY_ID("doDeleteById", "基于id删除"),
    DO_DELETE_MANY("doDeleteByIds", "基于id批量"),

    DO_GET_BY_ID("doGetById", "基于id查询"),
    DO_GET_BY_IDS("doListByIds", "基于id批量查询"),
    DO_SELECT("doSelect", "通过sql查询数据列表"),
    DO_SELECT_ONE("doSelectOne", "通过 sql 查询单条数据"),
    DO_SELECT_PAGE("doSelectPage", "通过sql分页查询数据列表"),
    ;

    private String name;

    private String desc;

    ModelApiEnum(String name, String desc) {
        this.name = name;
        this.desc = desc;
    }

    /**
     * Null, empty or unknown names return null; the match is exact and case-sensitive, and the
     * first constant in declaration order wins.
     */
    public static ModelApiEnum byName(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        for (ModelApiEnum mae : values()) {
            if (name.equals(mae.name)) {
                return mae;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
