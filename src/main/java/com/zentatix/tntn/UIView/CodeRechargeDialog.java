/*
 * Shows dialog_code_recharge and, when OK is pressed, saves the text field through PrefApp and
 * closes.
 */
package com.zentatix.tntn.UIView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zentatix.tntn.R;
import com.zentatix.tntn.data.PrefApp;

/**
 * Asks for the recharge code, which is stored for the calls that dialRecharge dials.
 */
public class CodeRechargeDialog extends Dialog {

    public CodeRechargeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_code_recharge);
        findViewById(R.id.code_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is saved as typed, an empty field included, and replaces any code
                // stored before.
                PrefApp.setCoderecharge(getContext(), ((EditText) findViewById(R.id.code_recharge)).getText().toString());
                dismiss();
            }
        });
    }
}
