/* Stand-in for ByteDance AppLog (ad event collector, not served). It records what it is sent once
 * init has run; tests read the record through events(). */
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppLog {
    private static final List<Event> EVENTS = new ArrayList<Event>();
    private static InitConfig config;
    private static String userUniqueId;
    private static IOaidObserver oaidObserver;
    private static String oaid;

    public static final class Event {
        public final String name;
        public final JSONObject params;
        public final String userUniqueId;

        Event(String name, JSONObject params, String userUniqueId) {
            this.name = name;
            this.params = params;
            this.userUniqueId = userUniqueId;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    public static synchronized void init(Context context, InitConfig initConfig) {
        if (context == null || initConfig == null) {
            throw new IllegalArgumentException("context and config are required");
        }
        config = initConfig;
        if (oaid == null) {
            oaid = UUID.nameUUIDFromBytes((context.getPackageName() + initConfig.appId).getBytes()).toString();
        }
        log("init appId=" + initConfig.appId + " channel=" + initConfig.channel, null);
        notifyOaid();
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static synchronized void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
        notifyOaid();
    }

    private static void notifyOaid() {
        if (oaidObserver != null && oaid != null) {
            oaidObserver.onOaidLoaded(new IOaidObserver.Oaid(oaid));
        }
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        if (config == null || !config.autoStart) {
            return;
        }
        EVENTS.add(new Event(event, params == null ? new JSONObject() : params, userUniqueId));
        log("onEventV3 " + event + " " + params, null);
    }

    static void log(String msg, Throwable t) {
        if (config != null && config.logger != null) {
            config.logger.log(msg, t);
        }
    }

    // ---- the stand-in's own record, for tests ----

    public static synchronized List<Event> events() {
        return new ArrayList<Event>(EVENTS);
    }

    public static synchronized List<String> eventNames() {
        List<String> names = new ArrayList<String>();
        for (Event e : EVENTS) {
            names.add(e.name);
        }
        return names;
    }

    public static synchronized void reset() {
        EVENTS.clear();
    }

    public static synchronized String getUserUniqueID() {
        return userUniqueId;
    }
}
