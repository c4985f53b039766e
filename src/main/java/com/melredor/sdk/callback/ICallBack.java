package com.melredor.sdk.callback;

/**
 * One-shot result callback: a message and whether the step succeeded.
 */
public interface ICallBack {
    void onFinish(String msg, boolean success);
}
