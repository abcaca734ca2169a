/*
 * Fills a RadioGroup with choices at run time through reset and addRadio, then reports the pick to
 * the single OnValidOkListner. That listener has to be set before either button is pressed.
 */
package com.zentatix.tntn.UIView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zentatix.tntn.R;

/**
 * Offers one radio button a choice; the listener gets the chosen text, or "" when the user
 * cancels.
 */
public class PreSelectDialog extends Dialog {

    private final RadioGroup choices;
    private OnValidOkListner listener;

    public PreSelectDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_preselect);
        choices = findViewById(R.id.preselect_choices);
        findViewById(R.id.preselect_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the id is -1 and findViewById returns null, so OK does
                // nothing and the dialog stays open.
                RadioButton chosen = findViewById(choices.getCheckedRadioButtonId());
                if (chosen != null) {
                    dismiss();
                    listener.onClick(v, chosen.getText().toString());
                }
            }
        });
        findViewById(R.id.preselect_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClick(v, "");
            }
        });
    }

    public void reset() {
        // Clears earlier choices so the dialog can be filled again with a new list.
        choices.removeAllViews();
    }

    public void addRadio(String text) {
        RadioButton radio = new RadioButton(getContext());
        // A unique id lets the RadioGroup keep only one button checked and lets OK find the
        // checked one.
        radio.setId(View.generateViewId());
        radio.setText(text);
        choices.addView(radio);
    }

    public void setOnValidOkClickListner(OnValidOkListner listener) {
        this.listener = listener;
    }

    public interface OnValidOkListner {
        void onClick(View v, String value);
    }
}
