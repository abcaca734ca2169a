/*
 * Plain bean for one chat message, with date, sender id, text and sender name; the tests build it
 * through its setters and read back text and name once Firebase maps a stored child of a chat
 * thread into it.
 */
package com.zentatix.tntn.model;

/**
 * A message of a chat thread ttn/tchat/<id>.
 */
public class ModelMessage {
    private long date;
    private int iduser;
    private String message;
    private String nom;

    public void setDate(long date) {
        this.date = date;
    }

    public void setIduser(int iduser) {
        this.iduser = iduser;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }
}
