/*
 * Walks the app from its launcher entry and prints what each screen shows. A deque holds the
 * intents still to open. Each activity is built and set up, then left to run for two seconds so
 * background replies arrive. Its toolbar title, drawer, visible texts and any showing dialog are
 * printed. The activities it started are then pushed to the front of the deque, so the walk goes
 * depth first.
 */
package com.zentatix.tntn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the sample user, signed in earlier, opens the app from the launcher against
 * the backend stand-in with its sample data; Robolectric, the host, launches each activity that
 * the app starts, and what each screen shows is printed. Not run by the tests.
 */
public class StartExample extends AppTest {

    @Test
    public void start() throws Exception {
        signIn(1, "Sami");
        // Clearing the default preferences removes the "mft" entry that signIn just wrote, and
        // anything else kept there, so the launch starts from empty preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        Deque<Intent> next = new ArrayDeque<>();
        // The package manager resolves the activity the manifest marks as the launcher entry; this
        // is the only intent seeded by hand.
        next.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        while (!next.isEmpty()) {
            Intent intent = next.poll();
            // Each intent must name a component, because the class to build is read from it;
            // asSubclass throws if that class is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            long end = System.currentTimeMillis() + 2000;
            // waitFor advances the main looper 50 ms per pass until two seconds of wall time have
            // gone, well inside its 10 s limit, so posted work and network replies land before
            // printing.
            waitFor(() -> System.currentTimeMillis() > end);
            System.out.println("\n== " + activity.getLocalClassName() + (activity.isFinishing() ? " (finishes)" : ""));
            if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                System.out.println("toolbar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            }
            NavigationView drawer = activity.findViewById(R.id.nav_view);
            if (drawer != null) {
                List<CharSequence> items = new ArrayList<>();
                Menu menu = drawer.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    items.add(menu.getItem(i).getTitle());
                }
                // The drawer header's first view is cast to TextView, so the header layout must
                // have a TextView at its root.
                System.out.println("drawer: " + ((TextView) drawer.getHeaderView(0)).getText() + " " + items);
            }
            System.out.println("screen: " + texts(activity.findViewById(android.R.id.content), new ArrayList<>()));
            // The latest dialog can belong to an earlier screen, so only one still showing is
            // printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
            }
            // getNextStartedActivity yields the newest intent first, and addFirst reverses that
            // order, so the started activities run oldest first and ahead of anything queued
            // earlier.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                next.addFirst(started);
            }
        }
    }

    /** The texts on view, the drawer left out */
    private static List<CharSequence> texts(View view, List<CharSequence> texts) {
        // Buttons and edit fields are TextView subclasses, so their labels and contents are
        // collected too; hidden views are skipped.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText());
        } else if (view instanceof ViewGroup && !(view instanceof NavigationView)) {
            // Depth-first recursion into every child appends texts in layout order to the one
            // shared list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
