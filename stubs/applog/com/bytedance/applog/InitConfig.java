/* Stand-in for ByteDance AppLog (ad event collector, not served): the settings of AppLog.init. */
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    int uriConfig;
    ILogger logger;
    boolean enablePlay;
    boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
