/*
 * Puts a SignaturePad into pad_layout and wires three buttons. Clear empties the pad, and Cancel
 * ends with RESULT_CANCELED. Save checks that the pad was touched, renders it to a bitmap and
 * writes that to disk before returning RESULT_OK. The pad keeps one Path of all strokes since the
 * last clear, plus a flag set by the first touch, which is what Save checks. On a write error the
 * screen stays open and no result is set.
 */
package com.sylanex.ifactory.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sylanex.ifactory.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Signature pad. Save writes the drawing as a PNG into the "Signatures" folder and returns
 * status "done" with the file path in "image"; cancel returns nothing.
 */
public class CaptureSignature extends BaseActivity {

    SignaturePad pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_signature);
        setTitle(R.string.signature);

        // Built in code, so no XML attributes are passed.
        pad = new SignaturePad(this, null);
        FrameLayout padLayout = findViewById(R.id.pad_layout);
        padLayout.addView(pad);
        Button clear = findViewById(R.id.clear);
        Button cancel = findViewById(R.id.cancel);
        Button save = findViewById(R.id.save);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pad.clear();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEmpty means no finger went down since the last clear, not that no pixel
                // differs from white.
                if (pad.isEmpty()) {
                    Toast.makeText(CaptureSignature.this, R.string.util_sign_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                File dir = new MakeDirectory().getDirectory(CaptureSignature.this, "Signatures");
                // Named after the current time in milliseconds.
                File file = new File(dir, "sign_" + System.currentTimeMillis() + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    pad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    Log.i("error", e + "");
                    Toast.makeText(CaptureSignature.this, R.string.util_not_saved, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("status", "done");
                intent.putExtra("image", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * White area on which the finger draws black strokes.
     */
    public static class SignaturePad extends View {

        private Path path = new Path();
        private Paint paint = new Paint();
        private boolean signed = false;

        public SignaturePad(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    // A 0.1 px segment makes a tap without movement visible: with the round cap
                    // and 6 px width it draws as a dot instead of nothing.
                    path.lineTo(x + 0.1f, y);
                    signed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                // UP adds the final point; other actions, such as cancel, return false and change
                // nothing.
                case MotionEvent.ACTION_UP:
                    path.lineTo(x, y);
                    break;
                default:
                    return false;
            }
            // Schedules onDraw, which repaints white and then the whole path.
            invalidate();
            return true;
        }

        public boolean isEmpty() {
            return !signed;
        }

        public void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        public Bitmap getBitmap() {
            // createBitmap rejects zero sizes, so a pad not yet laid out (0 × 0) gives a 1 × 1
            // bitmap instead of an error.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw runs onDraw, so the bitmap gets the white background too rather than
            // transparency.
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
