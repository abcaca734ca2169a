package com.zentatix.tntn.LuckyWheeel;

/**
 * Called when a spin of the wheel stops.
 */
public interface OnLuckyWheelReachTheTarget {
    void onReachTarget();
}
