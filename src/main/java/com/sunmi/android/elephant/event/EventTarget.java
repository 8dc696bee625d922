/*
 * Wraps one QuickJS function, keeping the native pointer and owning thread id captured at
 * construction and an EventRecycle hook that reports whether the owner is gone. isAlive needs a
 * present, unreleased hook, a non-null function and a live function, and call checks it. release
 * drops both references, so a target never becomes alive again. Equality and hashing use pointer,
 * thread, name and hook, which lets targets key EventManager's reverse maps.
 */
package com.sunmi.android.elephant.event;

import com.whl.quickjs.wrapper.JSFunction;

import java.util.Objects;

public class EventTarget {
    private String name;
    private JSFunction jsFunction;
    private final long pointer;
    private final long currentThreadId;
    private EventRecycle instanceContext;

    public EventTarget(String name, JSFunction jsFunction, EventRecycle instanceContext) {
        this.name = name;
        this.jsFunction = jsFunction;
        // Pointer and thread are copied up front so they stay usable after release nulls
        // jsFunction.
        this.pointer = jsFunction.getPointer();
        this.currentThreadId = jsFunction.getContext().getCurrentThreadId();
        this.instanceContext = instanceContext;
    }

    public long getCurrentThreadId(){
        return currentThreadId;
    }
    public long getPointer() {
        return pointer;
    }

    private boolean isRelease() {
        return instanceContext == null || (jsFunction == null || instanceContext.isRelease());
    }

    public void release() {
        // The JS function is freed only while it is alive. A second release finds it dead and just
        // clears the references.
        if(this.isAlive()) {
            if (this.jsFunction != null) {
                this.jsFunction.release();
            }
        }
        this.jsFunction = null;
        this.instanceContext = null;
    }

    public boolean isAlive() {
        // isRelease runs first and rules out a null jsFunction before jsFunction.isAlive is
        // called.
        return !isRelease() && jsFunction.isAlive();
    }


    public void call(Object data){
        // This calls through only while the target is alive.
        if(isAlive()) {
            jsFunction.callVoid(data);
        }
    }


    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EventTarget)) return false;
        EventTarget that = (EventTarget) o;
        // Objects.equals on the hook means two targets with the same pointer but different hook
        // objects are unequal.
        return getPointer() == that.getPointer() && getCurrentThreadId() == that.getCurrentThreadId() && Objects.equals(getName(), that.getName()) && Objects.equals(instanceContext, that.instanceContext);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getPointer(),getCurrentThreadId(),getName(), instanceContext);
    }

    public interface EventRecycle {
        boolean isRelease();
    }

}
