/*
 * Stand-in for the sign-in service: a plain screen where the user gives their id; their
 * DTN__ANIMATEUR row is read from the backend and stored as the signed-in user.
 */
package com.zentatix.tntn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zentatix.tntn.DBase.DBase;
import com.zentatix.tntn.DBase.DataSnap;
import com.zentatix.tntn.R;
import com.zentatix.tntn.data.PrefApp;
import com.zentatix.tntn.model.Users;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final TextView message = findViewById(R.id.login_message);
        findViewById(R.id.login_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is sent as typed, an empty string included; the backend decides which
                // rows match.
                String id = ((EditText) findViewById(R.id.login_id)).getText().toString();
                // Gives a query of table=DTN__ANIMATEUR, c=DTN__ANIMATEUR.id, v=<id>, the cols
                // list, then api=select.
                new DBase(getApplicationContext()).collection("DTN__ANIMATEUR")
                        .child("DTN__ANIMATEUR.id", id)
                        .cols("DTN__ANIMATEUR.id,DTN__ANIMATEUR.nom")
                        .setOnSingleValueListener(new DBase.OnValueEventListener() {
                            @Override
                            public void onDataChange(DataSnap query) {
                                // setOnSingleValueListener delivers null when no row matched.
                                if (query == null) {
                                    message.setText("Identifiant inconnu");
                                    return;
                                }
                                try {
                                    // Only the first row is used when several match, and its keys
                                    // are read as id and nom, without the table prefix used in
                                    // cols.
                                    JSONObject row = query.getChildren().get(0).getValue();
                                    Users user = new Users();
                                    user.setId(row.getInt("id"));
                                    user.setNom(row.getString("nom"));
                                    // Only id and nom are set here; setUser also writes firstcall,
                                    // selfi, roue and step from this fresh object, replacing any
                                    // stored values.
                                    PrefApp.setUser(getApplicationContext(), user);
                                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                    // Removes the login screen, so Back from MainActivity does not
                                    // return to it.
                                    finish();
                                } catch (JSONException e) {
                                    message.setText(e.getMessage());
                                }
                            }

                            @Override
                            public void onCancel(String error) {
                                // Every onCancel shows this text, whether a network error or a
                                // body that is not a JSON array caused it.
                                message.setText("Pas de Connection");
                            }
                        });
            }
        });
    }
}
