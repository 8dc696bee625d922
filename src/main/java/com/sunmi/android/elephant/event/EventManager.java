/*
 * A process-wide registry that routes named events to JS callbacks living on different engine
 * threads. Each EventTarget is indexed four ways: by event name, by context code, and through
 * reverse maps from the target to its code and to its name. The reverse maps let removal by name
 * find the code list, and removal by code find the name list. nameMap and codeMap change only
 * under the EventManager.class lock. Callbacks and releases run on the engine handler of the
 * thread that owns the target's context, except that destroy releases inline when already on that
 * thread.
 */
package com.sunmi.android.elephant.event;

import com.milelio.common.log.MaxUILogger;
import com.milelio.core.engine.MaxThreadGroup;
import com.whl.quickjs.wrapper.JSFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventManager {

    private static EventManager INSTANCE;

    //多级map 方便查找
    //key为register中传递的key
    private final Map<String,List<EventTarget>> nameMap = new ConcurrentHashMap<>();
    //key为引擎code code和jsfunction绑定在一起
    private final Map<String,List<EventTarget>> codeMap = new ConcurrentHashMap<>();
    //建立jsfunction和code的对应关系，用于释放功能中直接提供code时，帮助定位到value集合
    private final Map<EventTarget,String> codeConnectionMap = new ConcurrentHashMap<>();
    //建立jsfunction和name得的对应关系，用于销毁代码
    private final Map<EventTarget,String> nameConnectionMap = new ConcurrentHashMap<>();

    public static EventManager getInstance() {
        if (INSTANCE == null) {
            synchronized (EventManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new EventManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Adds one target to both its name list and its code list. A null target is ignored.
     */
    public void register(String name, EventTarget eventTarget, int code) {
        if(eventTarget == null) return;
        //放在锁内部
        synchronized (EventManager.class) {
            // getList returns the stored list, which is then mutated in place. The put only
            // matters when getList returned a fresh list.
            List<EventTarget>  list = getList(name, true);
            list.add(eventTarget);
            nameMap.put(name,list);


            list = getList(String.valueOf(code), false);
            list.add(eventTarget);
            codeMap.put(String.valueOf(code),list);
        }
        // The reverse maps are written outside the lock and are keyed by EventTarget equality,
        // meaning pointer, thread, name and recycle hook.
        codeConnectionMap.put(eventTarget,String.valueOf(code));
        nameConnectionMap.put(eventTarget,name);
    }

    /**
     * Batch form of register in which all targets share one name and one code. A null or empty
     * list changes nothing.
     */
    public void register(String name, List<EventTarget> jsFunction, int code) {
        if(jsFunction == null || jsFunction.size() == 0) return;
        //放在锁内部
        synchronized (EventManager.class) {
            List<EventTarget>  list = getList(name, true);
            list.addAll(jsFunction);
            nameMap.put(name,list);


            list = getList(String.valueOf(code), false);
            list.addAll(jsFunction);
            codeMap.put(String.valueOf(code),list);
        }
        for(EventTarget eventTarget : jsFunction) {
            codeConnectionMap.put(eventTarget,String.valueOf(code));
            nameConnectionMap.put(eventTarget,name);
        }
    }

    /**
     * Removes the whole list for the name, then filter clears each target's reverse entries, drops
     * it from its code list and posts its release.
     */
    public void unregister(String name) {
        if (!nameMap.containsKey(name)) return;
        synchronized (EventManager.class) {
            List<EventTarget> list = nameMap.remove(name);
            for(EventTarget eventTarget : list) {
                filter(eventTarget);
            }
        }
    }


    /**
     * Every entry whose native pointer equals the callback's is removed, so a function registered
     * twice under the name goes in one call. For example, [A, B, A'] where A' shares A's pointer
     * becomes [B].
     */
    public void unregister(String name, JSFunction jsFunction) {
        if (!nameMap.containsKey(name)) return;
        synchronized (EventManager.class) {
            List<EventTarget> list = nameMap.get(name);
            if(list == null) return;
            List<EventTarget> newList = new ArrayList<>();
            for(EventTarget item : list) {
                if(item.getPointer() == jsFunction.getPointer()) {
                    //无需切换线程
                    filter(item);
                } else {
                    newList.add(item);
                }
            }
            // The survivors go into a new list that replaces the old one, so the old list is never
            // edited while it is being iterated.
            nameMap.put(name,newList);
        }

    }

    /**
     * Posts one task per target to that target's engine thread. Liveness is checked again when the
     * task runs, so a target released after send is skipped.
     */
    public void send(String name, Object data) {
        if (!nameMap.containsKey(name)) return;
        synchronized (EventManager.class) {
            List<EventTarget> list = nameMap.get(name);
            if(list != null && !list.isEmpty()) {
                for(EventTarget item : list) {
                    MaxThreadGroup.getEngineHandler(item.getCurrentThreadId()).post(() -> {
                        if (item != null && item.isAlive()){
                            item.call(data);
                        }
                    } );

                }
            }
        }

    }

    /**
     * Removes every target filed under the context code, strips its reverse entries, and rebuilds
     * its name list without any entry of the same pointer.
     */
    public void destroy(int code) {
        synchronized (EventManager.class) {
            long currentThreadId = Thread.currentThread().getId();
            List<EventTarget> list = codeMap.remove(String.valueOf(code));
            if(list == null || list.size() == 0) return;

            List<EventTarget> newList = null;

            for(EventTarget eventTarget : list) {
                codeConnectionMap.remove(eventTarget);
                String name = nameConnectionMap.remove(eventTarget);
                if(name == null) {
                    MaxUILogger.e("EventManager销毁时异常： code=="+code+"的jsfunction，在nameConnectionMap 中不存在 " +
                            "nameConnectionMap size:" + nameConnectionMap.size() + " codeConnectionMap size:" + codeConnectionMap.size());
                    continue;
                }
                // Reassigning list here does not disturb the outer loop, which already holds an
                // iterator over the removed code list.
                list = nameMap.get(name);
                if(list == null) continue;
                newList = new ArrayList<>();
                for(EventTarget _eventTarget : list) {
                    if(_eventTarget.getPointer() == eventTarget.getPointer()) {
                        //带线程
                        Runnable runnable = () -> {
                            //因为编辑器机制，存在有可能为空的情况。所以上面加入判断。
                            if(_eventTarget.isAlive()) {
                                _eventTarget.release();
                            }
                        };
                        long targetThreadId = _eventTarget.getCurrentThreadId();
                        //如果发现是在当前线程中。则直接执行，为了尽可能达到无感
                        if (currentThreadId == targetThreadId) {
                            runnable.run();
                        } else {
                            MaxThreadGroup.getEngineHandler(targetThreadId).post(runnable
                            );
                        }
                        MaxUILogger.e("name = " + name + " quickJSContext hashcode = " + code + " not unregister");

                    } else {
                        newList.add(_eventTarget);
                    }
                }
                nameMap.put(name,newList);
            }


        }
    }

    /**
     * Returns the live stored list, or a new empty list that is not stored, so the caller must put
     * it back.
     */
    private List<EventTarget> getList(String k, boolean isName) {
        if(isName) {
            if(nameMap.containsKey(k)) {
                return nameMap.get(k);
            }
        } else {
            if(codeMap.containsKey(k)) {
                return codeMap.get(k);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Called under the lock by both unregister methods. When no code mapping exists it logs and
     * returns, and nothing is released.
     */
    private void filter(EventTarget eventTarget) {
        //获取code
        nameConnectionMap.remove(eventTarget);
        String code = codeConnectionMap.remove(eventTarget);
        if(code == null) {
            MaxUILogger.e("EventManager filter异常： " + "nameConnectionMap size:" + nameConnectionMap.size() + " codeConnectionMap size:" + codeConnectionMap.size());
            return;
        }
        List<EventTarget> list = codeMap.get(code);
        if(list == null) return;
        List<EventTarget> newList = new ArrayList<>();
        for(EventTarget _eventTarget : list) {
            // Matching is by pointer, so every entry for the same native function in this code
            // list is released and dropped.
            if(eventTarget.getPointer() == _eventTarget.getPointer()) {
                MaxThreadGroup.getEngineHandler(_eventTarget.getCurrentThreadId()).post(_eventTarget::release);
            } else {
                newList.add(_eventTarget);
            }
        }
        codeMap.put(code,newList);
    }
}
