/*
 * Drives the lucky wheel fragment that the drawer opens. It checks the phone number rule, refuses
 * a number that has already played, and runs a spin that is recorded in DTN__LUCKYWHEEL. It also
 * checks that a failed draw reports "Fail" and that activity results reach the wheel. spin() ties
 * the item the wheel rests on to the text announcing the win.
 */
package com.zentatix.tntn.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zentatix.tntn.AppTest;
import com.zentatix.tntn.LuckyWheeel.LuckyWheel;
import com.zentatix.tntn.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.zentatix.tntn.activity.DrawerTest.ready;
import static com.zentatix.tntn.activity.DrawerTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LuckyWheelTest extends AppTest {

    /** The items of the sample wheel, sequence 0 */
    static final List<String> ITEMS = Arrays.asList("1 DT", "Casquette", "2 DT", "Stylo", "5 DT", "Réessayer");

    /**
     * Spins the wheel once it has its items; checks that it rests on the item won, and returns it.
     */
    static String spin(MainActivity activity) {
        Button start = activity.findViewById(R.id.start);
        // The start button gets its listener only once the items have loaded, so clicking earlier
        // would do nothing.
        waitFor(() -> start.isShown() && shadowOf(start).getOnClickListener() != null);
        start.performClick();
        TextView won = activity.findViewById(R.id.lwin);
        waitFor(() -> won.getText().length() > 0);
        // Stripping the prefix leaves just the item name, which must be one of ITEMS.
        String item = won.getText().toString().replace("Vous avez gagné ", "");
        float rotation = activity.<LuckyWheel>findViewById(R.id.lwv).getRotation();
        // The rotation is folded into 0–360 and measured backwards in 60° steps. For example,
        // 1890° gives 90, then 270, then sector 4, "5 DT"; 0° gives sector 0, "1 DT".
        assertEquals(ITEMS.indexOf(item), (int) ((360 - rotation % 360) % 360 / 60));
        return item;
    }

    private MainActivity wheel() {
        MainActivity activity = ready(this, 0);
        select(activity, R.id.nav_wheel);
        return activity;
    }

    @Test
    public void theNumberMustHaveEightCharactersStartingWith23459() {
        MainActivity activity = wheel();
        EditText tel = activity.findViewById(R.id.lwtel);
        Button go = activity.findViewById(R.id.go);
        // "71234567" starts with 7, and "2123456" has only seven characters, so go stays disabled
        // for both.
        for (String refused : new String[]{"71234567", "2123456"}) {
            tel.setText(refused);
            assertFalse(go.isEnabled());
        }
        tel.setText("91234567");
        assertTrue(go.isEnabled());
    }

    @Test
    public void aNumberThatPlayedIsRefused() {
        // A row with playd 1 marks this number as having already played.
        sql("INSERT INTO DTN__LUCKYWHEEL (tel, playd) VALUES ('21234567', 1)");
        MainActivity activity = wheel();
        activity.<EditText>findViewById(R.id.lwtel).setText("21234567");
        activity.findViewById(R.id.go).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("\"21234567\" a déja jouer", ShadowToast.getTextOfLatestToast());
        // A refused number never shows the wheel.
        assertFalse(activity.findViewById(R.id.lwv).isShown());
    }

    @Test
    public void aNewNumberSpinsToTheDrawnItemAndRecordsTheWin() {
        MainActivity activity = wheel();
        activity.<EditText>findViewById(R.id.lwtel).setText("22222222");
        activity.findViewById(R.id.go).performClick();
        String item = spin(activity);
        // The item won is stored against the number and user 1, with playd set to 1.
        assertEquals(item, sql("SELECT win FROM DTN__LUCKYWHEEL WHERE tel = '22222222' AND playd = 1 AND id_user = 1"));
        // A second click on start goes back to the number form.
        activity.findViewById(R.id.start).performClick();
        assertTrue(activity.findViewById(R.id.lwtel).isShown());
    }

    @Test
    public void aFailedDrawSaysSoAndReturnsToTheForm() {
        MainActivity activity = wheel();
        // Dropping the item table after the wheel screen is open makes the draw query fail.
        sql("DROP TABLE DTN__ROUE_ITEM");
        activity.<EditText>findViewById(R.id.lwtel).setText("22222222");
        activity.findViewById(R.id.go).performClick();
        waitFor(() -> "Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.lwtel).isShown());
    }

    @Test
    public void activityResultsReachTheWheel() {
        MainActivity activity = wheel();
        // The test expects result code 541 to show the in1 view and result code 0 to show in0.
        activity.onActivityResult(1, 541, null);
        assertTrue(activity.findViewById(R.id.in1).isShown());
        activity.onActivityResult(1, 0, null);
        assertTrue(activity.findViewById(R.id.in0).isShown());
    }
}
