/*
 * Picks and builds a script engine implementation from the version held in an EngineProperties,
 * and hands the same properties object to the engine it constructs.
 */
package com.milelio.shad.engine.seadragon.engine;

import com.milelio.shad.engine.seadragon.engine.beta.EngineBeta;
import com.milelio.shad.engine.seadragon.engine.v1.EngineV1;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;

public class JsEngineFactory {
    public static JsEngine getJsEngine(EngineProperties engineProperties){
        // A null engineProperties throws NullPointerException here.
        JsEngineVersionEnum version = engineProperties.getVersion();
        // no version set falls back to the beta engine
        JsEngineVersionEnum jeve = version != null ? version : JsEngineVersionEnum.BEAT;
        JsEngine engine;
        // BEAT builds EngineBeta, while V1_1 and any other constant build EngineV1. A new enum
        // constant therefore gets EngineV1 unless a case is added for it.
        switch (jeve) {
            case BEAT:
                engine = new EngineBeta(engineProperties);
                break;
            case V1_1:
                engine = new EngineV1(engineProperties);
                break;
            default:
                engine =new EngineV1(engineProperties);
                break;

        }
        return engine;
    }
}
