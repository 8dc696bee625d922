/*
 * Maps video events and props onto a MaxUIVideo after the base parser has run. Three events become
 * listener lambdas that pass their single argument to the script function, and playStatus, src and
 * loop go to setters. Any other name only reaches MaxBasePropsParser, and a target that is not a
 * MaxUIVideo fails the cast.
 */
package com.milelio.component;

import android.view.View;

import com.milelio.component.video.MaxUIVideo;
import com.milelio.core.Component;
import com.milelio.core.engine.MaxFunction;
import com.milelio.core.ui.MaxBasePropsParser;

public class VideoPropsParser extends MaxBasePropsParser {

    @Override
    public void handlerEvent(Component<? extends View> target, String eventName, MaxFunction eventFunction) {
        super.handlerEvent(target, eventName, eventFunction);
        MaxUIVideo uiVideo = (MaxUIVideo) target;
        if("onPlayStatusChange".equals(eventName)) {
            // Every listener calls the script function with a null first argument and the event
            // payload.
            uiVideo.statusListener = param -> eventFunction.call(null, param);
        } else if("onError".equals(eventName)) {
            uiVideo.errorListener = error -> eventFunction.call(null, error);
        } else if("onBufferUpdate".equals(eventName)) {
            uiVideo.bufferingListener = buffer -> eventFunction.call(null, buffer);
        }
    }

    @Override
    public void handlerProp(Component<? extends View> target, String propName, Object propValue) {
        super.handlerProp(target, propName, propValue);
        MaxUIVideo uiVideo = (MaxUIVideo) target;
        if("playStatus".equals(propName)) {
            uiVideo.setPlayStatus(propValue);
        } else if("src".equals(propName)) {
            // The src prop is handed to setVideoURL.
            uiVideo.setVideoURL(propValue);
        } else if("loop".equals(propName)) {
            uiVideo.setLoop(propValue);
        }
    }
}
