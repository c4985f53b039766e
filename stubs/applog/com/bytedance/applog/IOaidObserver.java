/* Stand-in for ByteDance AppLog (ad event collector, not served): told the device OAID. */
package com.bytedance.applog;

public interface IOaidObserver {
    void onOaidLoaded(Oaid oaid);

    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
