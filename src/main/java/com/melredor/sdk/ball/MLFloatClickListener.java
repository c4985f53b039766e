package com.melredor.sdk.ball;

/**
 * Told when the floating ball is tapped (not dragged).
 */
public interface MLFloatClickListener {
    void onClick(FloatingMagnetView magnetView);
}
