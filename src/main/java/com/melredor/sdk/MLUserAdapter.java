/*
 * An abstract user plugin covering login, login responses, logout, switching, role data and exit,
 * plus isSupportMethod to ask by name.
 */
package com.melredor.sdk;

/**
 * The user plugin (ML_PLUGIN_USER) that MelreDorUser drives.
 */
public abstract class MLUserAdapter {
    public abstract boolean isSupportMethod(String methodName);

    public abstract void login();

    public abstract void loginResponse(String jsonStr);

    public abstract void logout();

    public abstract void switchLogin();

    public abstract void submitExtraData(MLUserExtraData extraData);

    public abstract void exit();
}
