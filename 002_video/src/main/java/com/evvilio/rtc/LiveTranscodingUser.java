package com.evvilio.rtc;

/** A user in a live mix: where their video lies in the mixed picture, and its layer. */
public class LiveTranscodingUser {
    public String uid;
    public int x;
    public int y;
    public int width;
    public int height;
    public int zOrder;

    public LiveTranscodingUser(String uid, int x, int y, int width, int height, int zOrder) {
        this.uid = uid;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.zOrder = zOrder;
    }
}
