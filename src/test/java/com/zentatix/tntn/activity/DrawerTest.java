/*
 * Covers the navigation drawer of a ready MainActivity. It opens each screen in turn and shows the
 * code-recharge and Tester SIM dialogs. It also covers logging out and clearing the notification
 * badge. ready and select are static so that other test classes in the package build the same
 * activity and drive the drawer the same way.
 */
package com.zentatix.tntn.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zentatix.tntn.AppTest;
import com.zentatix.tntn.R;
import com.zentatix.tntn.data.PrefApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTest {

    /**
     * MainActivity of user 1, checked in today, once the group settings have come.
     */
    static MainActivity ready(AppTest test, int firstcall) {
        // id_roues 1 makes the wheel item present; firstcall decides whether the Tester SIM item
        // is added.
        sql("UPDATE DTN__GROUPE SET firstcall = ?, id_roues = 1", firstcall);
        // A check-in made now counts as today's, so MainActivity does not finish and start the
        // camera.
        sql("INSERT INTO DTN__POINTAGE (id_user, type, timestamp) VALUES (1, 0, ?)", System.currentTimeMillis());
        test.signIn(1, "Sami");
        MainActivity activity = launch(new Intent(test.app, MainActivity.class));
        waitFor(() -> activity.dataSucces);
        return activity;
    }

    static void select(MainActivity activity, int item) {
        activity.navigationView.getMenu().performIdentifierAction(item, 0);
        // Idling the main looper runs the fragment transactions that the selection posted, before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachItemOpensItsOwnScreen() {
        eachItemOpensItsOwnScreen(0);
    }

    @Test
    public void eachItemOpensItsOwnScreenBesideTesterSim() {
        eachItemOpensItsOwnScreen(1);
    }

    private void eachItemOpensItsOwnScreen(int firstcall) {
        MainActivity activity = ready(this, firstcall);
        // The three arrays line up by index: item, expected fragment tag and toolbar colour. Vente
        // comes again at the end to prove that switching back shows the same fragment.
        int[] items = {R.id.nav_vente, R.id.nav_portabilite, R.id.nav_statistique, R.id.nav_notification, R.id.nav_recharge, R.id.nav_wheel, R.id.nav_vente};
        String[] tags = {"Vente", "Portabilitie", "Statistique", "Notification", "RechargeFragment", "Roue de chance", "Vente"};
        int[] colours = {R.color.colorPrimary, R.color.colorPrimaryRed, R.color.colorPrimaryBlue, R.color.colorPrimaryBlue, R.color.colorPrimaryBlue, R.color.pink, R.color.colorPrimary};
        for (int i = 0; i < items.length; i++) {
            select(activity, items[i]);
            for (String tag : activity.listTag) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                // Only the fragment whose tag matches must be added and visible; every other tag
                // in listTag must be absent or hidden.
                assertTrue(tags[i] + " shows " + tag, tag.equals(tags[i]) ? fragment.isAdded() && !fragment.isHidden() : fragment == null || fragment.isHidden());
            }
            assertEquals(activity.navigationView.getMenu().findItem(items[i]).getTitle(), activity.getSupportActionBar().getTitle());
            assertEquals(app.getResources().getColor(colours[i]), ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        }
        // After any selection the welcome fragment stays hidden.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("welcometag").isHidden());
    }

    @Test
    public void codeRechargeStoresTheTypedCode() {
        select(ready(this, 0), R.id.nav_code_recharge);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.code_recharge)).setText("4321");
        dialog.findViewById(R.id.code_ok).performClick();
        // OK stores the typed code through PrefApp and closes the dialog.
        assertEquals("4321", PrefApp.getCoderecharge(app));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void testerSimShowsItsDialogThatOkCloses() {
        // firstcall 1 is needed, since otherwise the Tester SIM item is not in the drawer.
        select(ready(this, 1), R.id.nav_fc);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tester s'il vous plaît la carte SIM", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutUnsubscribesForgetsTheUserAndOpensLogin() {
        MainActivity activity = ready(this, 0);
        select(activity, R.id.nav_deconnecter);
        // Logout completes asynchronously, so the checks wait for the activity to finish.
        waitFor(activity::isFinishing);
        // The messaging topics set must hold neither the user's topic nor the shared one
        // afterwards.
        assertFalse(FirebaseMessaging.getInstance().topics.contains("ttn1"));
        assertFalse(FirebaseMessaging.getInstance().topics.contains("ttn"));
        assertNull(PrefApp.getUser(app));
        assertTrue(started().contains(".activity.LoginActivity"));
    }

    @Test
    public void notificationBadgeIsClearedWhenItsScreenOpens() {
        MainActivity activity = ready(this, 0);
        // The badge is an action view whose first child shows the count, here "3".
        activity.addBadgeNotif("3");
        RelativeLayout badge = (RelativeLayout) activity.navigationView.getMenu().findItem(R.id.nav_notification).getActionView();
        assertEquals("3", ((TextView) badge.getChildAt(0)).getText().toString());
        select(activity, R.id.nav_notification);
        // Opening the notification screen removes all of the badge's child views.
        assertEquals(0, badge.getChildCount());
    }
}
