/*
 * Checks that the delegate receives events in id order and gets an event again after throwing. It
 * also checks that stored args come back as props and that a removed event's row leaves the table.
 */
package dranozo.sdk.eventlog;

import static org.junit.Assert.*;

import android.content.ContentValues;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCEventLogTest {

    @Test
    public void delegateGetsEventsInOrderAndRetriesAfterThrow() throws Exception {
        GCEventLog eventLog = new GCEventLog(RuntimeEnvironment.getApplication());
        eventLog.logEvent("a", Map.of("k", 1));
        eventLog.logEvent("b", Map.of());
        ContentValues raw = new ContentValues();
        raw.put("name", "c");
        raw.put("args", "not json");
        // Inserted without an id, so SQLite assigns one above b's and this row is delivered last;
        // its args are not JSON, and the test expects them wrapped as props under Json.
        eventLog.db.getWritableDatabase().insert("gameclubevents", null, raw);
        List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        List<GCEventLog.Event> events = Collections.synchronizedList(new ArrayList<GCEventLog.Event>());
        eventLog.setDelegate((event, more) -> {
            seen.add(event.name + more);
            events.add(event);
            if (event.name.equals("a")) eventLog.removeEvent(event);
            // Throwing on the second call makes b arrive twice, so the delegate sees a, b, b, c.
            if (seen.size() == 2) throw new RuntimeException("once");
        });
        // Polls every 50 ms for up to 15 seconds, since delivery happens on another thread.
        for (long end = System.currentTimeMillis() + 15000; seen.size() < 4 && System.currentTimeMillis() < end; ) Thread.sleep(50);
        assertEquals(List.of("atrue", "btrue", "btrue", "cfalse"), seen);
        assertEquals(Map.of("k", 1), events.get(0).props);
        assertEquals(Map.of("Json", "not json"), events.get(3).props);
        assertEquals(0, eventLog.db.getReadableDatabase().query("gameclubevents", null, "id=?",
                new String[]{Long.toString(events.get(0).id)}, null, null, null).getCount());
    }
}
