/*
 * Records timing sessions and point markers in one static list while recording is switched on by
 * start, and hands the results back through either end overload. beginSession appends a "start"
 * entry and returns its list index as its id. endSession replaces that entry in place with an
 * "end" entry that carries the duration, and tag appends a "flag" entry. Both end overloads switch
 * recording off, drop entries that were never ended, and then empty the list. One overload returns
 * a copy, and the other writes JSON to a timestamped file in the cache directory.
 */
package com.milelio.core.monitor;

import android.content.Context;

import com.blankj.utilcode.util.GsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class MaxPerformance {

    public static class MonitorSession {
        public int id;
        public String type;
        public String sessionName;
        public String threadId;
        public long start;
        public String tag;
    }

    public static class MonitorSessionEnd extends MonitorSession {
        public long end;
        public int duration;
    }

    public static class MonitorSessionTag extends MonitorSession {
    }

    /**
     * Guarded by the class lock for add, clear and iteration; endSession reads and sets it under
     * the lock.
     */
    public static ArrayList<MonitorSession> sessions = new ArrayList<>();

    /**
     * Recording switch: start sets it true and either end sets it false. While it is false,
     * beginSession returns -1, and endSession and tag do nothing. It is read without the class
     * lock.
     */
    public static final AtomicBoolean atomicInteger = new AtomicBoolean();

    public static int beginSession(String sessionName, String tag) {
        if (!atomicInteger.get()) {
            return -1;
        }
        final MonitorSession session = new MonitorSession();
        synchronized (MaxPerformance.class) {
            // The id equals the entry's list index, and endSession finds the entry by that index.
            // Ids are therefore only meaningful until the next clear, start or end.
            session.id = sessions.size();
            sessions.add(session);
        }
        session.sessionName = sessionName;
        session.start = System.currentTimeMillis();
        session.type = "start";
        session.threadId = Thread.currentThread().getName();
        session.tag = tag;
        return session.id;
    }

    public static void clear() {
        synchronized (MaxPerformance.class) {
            sessions.clear();
        }
    }

    public static String end(Context context) {
        atomicInteger.set(false);
        synchronized (MaxPerformance.class) {
            Iterator<MonitorSession> it = sessions.iterator();
            while (it.hasNext()) {
                MonitorSession session = it.next();
                // Entries still typed "start" were never ended. Only "end" and "flag" entries are
                // kept.
                if ("start".equals(session.type)) {
                    it.remove();
                }
            }
        }
        String result = GsonUtils.toJson(sessions);
        clear();
        // A write failure is only printed; the path is returned whether or not the file was
        // written.
        File target = new File(context.getCacheDir(), System.currentTimeMillis() + ".json");
        try (FileOutputStream stream = new FileOutputStream(target)) {
            stream.write(result.getBytes(StandardCharsets.UTF_8));
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target.getPath();
    }

    public static void endSession(final int sessionId) {
        if (!atomicInteger.get()) {
            return;
        }
        // beginSession returns -1 while recording is off, so such ids are ignored here.
        if (sessionId == -1) {
            return;
        }
        final long end = System.currentTimeMillis();
        synchronized (MaxPerformance.class) {
            // An id past the end of the list, as after a clear, makes get throw.
            MonitorSession session = sessions.get(sessionId);
            // Replaces the entry only when its stored id still matches its index.
            if (session.id == sessionId) {
                MonitorSessionEnd sessionEnd = new MonitorSessionEnd();
                sessionEnd.end = end;
                sessionEnd.start = session.start;
                sessionEnd.id = sessionId;
                sessionEnd.sessionName = session.sessionName;
                sessionEnd.tag = session.tag;
                sessionEnd.type = "end";
                // Milliseconds narrowed to int; for example, start 1000 and end 1250 give 250.
                sessionEnd.duration = (int) (end - session.start);
                // Records the thread that ends the session, which can differ from the thread that
                // began it.
                sessionEnd.threadId = Thread.currentThread().getName();
                sessions.set(sessionId, sessionEnd);
            }
        }
    }

    public static void start() {
        // Clearing first means a new recording never contains entries from an earlier one.
        clear();
        atomicInteger.set(true);
    }

    public static void tag(String sessionName, String tag) {
        if (!atomicInteger.get()) {
            return;
        }
        final long now = System.currentTimeMillis();
        final MonitorSession session = new MonitorSessionTag();
        synchronized (MaxPerformance.class) {
            session.id = sessions.size();
            sessions.add(session);
        }
        session.start = now;
        session.sessionName = sessionName;
        session.type = "flag";
        session.tag = tag;
        session.threadId = Thread.currentThread().getName();
    }

    /**
     * Filters like end(Context), but copies the list before clearing it, so the caller keeps the
     * entries.
     */
    public static ArrayList<MonitorSession> end() {
        atomicInteger.set(false);
        synchronized (MaxPerformance.class) {
            Iterator<MonitorSession> it = sessions.iterator();
            while (it.hasNext()) {
                MonitorSession session = it.next();
                if ("start".equals(session.type)) {
                    it.remove();
                }
            }
        }
        ArrayList<MonitorSession> result = new ArrayList<>(sessions);
        clear();
        return result;
    }
}
