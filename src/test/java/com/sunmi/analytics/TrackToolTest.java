package com.sunmi.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import localserver.ApmEndpoints;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackToolTest {

    @Test
    public void eachTrackKindReachesServerWithLevelTopicAndProcess() throws Exception {
        ApmEndpoints apm = ApmServer.start("{\"interval\":200}");
        ApmServer.initTrackTool();
        TrackTool.trackLog("k_log", "a");
        TrackTool.trackExc("k_exc", "b");
        TrackTool.trackLogISV("k_isv_log", "c");
        TrackTool.trackExcISV("k_isv_exc", "d");
        TrackTool.trackObject("k_obj", "count", 3);
        Map<String, Object> map = new HashMap<>();
        map.put("topic", "max_aut");
        TrackTool.trackMap("k_map", map);

        String[][] expected = {{"k_log", "2", "max_log"}, {"k_exc", "1", "max_exc"}, {"k_isv_log", "3", "isv_log"},
                {"k_isv_exc", "3", "isv_exc"}, {"k_obj", "2", "max_log"}, {"k_map", "2", "max_aut"}};
        for (String[] e : expected) {
            JsonObject event = ApmServer.await(apm, e[0]);
            assertNotNull(e[0], event);
            assertEquals(e[0], e[1], event.get("level").getAsString());
            assertEquals(e[0], e[2], event.get("topic").getAsString());
            assertEquals("SN0001", event.get("$sn").getAsString());
            assertNotNull(event.get("$process_name"));
        }
    }
}
