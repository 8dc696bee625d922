package com.milelio.shad.engine.seadragon.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.core.meta.dm.ModelDo;
import com.milelio.shad.engine.mdrs.manage.IdManage;
import com.milelio.shad.engine.mdrs.manage.MetaDataFacadeService;
import com.milelio.shad.engine.mdrs.manage.ModelManage;
import com.milelio.shad.engine.seadragon.enums.JsEngineVersionEnum;
import com.milelio.shad.engine.seadragon.model.EnginePoolSizeConfig;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The package's functions run in the engine pool (as ModelShadApplication sets it up) with the V1
 * API scripts, against the published SQLite tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EnginePoolAppTest {

    private static final String PKG = "stubs/localserver/shad-package/dist/";

    static Object call(String function, Object... params) {
        ModelFunctionRequest request = new ModelFunctionRequest();
        request.setTntInstCode("t1");
        request.setStoreName("shop");
        request.setEnv("SANDBOX");
        request.setAppEnv("sandbox");
        request.setFunctionName(function);
        request.setParams(params);
        JsFunctionExecuteResult result = QuickJsEnginePool.getInstance().executeFunction("t1", "shop", "sandbox",
                request, new ModelFunctionRequestContext(), "");
        assertNull(String.valueOf(result.getException()), result.getException());
        return result.getResult();
    }

    @Test
    public void functionsWriteAndReadTheLocalTables() throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication(), "sandbox");
        MetaDataFacadeService.getInstance();
        ModelDo model = JSON.parseArray(new String(Files.readAllBytes(Paths.get(PKG + "model/model.json"))), ModelDo.class).get(0);
        ModelManage.getInstance().saveModel(model, "t1_shop");
        IdManage.getInstance().init(1, 1);

        EngineProperties properties = new EngineProperties();
        properties.setVersion(JsEngineVersionEnum.V1_1);
        properties.setTntInstCode("t1");
        properties.setProjectName("shop");
        properties.setJsContents(Collections.singletonList(new String(Files.readAllBytes(Paths.get(PKG + "source/orders.js")))));
        EnginePoolSizeConfig size = new EnginePoolSizeConfig();
        size.setCommonPoolSize(1);
        size.setHigLatencyPoolSize(0);
        QuickJsEnginePoolConfig config = new QuickJsEnginePoolConfig();
        config.setAppEnv("sandbox");
        config.setEnginePoolSizeConfig(size);
        config.setEngineParam(properties);
        assertEquals(1, QuickJsEnginePool.getInstance().initPool(config).size());

        Map<?, ?> created = (Map<?, ?>) call("createOrder", Map.of("store_id", "s9", "title", "tea", "amount", 3.5));
        assertTrue(created.get("id") != null);
        call("createOrder", Map.of("store_id", "s9", "title", "cake"));
        List<?> rows = (List<?>) call("listOrders", "s9");
        assertEquals(2, rows.size());
        assertEquals("tea", ((Map<?, ?>) rows.get(0)).get("title"));
    }
}
