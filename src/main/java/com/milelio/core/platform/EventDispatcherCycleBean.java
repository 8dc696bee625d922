/*
 * Ties an event listener to a MaxUIInstance: it counts as destroyed once that instance is gone or
 * released, and release() clears both the instance and the linked Holder's function and bean
 * fields.
 */
package com.milelio.core.platform;

import com.milelio.core.MaxUIInstance;

public class EventDispatcherCycleBean {

    public MaxUIInstance tinyInstance;
    public EventDispatcher.Holder user;

    public EventDispatcherCycleBean(MaxUIInstance tinyInstance) {
        this.tinyInstance = tinyInstance;
    }

    public boolean isDestroy() {
        MaxUIInstance instance = this.tinyInstance;
        return instance == null || instance.isReleased();
    }

    public void release() {
        this.tinyInstance = null;
        EventDispatcher.Holder holder = this.user;
        if (holder != null) {
            holder.jsFunction = null;
            holder.tinyInstance = null;
            user = null;
        }
    }

    public void setUser(EventDispatcher.Holder holder) {
        this.user = holder;
    }
}
