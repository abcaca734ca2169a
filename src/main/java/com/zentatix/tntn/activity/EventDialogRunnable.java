/*
 * Shows the dialog that a pending notification asks for, once MainActivity has switched to the
 * Vente screen. MainActivity posts it through its handler with a one-second delay, both from the
 * check-in result in data() and from onNewIntent. It reads the activity's type and eventType
 * fields and stores the recharge dialog in confirmRechargeDialog, so those fields must be set
 * before it runs.
 */
package com.zentatix.tntn.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.zentatix.tntn.R;
import com.zentatix.tntn.UIView.AppDialog;
import com.zentatix.tntn.data.PrefApp;

class EventDialogRunnable implements Runnable {
    /**
     * The runnable reads and writes this activity's package-private fields directly, with no copy
     * of its own.
     */
    final MainActivity activity;
    EventDialogRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        // Marks the Vente item as checkable, whatever the eventType value.
        activity.navigationView.getMenu().getItem(activity.listTag.indexOf("Vente")).setCheckable(true);
        if (activity.eventType == 1) {
            // eventType 1 asks to confirm a recharge, and requires type to be exactly
            // "<number>¤<amount>".
            if (activity.type.split("¤").length == 2) {
                // The dialog is kept in an activity field so that dialRecharge can dismiss it
                // after the call starts. For example, type "20000000¤5" gives the message
                // "Recharge de 5 DT à 20000000".
                activity.confirmRechargeDialog = new AppDialog(activity.getApplication())
                        .setMessage("Recharge de " + activity.type.split("¤")[1] + " DT à " + activity.type.split("¤")[0])
                        .setImageResource(R.drawable.ic_alert)
                        .setOnPositiveClickLietener(new AppDialog.OnPositiveClickLietener() {
                            @Override
                            public void onClick(View v) {
                                // An empty stored recharge code means nothing can be dialled yet.
                                if (!PrefApp.getCoderecharge(activity.getApplication()).isEmpty()) {
                                    if (ContextCompat.checkSelfPermission(activity.getApplication(),
                                            Manifest.permission.CALL_PHONE)
                                            == PackageManager.PERMISSION_GRANTED) {
                                        activity.dialRecharge();
                                    } else {
                                        // Request 2822 comes back to onRequestPermissionsResult,
                                        // which calls dialRecharge once the permission is granted.
                                        activity.requestPermissions(
                                                new String[]{Manifest.permission.CALL_PHONE}, 2822);
                                    }
                                } else {
                                    // With no stored code, the user is sent to enter one, and this
                                    // click dials nothing.
                                    activity.rechargeDialog.show();
                                }
                            }
                        });
                activity.confirmRechargeDialog.show();
            }

        }else if (activity.eventType == 4) {
            activity.preselectDialog.reset();

            // Only 8-character entries are offered as choices
            for (String item : activity.type.split(";")){
                if (item.length() == 8) {
                    // For example, type "abc;12345678;x" offers only 12345678.
                    activity.preselectDialog.addRadio(item);
                }
            }
            // "Autre" is always added last, after the filtered entries. MainActivity's pre-select
            // listener sends it as "(pre-select) Autre".
            activity.preselectDialog.addRadio("Autre");


            activity.preselectDialog.show();
        }
    }
}
