package com.zentatix.tntn.fragment;

import android.support.v4.app.Fragment;

import com.zentatix.tntn.activity.MainActivity;

/**
 * The sales screen of the drawer.
 */
public class Vente extends Fragment {

    final MainActivity activity;

    public Vente(MainActivity activity) {
        this.activity = activity;
    }
}
