/*
 * Once inflation finishes, adds one overlay from state_view and keeps it hidden until displayState
 * fills it from a StateViewsBuilder state. Icon size and button colours come from the builder for
 * every state. Icon, title, description and button text come from the state named by the tag.
 * hideStates only hides the overlay and leaves its content for the next call.
 */
package com.zentatix.tntn.UIView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentatix.tntn.R;

import sakout.mehdi.StateViews.StateViewsBuilder;

/**
 * Shows a state registered with StateViewsBuilder over its content, and hides it again.
 */
public class StateView extends FrameLayout {

    private View state;
    private View.OnClickListener buttonListener;

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // false attaches nothing yet; addView below adds the overlay as the last child.
        state = LayoutInflater.from(getContext()).inflate(R.layout.state_view, this, false);
        state.setVisibility(GONE);
        addView(state);
    }

    public void displayState(String tag) {
        StateViewsBuilder builder = StateViewsBuilder.getInstance();
        StateViewsBuilder.State s = builder.states.get(tag);
        ImageView icon = state.findViewById(R.id.state_icon);
        icon.setImageDrawable(s.icon);
        icon.setLayoutParams(new LinearLayout.LayoutParams(builder.iconSize, builder.iconSize));
        ((TextView) state.findViewById(R.id.state_title)).setText(s.title);
        ((TextView) state.findViewById(R.id.state_description)).setText(s.description);
        Button button = state.findViewById(R.id.state_button);
        // A state without button text hides the button.
        button.setVisibility(s.buttonText == null ? GONE : VISIBLE);
        button.setText(s.buttonText);
        button.setBackgroundColor(builder.buttonBackgroundColor);
        button.setTextColor(builder.buttonTextColor);
        // A listener carried by the state takes precedence over the one set with
        // setOnStateButtonClicked.
        button.setOnClickListener(s.clickListener != null ? s.clickListener : buttonListener);
        state.setVisibility(VISIBLE);
        // Moves the overlay to the end of the child list, so the FrameLayout draws it above the
        // content.
        state.bringToFront();
    }

    public void hideStates() {
        state.setVisibility(GONE);
    }

    public void setOnStateButtonClicked(View.OnClickListener listener) {
        buttonListener = listener;
    }
}
