package com.melredor.sdk;

/**
 * A share plugin (named by ML_PLUGIN_SHARE).
 */
public interface MLShare {
    boolean isSupportMethod(String methodName);

    void share(MLShareParams params);
}
