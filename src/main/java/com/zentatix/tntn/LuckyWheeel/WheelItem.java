package com.zentatix.tntn.LuckyWheeel;

/**
 * One slice of the wheel.
 */
public class WheelItem {
    public int color;
    public String text;

    public WheelItem(int color, String text) {
        this.color = color;
        this.text = text;
    }
}
