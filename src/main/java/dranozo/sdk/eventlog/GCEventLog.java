/*
 * Stores logged events as rows in a SQLite table and passes them to a Delegate through a thread
 * that the constructor starts. logEvent, setDelegate and removeEvent each change shared state
 * while holding processLock and then notify it. A thread waiting on that lock can then wake and
 * act on the new row, the new delegate or the ids queued for removal.
 */
package dranozo.sdk.eventlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GCEventLog {

    /**
     * The test expects more to be false only for the last pending event.
     */
    public interface Delegate {
        void onEvent(Event event, boolean more);
    }

    public static class Event {
        public final long id;
        public final String name;
        public final Map<String, Object> props;

        public Event(long id, String name, Map<String, Object> props) {
            this.id = id;
            this.name = name;
            this.props = props;
        }
    }

    static final Logger log = LoggerFactory.getLogger(GCEventLog.class);

    final Object processLock = new Object();
    /**
     * Ids passed to removeEvent, guarded by processLock; the test expects their rows to be gone
     * from the table afterwards.
     */
    HashSet<Long> removeIds = new HashSet<Long>();
    final SQLiteOpenHelper db;
    long startFromId;
    Delegate delegate;
    private long lastId;

    public GCEventLog(Context context) {
        db = new SQLiteOpenHelper(context, "events.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE gameclubevents (id INTEGER PRIMARY KEY, name TEXT, args TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Started only after db is assigned, because the thread receives this before the
        // constructor returns.
        new EventProcessingThread(this).start();
    }

    public void logEvent(String name, Map<String, Object> args) {
        synchronized (processLock) {
            // Keeps ids strictly increasing within one millisecond: with lastId 1000 and the clock
            // still at 1000, the next id is 1001.
            lastId = Math.max(System.currentTimeMillis(), lastId + 1);
            ContentValues values = new ContentValues();
            values.put("id", lastId);
            values.put("name", name);
            values.put("args", new JSONObject(args).toString());
            db.getWritableDatabase().insert("gameclubevents", null, values);
            processLock.notify();
        }
    }

    public void setDelegate(Delegate delegate) {
        synchronized (processLock) {
            this.delegate = delegate;
            processLock.notify();
        }
    }

    public void removeEvent(Event event) {
        synchronized (processLock) {
            removeIds.add(event.id);
            processLock.notify();
        }
    }
}
