/*
 * Shows two panes from one layout: the user's DTN__NOTIFICATION rows, fetched once on each getData
 * call, and a chat pane fed live from the Firebase Realtime Database. Tapping a row calls
 * startChat with the row's id, which swaps the panes and attaches one shared listener to that
 * thread, so only one thread is heard at a time. Sending pushes a ModelMessage under the current
 * thread. getData and startChat use views found in onCreateView, so the view must exist before
 * they are called.
 */
package com.zentatix.tntn.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zentatix.tntn.DBase.DBase;
import com.zentatix.tntn.DBase.DataSnap;
import com.zentatix.tntn.R;
import com.zentatix.tntn.activity.MainActivity;
import com.zentatix.tntn.data.PrefApp;
import com.zentatix.tntn.model.ModelMessage;
import com.zentatix.tntn.model.Users;

import java.util.Date;

import org.json.JSONObject;

/**
 * The user's notifications; each one opens its chat, the thread ttn/tchat/<id>.
 */
public class Notification extends Fragment {

    final MainActivity activity;
    private LinearLayout list;
    private View chat;
    private LinearLayout messages;
    private EditText text;
    private DatabaseReference thread;
    /**
     * A single listener instance is kept so that startChat can detach it from the previous thread.
     */
    private final ValueEventListener threadListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Each change delivers the whole thread, so the list is rebuilt from scratch rather
            // than appended to.
            messages.removeAllViews();
            for (DataSnapshot child : snapshot.getChildren()) {
                ModelMessage message = child.getValue(ModelMessage.class);
                // Each child must map to ModelMessage and is shown as "nom : message".
                addLine(messages, message.getNom() + " : " + message.getMessage());
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public Notification(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        list = view.findViewById(R.id.notif_list);
        chat = view.findViewById(R.id.notif_chat);
        messages = view.findViewById(R.id.chat_messages);
        text = view.findViewById(R.id.chat_text);
        view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Users user = user();
                ModelMessage message = new ModelMessage();
                message.setDate(new Date().getTime());
                message.setIduser(user.getId());
                message.setNom(user.getNom());
                message.setMessage(text.getText().toString());
                // push() creates a child under a new time-ordered unique key, so messages stay in
                // send order.
                thread.push().setValue(message, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // Cleared when the write finishes, whether it failed or not.
                        text.setText("");
                    }
                });
            }
        });
        return view;
    }

    private Users user() {
        Users user = PrefApp.getUser(activity);
        // Falls back to a blank Users when nobody is stored, so callers never get null.
        return user == null ? new Users() : user;
    }

    private void addLine(LinearLayout layout, String line) {
        TextView view = new TextView(activity);
        view.setText(line);
        // Padding is given in pixels, not dp.
        view.setPadding(16, 16, 16, 16);
        layout.addView(view);
    }

    /**
     * Lists the user's notifications, read from the backend.
     */
    public void getData() {
        chat.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        new DBase(activity).collection("DTN__NOTIFICATION")
                .child("DTN__NOTIFICATION.id_user", user().getId())
                .setOnSingleValueListener(new DBase.OnValueEventListener() {
                    @Override
                    public void onDataChange(DataSnap query) {
                        // Cleared first, so repeated getData calls do not duplicate lines.
                        list.removeAllViews();
                        if (query != null) {
                            for (DataSnap row : query.getChildren()) {
                                final JSONObject value = row.getValue();
                                addLine(list, value.optString("message"));
                                // The line just added is the last child, so its click handler is
                                // attached here.
                                list.getChildAt(list.getChildCount() - 1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // optInt gives 0 when the row has no usable id, which
                                        // opens ttn/tchat/0.
                                        startChat(value.optInt("id"));
                                    }
                                });
                            }
                        }
                    }

                    // On error the list keeps whatever it showed before.
                    @Override
                    public void onCancel(String error) {
                    }
                });
    }

    /**
     * Shows the chat ttn/tchat/<id> and hears its new messages.
     */
    public void startChat(int id) {
        list.setVisibility(View.GONE);
        chat.setVisibility(View.VISIBLE);
        // Detaching first keeps a single listener active; otherwise the old thread would go on
        // redrawing the messages.
        if (thread != null) {
            thread.removeEventListener(threadListener);
        }
        // The id is appended as text, e.g. 12 gives ttn/tchat/12.
        thread = FirebaseDatabase.getInstance().getReference("ttn/tchat/" + id);
        // Fires once with the current data, then again on every change until the listener is
        // removed.
        thread.addValueEventListener(threadListener);
    }
}
