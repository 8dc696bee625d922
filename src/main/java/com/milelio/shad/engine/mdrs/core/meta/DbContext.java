/*
 * Holds per-thread request state for database work: a HistoryCreator user and a Properties bundle,
 * each in its own ThreadLocal so concurrent threads never see each other's values. Callers set the
 * values early in a thread's work and read them later through the static getters, which return
 * null on a thread where nothing was set.
 */
package com.milelio.shad.engine.mdrs.core.meta;

import com.milelio.shad.engine.mdrs.core.meta.dm.HistoryCreator;

public class DbContext {

    /**
     * Bound per thread; on pooled threads a value stays in place until it is removed or replaced.
     */
    private static final ThreadLocal<HistoryCreator> USER_CONTEXT = new ThreadLocal<>();
    private static final ThreadLocal<Properties> PROPERTIES_CONTEXT = new ThreadLocal<>();

    public static void setUser(HistoryCreator user) {
        USER_CONTEXT.set(user);
    }

    public static HistoryCreator getUser() {
        return USER_CONTEXT.get();
    }

    /**
     * Removes only the user binding; anything stored by setProperties stays on the thread.
     */
    public static void clear() {
        USER_CONTEXT.remove();
    }

    public static void setProperties(Properties properties) {
        PROPERTIES_CONTEXT.set(properties);
    }

    public static Properties getProperties() {
        return PROPERTIES_CONTEXT.get();
    }


    public static class Properties {
        private Integer extremityIdentifier;
        private String projectName;
        private String tenantCode;
        /**
         * worker id
         */
        private Integer workerId;

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public Integer getWorkerId() {
            return workerId;
        }

        public void setWorkerId(Integer workerId) {
            this.workerId = workerId;
        }

        public Integer getExtremityIdentifier() {
            return extremityIdentifier;
        }

        public void setExtremityIdentifier(Integer extremityIdentifier) {
            this.extremityIdentifier = extremityIdentifier;
        }
    }
}
