package com.zentatix.tntn.model;

/**
 * A row of DTN__POINTAGE: type 0 checks in, type 1 ends the day.
 */
public class ModelPointage {
    private int id_user;
    private int type;
    private long timestamp;

    public ModelPointage(int id_user, int type, long timestamp) {
        this.id_user = id_user;
        this.type = type;
        this.timestamp = timestamp;
    }
}
