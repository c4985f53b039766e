package com.melredor.sdk.solnomex;

/**
 * Login progress of ManweiSDK; isInited and isLogined compare ordinals, so the order matters.
 */
enum SDKState {
    StateDefault,
    StateInited,
    StateLogin,
    StateLogined
}
