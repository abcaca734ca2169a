/*
 * Checks the attendance flow end to end against the test backend's DTN__POINTAGE table. Each test
 * builds a CameraActivity, clicks take, waits for it to finish, and then counts the stored rows. A
 * separate test covers LoginActivity rejecting an unknown id and then storing a known user.
 */
package com.zentatix.tntn.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zentatix.tntn.AppTest;
import com.zentatix.tntn.R;
import com.zentatix.tntn.data.PrefApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckInTest extends AppTest {

    /**
     * Clicking take starts the check-in, and the activity finishes only once that work completes,
     * so waitFor blocks until then.
     */
    private CameraActivity pointed(Intent intent) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        camera.findViewById(R.id.camera_take).performClick();
        waitFor(camera::isFinishing);
        return camera;
    }

    @Test
    public void aCheckInStoresItsRowAndReturnsWithTheNotification() {
        signIn(1, "Sami");
        // Rows are counted only from this instant onward, so sample rows with older timestamps
        // cannot satisfy the count of 1.
        long before = System.currentTimeMillis();
        pointed(new Intent(app, CameraActivity.class).putExtra("notif", "n").putExtra("id", 7));
        assertEquals(1L, sql("SELECT COUNT(*) FROM DTN__POINTAGE WHERE id_user = 1 AND type = 0 AND timestamp >= ?", before));
        // The notification extras given to the camera are expected to be passed on unchanged to
        // the MainActivity it starts.
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("n", main.getStringExtra("notif"));
        assertEquals(7, main.getIntExtra("id", 0));
    }

    @Test
    public void theDayEndsFromTheDrawer() {
        // With firstcall 0 and a check-in already made today, MainActivity stays open, so ending
        // the day is the first thing it does.
        MainActivity activity = DrawerTest.ready(this, 0);
        DrawerTest.select(activity, R.id.nav_finjour);
        assertTrue(activity.isFinishing());
        // Ending the day finishes MainActivity right away and starts the camera; the camera is
        // then driven with that exact intent, so it records a type 1 row.
        pointed(shadowOf(app).getNextStartedActivity());
        assertEquals(1L, sql("SELECT COUNT(*) FROM DTN__POINTAGE WHERE id_user = 1 AND type = 1"));
        // Unlike a check-in, ending the day starts no further activity once the camera closes.
        assertEquals(0, started().size());
    }

    @Test
    public void signInStoresTheUserAndOpensMainActivity() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText id = login.findViewById(R.id.login_id);
        TextView message = login.findViewById(R.id.login_message);
        // Id 99 is not in the sample data, so the login fails and shows its message instead of
        // finishing.
        id.setText("99");
        login.findViewById(R.id.login_ok).performClick();
        waitFor(() -> message.getText().length() > 0);
        assertEquals("Identifiant inconnu", message.getText().toString());

        id.setText("1");
        login.findViewById(R.id.login_ok).performClick();
        waitFor(login::isFinishing);
        assertEquals("Sami", PrefApp.getUser(app).getNom());
        assertEquals(".activity.MainActivity", started().get(0));
    }
}
