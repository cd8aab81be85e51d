package com.sylanex.ifactory.util.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;

/**
 * Stand-in for the camera barcode scanner: the code printed under the barcode is typed in and
 * returned as the scanner would return it, in "barcode" as text and in "Barcode" as a Barcode.
 */
public class BarcodeCaptureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);
        setTitle(R.string.util_barcode);

        final EditText code = findViewById(R.id.code);
        Button cancel = findViewById(R.id.cancel);
        Button ok = findViewById(R.id.ok);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = code.getText().toString().trim();
                if (value.isEmpty()) {
                    code.setError(getString(R.string.required));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("barcode", value);
                intent.putExtra("Barcode", new Barcode(value));
                setResult(CommonStatusCodes.SUCCESS, intent);
                finish();
            }
        });
    }
}
