/*
 * Holds the fields of one spin and has setters only; DBase.push reads declared fields by
 * reflection, so these field names would become its column names.
 */
package com.zentatix.tntn.model;

/**
 * A row of DTN__LUCKYWHEEL: one finished spin of the wheel.
 */
public class ModelLW {
    private long timestamp;
    private int id_user;
    private String tel;
    private int playd;
    private String win;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setId_user(int id_user) {
        this.id_user = id_user;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setPlayd(int playd) {
        this.playd = playd;
    }

    public void setWin(String win) {
        this.win = win;
    }
}
