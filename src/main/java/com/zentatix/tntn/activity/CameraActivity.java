/*
 * Stand-in for the check-in camera: the camera is a device, so this plain screen has one button
 * that records the pointage the photo would have recorded.
 */
package com.zentatix.tntn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.zentatix.tntn.DBase.DBase;
import com.zentatix.tntn.R;
import com.zentatix.tntn.data.PrefApp;
import com.zentatix.tntn.model.ModelPointage;

import java.util.Date;

public class CameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // fin=1 ends the day (type 1); otherwise this is the day's check-in (type 0)
        final int type = getIntent().getIntExtra("fin", 0);
        findViewById(R.id.camera_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModelPointage pointage = new ModelPointage(PrefApp.getUser(getApplicationContext()).getId(), type, new Date().getTime());
                new DBase(getApplicationContext()).collection("DTN__POINTAGE").push(pointage, new DBase.SetValueListener() {
                    @Override
                    public void onSucces(String key) {
                        if (type == 0) {
                            // back with the notification's extras (notif, id) that MainActivity passed on
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtras(getIntent());
                            startActivity(intent);
                        }
                        finish();
                    }

                    @Override
                    public void onFailed(String error) {
                        Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
