/*
 * Reads and writes one private SharedPreferences file named PrefApp through static helpers, so any
 * Context of the app sees the same values. A user is stored as six separate keys, and the presence
 * of id marks whether a user is stored. Writes use apply, which updates memory at once and saves
 * to disk in the background.
 */
package com.zentatix.tntn.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentatix.tntn.model.Users;

/**
 * The signed-in user and the recharge code, kept in the app's SharedPreferences.
 */
public class PrefApp {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("PrefApp", Context.MODE_PRIVATE);
    }

    /**
     * Null when no user is stored.
     */
    public static Users getUser(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("id")) {
            return null;
        }
        Users user = new Users();
        // These defaults apply only when a single key is missing while id exists.
        user.setId(prefs.getInt("id", 0));
        user.setNom(prefs.getString("nom", ""));
        user.setFirstcall(prefs.getInt("firstcall", 0));
        user.setSelfi(prefs.getInt("selfi", 0));
        user.setRoue(prefs.getInt("roue", 0));
        user.setStep(prefs.getInt("step", 0));
        return user;
    }

    public static void setUser(Context context, Users user) {
        prefs(context).edit()
                .putInt("id", user.getId())
                .putString("nom", user.getNom())
                .putInt("firstcall", user.getFirstcall())
                .putInt("selfi", user.getSelfi())
                .putInt("roue", user.getRoue())
                .putInt("step", user.getStep())
                .apply();
    }

    public static void deletUser(Context context) {
        // Removes every user key but keeps coderecharge, so the recharge code outlives the stored
        // user.
        prefs(context).edit().remove("id").remove("nom").remove("firstcall")
                .remove("selfi").remove("roue").remove("step").apply();
    }

    /**
     * "" when no code is stored.
     */
    public static String getCoderecharge(Context context) {
        return prefs(context).getString("coderecharge", "");
    }

    public static void setCoderecharge(Context context, String code) {
        prefs(context).edit().putString("coderecharge", code).apply();
    }
}
