/*
 * Launches MainActivity for signed-in user 1 and checks what the launch sets up and what its
 * helpers do. The first test clears the default preferences so the launch runs as a first one. It
 * then checks that the "mft" flag is stored as false and MainActivity is started again, and it
 * checks the toolbar, greeting, Firebase topics and welcome fragment. The other tests cover the
 * back press with the navigation drawer open and closed, and the density, clipboard, keyboard and
 * theme helpers at xxhdpi.
 */
package com.zentatix.tntn.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zentatix.tntn.AppTest;
import com.zentatix.tntn.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchRelaunchesAndShowsTheStoredUser() {
        signIn(1, "Sami");
        // Clearing after signIn removes "mft", so the launch is a first one; the greeting checked
        // below shows the signed-in user survives the clear.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        MainActivity activity = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("mft", true));
        assertEquals(".activity.MainActivity", started().get(0));
        assertEquals("TNTN", activity.getSupportActionBar().getTitle());
        assertEquals(app.getResources().getColor(R.color.colorPrimaryBlue),
                ((ColorDrawable) activity.toolbar.getBackground()).getColor());
        assertEquals("Hi Sami !", ((TextView) activity.findViewById(R.id.profile)).getText().toString());
        // The FirebaseMessaging stub keeps subscribed topics in a set, so this checks that both
        // were subscribed while allowing others.
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(Arrays.asList("ttn", "ttn1")));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("welcometag").isVisible());
    }

    @Test
    public void backClosesTheDrawerThenGoesHome() {
        signIn(1, "Sami");
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The close is animated, so a second of looper time, computeScroll and another idle let
        // the drawer settle closed before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer closed, back leaves for the home screen, seen as a started CATEGORY_HOME
        // intent.
        activity.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void helpersWorkAtTheScreensDensity() {
        signIn(1, "Sami");
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        // At xxhdpi the density is 3, so dp2px(20) = 20 × 3 = 60 px and px2dp(60) = 60 ÷ 3 = 20
        // dp.
        assertEquals(60f, MainActivity.dp2px(activity, 20), 0.01);
        assertEquals(20f, MainActivity.px2dp(activity, 60), 0.01);

        activity.copyToClipboard("22123456");
        assertEquals("22123456", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        EditText field = new EditText(activity);
        ((ViewGroup) activity.findViewById(R.id.contener)).addView(field);
        // The field is given focus and the keyboard is shown for it first, so the check proves
        // hideSoftKeyboard hid it.
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(field, 0);
        MainActivity.hideSoftKeyboard(activity);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        activity.changeTheme(R.color.pink, R.color.pinkdark);
        // changeTheme's second colour becomes the status bar colour.
        assertEquals(app.getResources().getColor(R.color.pinkdark), activity.getWindow().getStatusBarColor());
    }
}
