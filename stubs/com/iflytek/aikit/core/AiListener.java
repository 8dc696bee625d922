/*
 * Stand-in for the iFlytek AIKit offline speech SDK (not had here). Its licence check stays in force:
 * no licence can be obtained here, so authorisation is always refused and the engine never starts.
 */
package com.iflytek.aikit.core;

import java.util.List;

public interface AiListener {
    void onResult(int handleId, List<AiResponse> outputData, Object usrContext);

    void onEvent(int handleId, int event, List<AiResponse> eventData, Object usrContext);

    void onError(int handleId, int error, String msg, Object usrContext);
}
