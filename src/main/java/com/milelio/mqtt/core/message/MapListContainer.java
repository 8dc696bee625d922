/*
 * Concurrent map from an action name to a copy-on-write list of listeners, with add, remove and a
 * flattened walk over every pair. The list-creating path of add, remove and the walk all
 * synchronize on the container itself.
 */
package com.milelio.mqtt.core.message;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapListContainer<T> extends ConcurrentHashMap<String, List<T>> {
    public void add(String action, T listener) {
        List<T> listenerList = get(action);
        // For the first listener of an action, the lookup is repeated under the lock, so two
        // threads cannot each put a new list and lose one listener.
        if (null == listenerList) {
            synchronized (this) {
                listenerList = get(action);
                if (null == listenerList) {
                    listenerList = new CopyOnWriteArrayList<>();
                    put(action, listenerList);
                }
                listenerList.add(listener);
            }
        } else {
            listenerList.add(listener);
        }
    }

    /**
     * Removes only the first equal entry, since the lists accept duplicates, and drops the key
     * once its list is empty or absent.
     */
    public void remove(String action, T listener) {
        synchronized (this) {
            List<T> listenerList = get(action);
            if (listenerList != null) {
                listenerList.remove(listener);
            }
            if (listenerList == null || listenerList.isEmpty()) {
                remove(action);
            }
        }
    }

    /**
     * Calls the consumer once per action and listener pair while holding the monitor, so remove
     * calls wait until the walk ends.
     */
    public void forEach(ContainerConsumer<String, T> biConsumer) {
        synchronized (this) {
            Set<Map.Entry<String, List<T>>> entries = entrySet();
            for (Map.Entry<String, List<T>> entry : entries) {
                List<T> listenerList = entry.getValue();
                if (null != listenerList) {
                    for (T listener : listenerList) {
                        biConsumer.accept(entry.getKey(), listener);
                    }
                }
            }
        }
    }

    /**
     * Lets a two-argument method reference such as MaxPlatformMsgManager::addListener be passed to
     * forEach.
     */
    public interface ContainerConsumer<K, U> {
        void accept(K key, U value);
    }
}
