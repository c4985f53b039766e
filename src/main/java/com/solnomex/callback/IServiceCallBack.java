/*
 * Callback notified once with a string result; CallbackClickListener passes "ok".
 */
package com.solnomex.callback;

public interface IServiceCallBack {
    public void onFinish(String info);
}
