/* Stand-in for ByteDance AppLog (ad event collector, not served): its log callback. */
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
