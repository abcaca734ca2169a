package com.zentatix.tntn;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zentatix.tntn.activity.MainActivity;
import com.zentatix.tntn.data.PrefApp;
import com.zentatix.tntn.model.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in holding the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        BackendStub.start();
    }

    @After
    public void stopBackend() {
        BackendStub.stop();
    }

    /**
     * Runs SQL on the stand-in's database; for a query, returns the first column of the first
     * row, or null.
     */
    protected static Object sql(String sql, Object... params) {
        try (Connection connection = DriverManager.getConnection(BackendStub.DATABASE);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            if (!statement.execute()) {
                return null;
            }
            ResultSet result = statement.getResultSet();
            return result.next() ? result.getObject(1) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, its clock 50 ms further each time, until the condition holds; fails
     * after 10 s.
     */
    protected static void waitFor(BooleanSupplier condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            main.idleFor(Duration.ofMillis(50));
            main.poll(50);
        }
        assertTrue("condition not met in time", met);
    }

    /**
     * Stores the user as signed in, past the first launch.
     */
    public void signIn(int id, String nom) {
        Users user = new Users();
        user.setId(id);
        user.setNom(nom);
        PrefApp.setUser(app, user);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("mft", false).commit();
    }

    /**
     * The class names of the activities started since the last call, oldest first.
     */
    protected List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            names.add(0, intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName());
        }
        return names;
    }

    protected static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
