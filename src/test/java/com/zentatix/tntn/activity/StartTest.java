package com.zentatix.tntn.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zentatix.tntn.AppTest;
import com.zentatix.tntn.R;
import com.zentatix.tntn.data.PrefApp;
import com.zentatix.tntn.model.Users;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchRelaunchesAndShowsTheStoredUser() {
        Users user = new Users();
        user.setId(1);
        user.setNom("Sami");
        PrefApp.setUser(app, user);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = launch(launcher);

        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mft", true));
        assertEquals(".activity.MainActivity", started().get(0));
        assertEquals("TNTN", activity.getSupportActionBar().getTitle());
        assertEquals(app.getResources().getColor(R.color.colorPrimaryBlue),
                ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        assertEquals("Hi Sami !", ((TextView) activity.findViewById(R.id.profile)).getText().toString());
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(Arrays.asList("ttn", "ttn1")));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("welcometag").isVisible());
    }
}
