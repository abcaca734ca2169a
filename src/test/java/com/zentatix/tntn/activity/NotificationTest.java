/*
 * Covers notifications and their chat threads. The DTN__NOTIFICATION list opens a thread, and a
 * message sent there is both shown and stored in Firebase under ttn/tchat/<id>. Start and new
 * intents with chat extras open the matching thread. A pre-select notification shows a choice
 * dialog and posts the choice or a cancel to its thread. thread() reads a thread back so the tests
 * can check what was posted.
 */
package com.zentatix.tntn.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zentatix.tntn.AppTest;
import com.zentatix.tntn.R;
import com.zentatix.tntn.model.ModelMessage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.zentatix.tntn.activity.DrawerTest.ready;
import static com.zentatix.tntn.activity.DrawerTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotificationTest extends AppTest {

    /**
     * The listener is removed right after it is added, so the list is filled only if the value
     * arrives while the listener is being added; callers read it at once.
     */
    static List<ModelMessage> thread(int id) {
        List<ModelMessage> messages = new ArrayList<>();
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    messages.add(child.getValue(ModelMessage.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("ttn/tchat/" + id);
        reference.removeEventListener(reference.addValueEventListener(listener));
        return messages;
    }

    private static String lastLine(MainActivity activity) {
        LinearLayout messages = activity.findViewById(R.id.chat_messages);
        // The newest line is the last child of chat_messages and must be a TextView.
        return ((TextView) messages.getChildAt(messages.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void theUsersNotificationsOpenTheirChatWhereAMessageIsSent() {
        // Notification 51 belongs to user 2, so the list is expected to show only user 1's
        // "Promo".
        sql("INSERT INTO DTN__NOTIFICATION (id, id_user, message, timestamp) VALUES (50, 1, 'Promo', 0), (51, 2, 'Autre', 0)");
        MainActivity activity = ready(this, 0);
        select(activity, R.id.nav_notification);
        LinearLayout list = activity.findViewById(R.id.notif_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Promo", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        ((EditText) activity.findViewById(R.id.chat_text)).setText("Bonjour");
        activity.findViewById(R.id.chat_send).performClick();
        // A sent line reads "name : text", using the signed-in user's name.
        assertEquals("Sami : Bonjour", lastLine(activity));
        // The message is stored under the thread keyed by the notification id, 50.
        assertEquals("Bonjour", thread(50).get(0).getMessage());
    }

    @Test
    public void aChatNotificationOpensItsThreadAtStartAndOnNewIntent() {
        for (int id : new int[]{61, 62}) {
            ModelMessage message = new ModelMessage();
            message.setNom("Admin");
            message.setMessage("fil " + id);
            // Seeds threads 61 and 62 with one Admin message each, so opening either thread shows
            // a distinct last line.
            FirebaseDatabase.getInstance().getReference("ttn/tchat/" + id).push().setValue(message, null);
        }
        sql("INSERT INTO DTN__POINTAGE (id_user, type, timestamp) VALUES (1, 0, ?)", System.currentTimeMillis());
        signIn(1, "Sami");
        // With etx 7 and id 61 at launch, the test expects thread 61 to open under the
        // "Notification" title.
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra("notif", "x").putExtra("etx", 7).putExtra("id", 61));
        waitFor(() -> ((LinearLayout) activity.findViewById(R.id.chat_messages)).getChildCount() > 0);
        assertEquals("Admin : fil 61", lastLine(activity));
        assertEquals("Notification", activity.getSupportActionBar().getTitle());

        // A new intent with fromx 1 and id 62 is expected to switch the open chat to thread 62.
        activity.onNewIntent(new Intent().putExtra("notif", "x").putExtra("fromx", 1).putExtra("etx", 7).putExtra("id", 62));
        waitFor(() -> lastLine(activity).equals("Admin : fil 62"));
    }

    @Test
    public void aPreSelectAtStartPostsTheChoiceThenWaits() {
        sql("INSERT INTO DTN__POINTAGE (id_user, type, timestamp) VALUES (1, 0, ?)", System.currentTimeMillis());
        signIn(1, "Sami");
        // From "22123456;abc;33445566" the dialog offers 22123456 and 33445566 in that order, then
        // "Autre"; "abc" does not appear.
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra("notif", "22123456;abc;33445566").putExtra("etx", 4).putExtra("id", 70));
        waitFor(() -> activity.preselectDialog.isShowing());
        RadioGroup choices = activity.preselectDialog.findViewById(R.id.preselect_choices);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < choices.getChildCount(); i++) {
            offered.add(((RadioButton) choices.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("22123456", "33445566", "Autre"), offered);
        ((RadioButton) choices.getChildAt(1)).setChecked(true);
        activity.preselectDialog.findViewById(R.id.preselect_ok).performClick();
        // Choosing the second option posts "(pre-select) 33445566" from Sami to thread 70 and then
        // shows the wait dialog.
        ModelMessage sent = thread(70).get(0);
        assertEquals("(pre-select) 33445566", sent.getMessage());
        assertEquals("Sami", sent.getNom());
        assertTrue(activity.waitDialog.isShowing());
    }

    @Test
    public void aPreSelectCancelledOnNewIntentPostsTheCancel() {
        MainActivity activity = ready(this, 0);
        activity.onNewIntent(new Intent().putExtra("notif", "44556677").putExtra("etx", 4).putExtra("id", 71));
        waitFor(() -> activity.preselectDialog.isShowing());
        activity.preselectDialog.findViewById(R.id.preselect_cancel).performClick();
        // Cancelling posts "(pre-select) J'annule" to thread 71 and leaves the wait dialog closed.
        assertEquals("(pre-select) J'annule", thread(71).get(0).getMessage());
        assertFalse(activity.waitDialog.isShowing());
    }
}
