/*
 * Stand-in for the iFlytek AIKit offline speech SDK (not had here). Its licence check stays in force:
 * no licence can be obtained here, so authorisation is always refused and the engine never starts.
 */
package com.iflytek.aikit.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AiHelper {
    /** Returned by start/write/engineInit: the SDK is never authorised here. */
    public static final int ERROR_NOT_AUTHORISED = 18301;

    private static final AiHelper INSTANCE = new AiHelper();

    private final List<AuthListener> authListeners = new ArrayList<>();
    private final Map<String, AiListener> abilityListeners = new ConcurrentHashMap<>();

    public static AiHelper getInst() {
        return INSTANCE;
    }

    public synchronized void registerListener(AuthListener listener) {
        authListeners.add(listener);
    }

    /**
     * Kept but never called here, since no session ever starts, whereas the SDK sends an ability's
     * results, events and errors to this listener.
     */
    public void registerListener(String ability, AiListener listener) {
        abilityListeners.put(ability, listener);
    }

    /**
     * Asks for the licence of the given credentials. The licence service is not reachable from here, so
     * the answer is always a refusal, reported to every AuthListener.
     */
    public void init(Context context, BaseLibrary.Params params) {
        List<AuthListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(authListeners);
        }
        for (AuthListener listener : listeners) {
            listener.onAuthStateChange(ErrType.AUTH, ERROR_NOT_AUTHORISED);
        }
    }

    public int engineInit(String ability) {
        return ERROR_NOT_AUTHORISED;
    }

    public AiHandle start(String ability, AiRequest request, Object usrContext) {
        return new AiHandle(ERROR_NOT_AUTHORISED);
    }

    public int write(AiRequest request, AiHandle handle) {
        return ERROR_NOT_AUTHORISED;
    }

    public int end(AiHandle handle) {
        return 0;
    }
}
