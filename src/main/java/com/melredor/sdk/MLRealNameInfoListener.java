/*
 * Receives a real-name check result: whether the user is verified, and the age.
 */
package com.melredor.sdk;

public interface MLRealNameInfoListener {
    void onRealNameResult(boolean verified, int age);
}
