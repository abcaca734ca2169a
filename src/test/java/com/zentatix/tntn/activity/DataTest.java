/*
 * Covers how MainActivity loads the group settings and reacts to today's check-in, plus the DBase
 * query and push helpers. Most tests rewrite DTN__GROUPE or seed DTN__POINTAGE with sql() before
 * launching, then wait on the dataSucces flag or on the activity finishing. The last test pushes a
 * ModelLW row through DBase and reads it back with a filtered query.
 */
package com.zentatix.tntn.activity;

import android.content.Intent;
import android.view.Menu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentatix.tntn.AppTest;
import com.zentatix.tntn.DBase.DBase;
import com.zentatix.tntn.DBase.DataSnap;
import com.zentatix.tntn.R;
import com.zentatix.tntn.data.PrefApp;
import com.zentatix.tntn.model.ModelLW;
import com.zentatix.tntn.model.Users;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DataTest extends AppTest {

    @Test
    public void groupSettingsShapeTheDrawerAndAreStored() {
        // These values update every group row, which is how the settings reach the signed-in user.
        sql("UPDATE DTN__GROUPE SET firstcall = 1, id_roues = 1, selfi = 1, seq = 2");
        signIn(1, "Sami");
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        // dataSucces is set once the settings reply has been applied; the stored user and the
        // drawer are only checked after that.
        waitFor(() -> activity.dataSucces);

        Users user = PrefApp.getUser(app);
        assertEquals(Arrays.asList(1, 1, 1, 2), Arrays.asList(user.getFirstcall(), user.getSelfi(), user.getRoue(), user.getStep()));
        Menu menu = activity.navigationView.getMenu();
        assertEquals("Tester SIM", menu.findItem(R.id.nav_fc).getTitle());
        // The Tester SIM item carries a RelativeLayout action view whose first child shows "!" as
        // a badge.
        assertEquals("!", ((TextView) ((RelativeLayout) menu.findItem(R.id.nav_fc).getActionView()).getChildAt(0)).getText().toString());
        assertEquals("Roue de chance", menu.findItem(R.id.nav_wheel).getTitle());
        // With settings loaded, the retry state's title is hidden.
        assertFalse(activity.findViewById(R.id.state_title).isShown());
    }

    @Test
    public void aGroupWithoutFirstCallOrWheelAddsNeitherItem() {
        // With firstcall and id_roues both 0, neither the Tester SIM item nor the wheel item is
        // expected in the drawer.
        sql("UPDATE DTN__GROUPE SET firstcall = 0, id_roues = 0");
        signIn(1, "Sami");
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        waitFor(() -> activity.dataSucces);
        assertNull(activity.navigationView.getMenu().findItem(R.id.nav_fc));
        assertNull(activity.navigationView.getMenu().findItem(R.id.nav_wheel));
    }

    @Test
    public void failedSettingsShowTheRetryStateWhoseButtonLoadsThemAgain() throws Exception {
        // Stopping the backend before launch makes the settings request fail.
        BackendStub.stop();
        signIn(1, "Sami");
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        TextView button = activity.findViewById(R.id.state_button);
        waitFor(() -> button.isShown());
        assertEquals("Pas de Connection", ((TextView) activity.findViewById(R.id.state_title)).getText().toString());
        assertEquals("Réssayer", button.getText().toString());
        // While the settings are missing, selecting an item leaves the toolbar at "TNTN" rather
        // than switching to the item's title as DrawerTest expects.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_vente, 0);
        assertEquals("TNTN", activity.getSupportActionBar().getTitle());

        // Restarting the backend gives a fresh sample database, so the retry click can load the
        // settings and hide the button.
        BackendStub.start();
        button.performClick();
        waitFor(() -> activity.dataSucces);
        assertFalse(button.isShown());
    }

    @Test
    public void withoutTodaysCheckInTheCameraOpensWithTheNotification() {
        // 2 × 86400000 ms puts this check-in two days back, so no check-in counts for today and
        // MainActivity is expected to hand over to the camera.
        sql("INSERT INTO DTN__POINTAGE (id_user, type, timestamp) VALUES (1, 0, ?)", System.currentTimeMillis() - 2 * 86400000L);
        signIn(1, "Sami");
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra("notif", "n").putExtra("id", 7));
        // MainActivity finishes and passes its notif and id extras on to CameraActivity.
        waitFor(activity::isFinishing);
        Intent camera = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("n", camera.getStringExtra("notif"));
        assertEquals(7, camera.getIntExtra("id", 0));
    }

    @Test
    public void withTodaysCheckInMainActivityStays() {
        sql("INSERT INTO DTN__POINTAGE (id_user, type, timestamp) VALUES (1, 0, ?)", System.currentTimeMillis());
        signIn(1, "Sami");
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        // Leaves 1.5 s of wall time for MainActivity to start the camera if it were going to,
        // before checking that it did not.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(activity.isFinishing());
        assertFalse(started().contains(".activity.CameraActivity"));
    }

    @Test
    public void aQueryHoldsEveryChildAndAPushStoresEveryField() {
        // Neither seeded row matches the later filter: the first has playd 0 and the second has a
        // different tel, so only the pushed row can be found.
        sql("INSERT INTO DTN__LUCKYWHEEL (tel, playd) VALUES ('22123456', 0), ('33123456', 1)");
        ModelLW model = new ModelLW();
        model.setTimestamp(1234);
        model.setId_user(1);
        model.setTel("22123456");
        model.setPlayd(1);
        model.setWin("Stylo");
        List<String> keys = new ArrayList<>();
        DBase dBase = new DBase(app);
        // push reports the new row's key through onSucces; the query waits for it so the row
        // exists before reading.
        dBase.collection("DTN__LUCKYWHEEL").push(model, new DBase.SetValueListener() {
            @Override
            public void onSucces(String key) {
                keys.add(key);
            }

            @Override
            public void onFailed(String error) {
            }
        });
        waitFor(() -> !keys.isEmpty());
        List<DataSnap> rows = new ArrayList<>();
        // Each child call adds a condition on a table-qualified column, and the conditions must
        // all hold, which leaves exactly one row.
        dBase.collection("DTN__LUCKYWHEEL").child("DTN__LUCKYWHEEL.tel", "22123456").child("DTN__LUCKYWHEEL.playd", 1)
                .setOnSingleValueListener(new DBase.OnValueEventListener() {
                    @Override
                    public void onDataChange(DataSnap query) {
                        rows.addAll(query.getChildren());
                    }

                    @Override
                    public void onCancel(String error) {
                    }
                });
        waitFor(() -> !rows.isEmpty());
        assertEquals(1, rows.size());
        // The key given by push is the row's id, and every field set on the model comes back in
        // the row's JSON.
        assertEquals("{\"id\":" + keys.get(0) + ",\"tel\":\"22123456\",\"playd\":1,\"id_user\":1,\"timestamp\":1234,\"win\":\"Stylo\"}",
                rows.get(0).getValue().toString());
    }
}
