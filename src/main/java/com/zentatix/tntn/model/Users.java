/*
 * Plain bean for the signed-in user, holding id and name plus four group settings, with a getter
 * and setter for each. The tests store it through PrefApp and read it back. After the group
 * settings load, DataTest expects step to carry the group's seq (2 in its sample) and firstcall,
 * selfi and roue to read 1 when the group's firstcall, selfi and id_roues are all 1.
 */
package com.zentatix.tntn.model;

/**
 * The signed-in animateur (DTN__ANIMATEUR) with the settings of their group.
 */
public class Users {
    private int id;
    private String nom;
    private int firstcall;
    private int selfi;
    private int roue;
    private int step;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public int getFirstcall() {
        return firstcall;
    }

    public void setFirstcall(int firstcall) {
        this.firstcall = firstcall;
    }

    public int getSelfi() {
        return selfi;
    }

    public void setSelfi(int selfi) {
        this.selfi = selfi;
    }

    public int getRoue() {
        return roue;
    }

    public void setRoue(int roue) {
        this.roue = roue;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
