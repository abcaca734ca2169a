/*
 * Drives MainActivity through a recharge request carried in the "notif" extra, which arrives
 * either in the launching intent or through onNewIntent. request registers a dialer for
 * ACTION_CALL on tel: URIs so the call has an activity to resolve to, then waits for the confirm
 * dialog. accepted also stores the recharge code, grants CALL_PHONE and presses OK. The tests
 * check the dialed code, the saved DTN__RECHARGE row, the wheel and the return to Vente, the
 * failed-draw toast, and the prompts for a missing code or permission.
 */
package com.zentatix.tntn.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.zentatix.tntn.AppTest;
import com.zentatix.tntn.R;
import com.zentatix.tntn.data.PrefApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargeTest extends AppTest {

    /**
     * A phone's dialer, then MainActivity of a user checked in today showing a recharge request
     * that started it, or that came later.
     */
    private MainActivity request(boolean atStart) {
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Call");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(dialer);
        IntentFilter calls = new IntentFilter(Intent.ACTION_CALL);
        calls.addCategory(Intent.CATEGORY_DEFAULT);
        calls.addDataScheme("tel");
        packages.addIntentFilterForActivity(dialer, calls);
        // Number and amount are split by ¤, so "22123456¤5" is the 5 DT recharge of 22123456 that
        // the dialog states in accepted.
        Intent recharge = new Intent(app, MainActivity.class).putExtra("notif", "22123456¤5").putExtra("etx", 1);
        MainActivity activity;
        if (atStart) {
            // A type 0 DTN__POINTAGE row for user 1 stamped now is today's check-in; it is written
            // before signIn and launch so the activity starts with it.
            sql("INSERT INTO DTN__POINTAGE (id_user, type, timestamp) VALUES (1, 0, ?)", System.currentTimeMillis());
            signIn(1, "Sami");
            activity = launch(recharge);
        } else {
            activity = DrawerTest.ready(this, 0);
            activity.onNewIntent(recharge);
        }
        // Both paths end here. The dialog may appear after the call returns, so it is polled for
        // rather than checked once.
        waitFor(() -> activity.confirmRechargeDialog != null && activity.confirmRechargeDialog.isShowing());
        return activity;
    }

    private MainActivity accepted() {
        PrefApp.setCoderecharge(app, "1234");
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity activity = request(true);
        assertEquals("Recharge de 5 DT à 22123456", ((TextView) activity.confirmRechargeDialog.findViewById(R.id.dialog_message)).getText().toString());
        activity.confirmRechargeDialog.findViewById(R.id.dialog_ok).performClick();
        // Idling the main looper runs the work the OK click posted before the tests inspect it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void anAcceptedRechargeDialsSavesAndOpensTheWheelForTheNumber() {
        MainActivity activity = accepted();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The code is *132*, then number, amount and stored code joined by *, ending in #;
        // 22123456, 5 and 1234 give *132*22123456*5*1234#.
        assertEquals("*132*22123456*5*1234#", call.getData().getSchemeSpecificPart());
        // The row may be saved later, so the count is polled until exactly one matching row for
        // user 1 exists.
        waitFor(() -> Long.valueOf(1).equals(sql("SELECT COUNT(*) FROM DTN__RECHARGE WHERE tel = '22123456' AND mon = '5' AND iduser = 1")));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Vente").isHidden());
        waitFor(() -> activity.findViewById(R.id.lwv).isShown());
        assertFalse(activity.findViewById(R.id.lwtel).isShown());
    }

    @Test
    public void aFailedDrawAfterARechargeSaysSo() {
        // Dropping DTN__ROUE_ITEM before the recharge makes the draw fail; lwtel is then shown,
        // the reverse of the successful case.
        sql("DROP TABLE DTN__ROUE_ITEM");
        MainActivity activity = accepted();
        waitFor(() -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.lwtel).isShown());
    }

    @Test
    public void withoutCodeOrPermissionTheyAreAskedFirst() {
        MainActivity activity = request(false);
        View ok = activity.confirmRechargeDialog.findViewById(R.id.dialog_ok);
        ok.performClick();
        // With no stored code, the first OK opens rechargeDialog instead of dialing.
        assertTrue(activity.rechargeDialog.isShowing());
        PrefApp.setCoderecharge(app, "1234");
        ok.performClick();
        // With a code but no grant, OK asks for CALL_PHONE with request code 2822; feeding back a
        // granted result goes on to the call.
        assertEquals(2822, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(2822, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> started().contains(Intent.ACTION_CALL));
    }

    @Test
    public void theWheelAfterARechargeRecordsTheNumberThenReturnsToVente() {
        MainActivity activity = accepted();
        String item = LuckyWheelTest.spin(activity);
        // spin gives the label the wheel landed on, which must be stored for the recharged number
        // with playd 1.
        assertEquals(item, sql("SELECT win FROM DTN__LUCKYWHEEL WHERE tel = '22123456' AND playd = 1"));
        activity.findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertFalse(fragments.findFragmentByTag("Vente").isHidden());
        assertTrue(fragments.findFragmentByTag("Roue de chance").isHidden());
    }
}
