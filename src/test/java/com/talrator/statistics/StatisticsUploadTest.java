package com.talrator.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrator.gege.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Recorded events stay in SQLite while the collector refuses them and go up once it answers
 * (HomeTest follows the app's own events to the collector).
 */
public class StatisticsUploadTest extends AppTestCase {

    @Test
    public void rowsStayWhenTheCollectorFails() throws Exception {
        server.state().collectorDown = true;
        MGStatService.getInstance().recordEvent("open_box", "fail");
        StatStore store = new StatStore(RuntimeEnvironment.getApplication());
        int rows = store.getCount();

        MGStatService.getInstance().onTimer();
        waitFor(() -> !server.state().collectorDown);             // the collector has answered 503
        assertEquals(rows, store.getCount());
        assertEquals(0, server.state().statEvents.size());

        // the next timer sends them again, once the refused upload has ended
        waitFor(() -> {
            MGStatService.getInstance().onTimer();
            return store.getCount() == 0 && server.state().statEvents.size() == rows;
        });
        assertTrue(server.state().statEvents.stream()
                .anyMatch(e -> e.has("ckn") && "open_box".equals(e.get("ckn").getAsString())));
    }
}
