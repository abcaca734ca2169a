/*
 * Builds a dialog from dialog_app whose setters return the dialog, so calls can be chained before
 * show(). The progress bar is looked up once in the constructor; the message, icon and button are
 * looked up again on each setter call.
 */
package com.zentatix.tntn.UIView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zentatix.tntn.R;

/**
 * A message with an icon; the positive button shows only once a listener is given, the progress
 * bar only with isProgress(true).
 */
public class AppDialog extends Dialog {

    private final ProgressBar progress;

    public AppDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_app);
        // Must follow setContentView, or findViewById finds nothing.
        progress = findViewById(R.id.dialog_progress);
    }

    public AppDialog setMessage(String message) {
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        return this;
    }

    public AppDialog setImageResource(int resId) {
        ((ImageView) findViewById(R.id.dialog_icon)).setImageResource(resId);
        return this;
    }

    public AppDialog setOnPositiveClickLietener(final OnPositiveClickLietener listener) {
        Button ok = findViewById(R.id.dialog_ok);
        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; closing it is left to the listener.
                listener.onClick(v);
            }
        });
        return this;
    }

    public AppDialog isProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public void setIndeterminateProgress(boolean indeterminate) {
        // Returns void, so a chain of setters has to end with this call.
        progress.setIndeterminate(indeterminate);
    }

    public interface OnPositiveClickLietener {
        void onClick(View v);
    }
}
