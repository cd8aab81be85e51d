/*
 * Shows the activity_i_o_t_sensor layout as a plain screen that holds no logic or state of its
 * own.
 */
package com.sylanex.ifactory;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class IOTSensor extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_o_t_sensor);
    }
}
