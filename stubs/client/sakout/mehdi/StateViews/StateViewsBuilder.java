/*
 * Stand-in for the StateViews library (com.github.medyo:state-views), which no registry here
 * serves: keeps the states that the app registers, and their style, for the view that shows them
 * (com.zentatix.tntn.UIView.StateView).
 */
package sakout.mehdi.StateViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class StateViewsBuilder {

    private static StateViewsBuilder instance = new StateViewsBuilder();

    public final Map<String, State> states = new HashMap<>();
    public int buttonBackgroundColor;
    public int buttonTextColor;
    public int iconSize;

    public static StateViewsBuilder init(Context context) {
        instance = new StateViewsBuilder();
        return instance;
    }

    public static StateViewsBuilder getInstance() {
        return instance;
    }

    public StateViewsBuilder addState(String tag, String title, String description, Drawable icon,
                                      String buttonText, View.OnClickListener clickListener) {
        states.put(tag, new State(title, description, icon, buttonText, clickListener));
        return this;
    }

    /**
     * A state without a button.
     */
    public StateViewsBuilder addState(String tag, String title, String description, Drawable icon,
                                      View.OnClickListener clickListener) {
        return addState(tag, title, description, icon, null, clickListener);
    }

    public StateViewsBuilder setButtonBackgroundColor(int color) {
        buttonBackgroundColor = color;
        return this;
    }

    public StateViewsBuilder setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }

    public StateViewsBuilder setIconSize(int size) {
        iconSize = size;
        return this;
    }

    public static class State {
        public final String title;
        public final String description;
        public final Drawable icon;
        public final String buttonText;
        public final View.OnClickListener clickListener;

        State(String title, String description, Drawable icon, String buttonText,
              View.OnClickListener clickListener) {
            this.title = title;
            this.description = description;
            this.icon = icon;
            this.buttonText = buttonText;
            this.clickListener = clickListener;
        }
    }
}
