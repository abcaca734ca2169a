package com.zentatix.tntn.fragment;

import android.support.v4.app.Fragment;

/**
 * A screen of the drawer.
 */
public class Statistique extends Fragment {
}
