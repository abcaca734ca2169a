/*
 * Inflates fragment_welcome and forwards displayState and hideState to its StateView, passing
 * state-button clicks to the listener set with setOnretryClickListener. The view must exist before
 * those calls.
 */
package com.zentatix.tntn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentatix.tntn.R;
import com.zentatix.tntn.UIView.StateView;

/**
 * The first screen, shown until a drawer item is chosen; it shows the state of the settings'
 * loading.
 */
public class WelcomeFragment extends Fragment {

    private StateView stateView;
    private OnRetryClickListener retryListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        stateView = view.findViewById(R.id.state_view);
        // This handler is used only for states that carry no click listener of their own.
        stateView.setOnStateButtonClicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after the view is created.
                retryListener.onClick();
            }
        });
        return view;
    }

    public void displayState(String tag) {
        stateView.displayState(tag);
    }

    public void hideState() {
        stateView.hideStates();
    }

    public void setOnretryClickListener(OnRetryClickListener listener) {
        retryListener = listener;
    }

    public interface OnRetryClickListener {
        void onClick();
    }
}
