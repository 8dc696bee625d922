/*
 * Keeps JS listener functions grouped by lower-cased event name, and delivers or releases each one
 * on the engine thread that owns its function's context. Each Holder pairs a JSFunction with an
 * EventDispatcherCycleBean that links back to the Holder, so releasing the bean also clears the
 * Holder. postEvent fires a list once and drops it, postEventPersist fires it and keeps it, and
 * removeEvent and clearEvent release listeners. Each posted call or release checks again, when it
 * runs, that the bean's instance is live and the function is alive.
 */
package com.milelio.core.platform;

import com.milelio.core.engine.MaxThreadGroup;
import com.whl.quickjs.wrapper.JSFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventDispatcher {
    /**
     * Keys are lower-cased, so "Click" and "click" share one list, and several methods read these
     * plain ArrayLists.
     */
    private final ConcurrentHashMap<String, List<Holder>> eventsMap = new ConcurrentHashMap<>();

    /**
     * True only when the holder still has a bean and that bean's MaxUIInstance is present and not
     * released; this gates every call and release of the function.
     */
    private boolean isaBoolean(Holder holder) {
        EventDispatcherCycleBean bean = holder.tinyInstance;
        return bean != null && !bean.isDestroy();
    }

    public void addEvent(String name, JSFunction jsFunction, EventDispatcherCycleBean bean) {
        // Every lookup lower-cases the name the same way, which makes event names
        // case-insensitive.
        name = name.toLowerCase();
        if (eventsMap.get(name) == null) {
            eventsMap.put(name, new ArrayList<>());
        }
        // The Holder constructor registers itself on the bean, so a later bean.release() also
        // nulls this holder's fields.
        Holder holder = new Holder(jsFunction, bean);
        eventsMap.get(name).add(holder);
    }

    public void clearEvent() {
        // This is compared with each function's context thread to choose between running the
        // release inline and posting it.
        long engineThreadId = Thread.currentThread().getId();

        for (Map.Entry<String, List<Holder>> entrySet : eventsMap.entrySet()) {
            List<Holder> holderList = entrySet.getValue();
            if (holderList != null) {
                for (Holder h : holderList) {
                    if (h != null && h.tinyInstance != null && h.jsFunction != null) {
                        Runnable runnable = () -> {
                            // Releases may run on several engine threads at once, and the
                            // class-wide lock keeps one holder's checks and nulling from
                            // interleaving with another release.
                            synchronized (EventDispatcher.class) {
                                if (h.jsFunction != null && isaBoolean(h) && h.jsFunction.isAlive()) {
                                    h.jsFunction.release();
                                }
                                EventDispatcherCycleBean bean = h.tinyInstance;
                                if (bean != null) {
                                    // This also nulls the holder's fields through the bean's user
                                    // link; the assignments below cover the case where the bean is
                                    // already null.
                                    bean.release();
                                }
                                h.tinyInstance = null;
                                h.jsFunction = null;
                            }
                        };
                        // The thread id is read here because running the runnable nulls
                        // h.jsFunction.
                        long id = h.jsFunction.getContext().getCurrentThreadId();
                        if (engineThreadId == id) {
                            runnable.run();
                        } else {
                            MaxThreadGroup.getEngineHandler(id).post(runnable);
                        }
                    }
                }
            }
            // Each key is dropped after its list is walked; ConcurrentHashMap allows removal while
            // its entry set is being iterated.
            eventsMap.remove(entrySet.getKey());
        }
    }

    public void postEvent(String name, Object... args) {
        // Removing the list before delivery makes these listeners one-shot: a second postEvent
        // with the same name finds nothing until addEvent registers again.
        List<Holder> jsFunctionList = eventsMap.remove(name.toLowerCase());
        if (null != jsFunctionList) {
            for (Holder holder : jsFunctionList) {
                if (holder != null && holder.tinyInstance != null) {
                    long tid = holder.jsFunction.getContext().getCurrentThreadId();
                    // The call is always posted, even from the owning thread, so the JS function
                    // runs later; the holder may be released before then, hence the check inside.
                    MaxThreadGroup.getEngineHandler(tid).post(() -> {
                        if (holder.jsFunction != null && isaBoolean(holder) && holder.jsFunction.isAlive()) {
                            holder.jsFunction.call(args);
                        }
                    });
                }
            }
        }
    }

    public void postEventPersist(String name, Object... args) {
        // The list is read without being removed, so the same listeners fire on every call.
        List<Holder> jsFunctionList = eventsMap.get(name.toLowerCase());
        if (null != jsFunctionList) {
            for (Holder holder : jsFunctionList) {
                if (holder != null && holder.tinyInstance != null) {
                    long tid = holder.jsFunction.getContext().getCurrentThreadId();
                    MaxThreadGroup.getEngineHandler(tid).post(() -> {
                        if (holder.jsFunction != null && isaBoolean(holder) && holder.jsFunction.isAlive()) {
                            holder.jsFunction.call(args);
                        }
                    });
                }
            }
        }
    }

    public void removeEvent(String name) {
        // The list is removed first, then each function and bean is released on the thread that
        // owns its context.
        List<Holder> jsFunctionList = eventsMap.remove(name.toLowerCase());
        if (null != jsFunctionList) {
            for (Holder holder : jsFunctionList) {
                if (holder != null && holder.tinyInstance != null) {
                    long tid = holder.jsFunction.getContext().getCurrentThreadId();
                    MaxThreadGroup.getEngineHandler(tid).post(() -> {
                        if (holder.jsFunction != null && isaBoolean(holder) && holder.jsFunction.isAlive()) {
                            holder.jsFunction.release();
                        }
                        EventDispatcherCycleBean bean = holder.tinyInstance;
                        if (bean != null) {
                            bean.release();
                        }
                        holder.jsFunction = null;
                        holder.tinyInstance = null;
                    });
                }
            }
        }
    }

    /**
     * Inner (non-static) class whose constructor calls setUser on the bean, so the bean must be
     * non-null.
     */
    public class Holder {
        public JSFunction jsFunction;
        public EventDispatcherCycleBean tinyInstance;

        public Holder(JSFunction jsFunction, EventDispatcherCycleBean bean) {
            this.jsFunction = jsFunction;
            this.tinyInstance = bean;
            bean.setUser(this);
        }
    }
}
