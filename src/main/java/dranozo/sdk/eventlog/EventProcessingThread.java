/*
 * Runs a background daemon thread that feeds stored events from the "gameclubevents" SQLite table
 * to the event log's delegate. Each pass first deletes the ids queued in removeIds, then selects
 * rows with id above startFromId, and waits on processLock while there are none or no delegate is
 * set. Each row's JSON args become a property map for a GCEventLog.Event, and startFromId advances
 * as events are delivered. Any exception ends the pass, and the thread pauses up to ten seconds
 * before starting again.
 */
package dranozo.sdk.eventlog;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class EventProcessingThread extends Thread {

    /**
     * Shared owner whose processLock guards removeIds, startFromId and the delegate check.
     */
    GCEventLog mEventLog;

    public EventProcessingThread(GCEventLog eventLog){
        mEventLog = eventLog;
        setName("ProcessingThread");
        setDaemon(true);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
        while(true) {
            Cursor cursor = null;
            try {

                SQLiteDatabase db;
                // Repeats until the query finds rows and a delegate is set.
                while (true) {
                    HashSet<Long> removeIds;
                    synchronized (mEventLog.processLock) {
                        // Swapping in a fresh set under the lock lets other threads keep queueing
                        // ids while the deletes run outside it.
                        removeIds = mEventLog.removeIds;
                        mEventLog.removeIds = new HashSet<Long>();
                    }

                    db = mEventLog.db.getWritableDatabase();
                    for (long id : removeIds) {
                        GCEventLog.log.debug("Deleting event with id " + id);
                        db.delete("gameclubevents",
                                "id=?", new String[]{Long.toString(id)});
                    }

                    // Checking and waiting while holding the lock means a notify issued under the
                    // same lock cannot slip in between the check and the wait.
                    synchronized (mEventLog.processLock) {
                        // Are there any events to process?
                        GCEventLog.log.debug("Selecting events after id " + mEventLog.startFromId);
                        cursor = db.query(
                                "gameclubevents",
                                new String[]{"id", "name",
                                        "args"}, "id>?",
                                new String[]{Long.toString(mEventLog.startFromId)}, null, null, null);
                        // A freshly opened cursor reports isAfterLast only when the query returned
                        // no rows.
                        if (cursor.isAfterLast() || mEventLog.delegate == null) {
                            mEventLog.processLock.wait();
                        } else {
                            break;
                        }
                    }

                    // Woken up: discard this cursor and check again
                    cursor.close();
                    cursor = null;
                }

                while(cursor.moveToNext()){
                    long id = cursor.getLong(0);
                    String name = cursor.getString(1);
                    String args = cursor.getString(2);
                    Map<String, Object> props = new HashMap<String, Object>();
                    try {
                        JSONObject json = new JSONObject(args);
                        Iterator<String> keys = json.keys();
                        while(keys.hasNext()) {
                            String key = keys.next();
                            props.put(key, json.get(key));
                        }
                    }
                    catch (Exception ex){
                        // Args that fail to parse are kept whole under the single key "Json".
                        props.put("Json", args);
                    }
                    GCEventLog.Event event = new GCEventLog.Event(id, name, props);
                    GCEventLog.log.debug(
                            String.format("Passing event id %d (%s) to delegate - Event is %s secs old",
                                    event.id,
                                    event.name,
                                    (System.currentTimeMillis() - event.id) / 1000.0
                            ));

                    // The flag tells the delegate whether more rows follow in this batch: with
                    // three rows it receives true, true, false.
                    mEventLog.delegate.onEvent(event, !cursor.isLast());
                    // Advanced only after onEvent returns, so an event whose delivery throws is
                    // selected again on the next pass.
                    mEventLog.startFromId = event.id;
                }
            }
            catch (Exception ex){
                GCEventLog.log.error("Event processing thread crashed - will try again!", ex);
            } finally {
                if (cursor != null){
                    cursor.close();
                }
            }

            try {
                synchronized (mEventLog.processLock) {
                    // Pauses before the outer loop restarts; a notify on processLock ends the
                    // pause early.
                    mEventLog.processLock.wait(10000);
                }
            } catch (Exception ex) {
                GCEventLog.log.error("Event processing thread wait was interrupted!", ex);
            }
        }
    }
}
