/*
 * Carries the name and id of the creator recorded for history, both plain strings that stay null
 * until set; DbContext keeps one instance per thread.
 */
package com.milelio.shad.engine.mdrs.core.meta.dm;

public class HistoryCreator {

    /**
     * 历实体生成器
     * <p>
     * mds history creator
     */
    private String mdsHistoryCreator;


    /**
     * mds history creator id
     */
    private String mdsHistoryCreatorId;

    public String getMdsHistoryCreator() {
        return mdsHistoryCreator;
    }

    public void setMdsHistoryCreator(String mdsHistoryCreator) {
        this.mdsHistoryCreator = mdsHistoryCreator;
    }

    public String getMdsHistoryCreatorId() {
        return mdsHistoryCreatorId;
    }

    public void setMdsHistoryCreatorId(String mdsHistoryCreatorId) {
        this.mdsHistoryCreatorId = mdsHistoryCreatorId;
    }


}
