/*
 * Pages are addressed by a 1-based number and a size, from which a query's offset and limit are
 * derived; total and list are filled by whoever runs the query.
 */
package com.milelio.shad.engine.mdrs.core.request;

import java.util.List;

import lombok.Data;

/**
 * One page of a query: the page asked for, its offset and size, the total count and the rows.
 */
@Data
public class Page<T> {
    private Integer pageNumber;
    private Integer pageSize;
    private Integer total;
    private List<T> list;

    /**
     * Page numbers start at 1; a missing or smaller number gives the first page.
     */
    public static <T> Page<T> initByInput(Integer pageNumber, Integer pageSize) {
        Page<T> page = new Page<>();
        page.setPageNumber(pageNumber == null || pageNumber < 1 ? 1 : pageNumber);
        page.setPageSize(pageSize);
        return page;
    }

    public Integer getStart() {
        // Page 3 with size 20 gives (3 - 1) * 20 = 40; a null pageSize fails here on unboxing,
        // because initByInput stores it unchecked.
        return (pageNumber - 1) * pageSize;
    }

    public Integer getLimit() {
        return pageSize;
    }
}
