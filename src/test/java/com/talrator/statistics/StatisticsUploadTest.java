package com.talrator.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.talrator.gege.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Events recorded through MGStatService are kept in SQLite and uploaded to the collector. */
public class StatisticsUploadTest extends AppTestCase {

    @Test
    public void recordedEventsReachCollectorAndLeaveTheStore() throws Exception {
        MGStatService stat = MGStatService.getInstance().setUserId("u1");
        StatStore store = new StatStore(RuntimeEnvironment.getApplication());
        int before = store.getCount();
        stat.recordEvent("choose_city", "ok");
        stat.recordNetEvent("http://127.0.0.1/v1/login", "POST", 200, 35);
        stat.startTimedEvent("page_home");
        stat.endTimedEvent("page_home");
        assertEquals(before + 3, store.getCount());

        stat.onTimer();
        List<JsonObject> got = server.state().statEvents;
        waitFor(() -> got.size() == before + 3 && store.getCount() == 0);

        JsonObject click = find(got, "ckn");
        assertEquals("choose_city", click.get("ckn").getAsString());
        assertEquals("ok", click.get("ckr").getAsString());
        JsonObject net = find(got, "url");
        assertEquals("POST", net.get("mth").getAsString());
        assertEquals(200, net.get("cod").getAsInt());
        assertEquals(35, net.get("ftt").getAsInt());
        JsonObject timed = find(got, "svw");
        assertEquals("page_home", timed.get("svw").getAsString());
        assertTrue(timed.get("stm").getAsInt() >= 0);
    }

    @Test
    public void rowsStayWhenTheCollectorFails() throws Exception {
        server.state().collectorDown = true;
        MGStatService.getInstance().recordEvent("open_box", "fail");
        StatStore store = new StatStore(RuntimeEnvironment.getApplication());
        int rows = store.getCount();

        MGStatService.getInstance().onTimer();
        Thread.sleep(1000);
        assertEquals(rows, store.getCount());
        assertEquals(0, server.state().statEvents.size());

        server.state().collectorDown = false;
        MGStatService.getInstance().onTimer();
        waitFor(() -> store.getCount() == 0 && server.state().statEvents.size() == rows);
        assertEquals("open_box", find(server.state().statEvents, "ckn").get("ckn").getAsString());
    }

    private static JsonObject find(List<JsonObject> events, String key) {
        for (JsonObject e : events) {
            if (e.has(key)) return e;
        }
        throw new AssertionError("no event with " + key + " in " + events);
    }
}
