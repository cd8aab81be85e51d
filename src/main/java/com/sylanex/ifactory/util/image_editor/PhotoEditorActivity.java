/*
 * Loads the picture into a mutable bitmap, shows it, and draws finger strokes into that same
 * bitmap through a Canvas, so invalidating the view is enough for a stroke to appear. The bitmap,
 * canvas and paint are shared by the touch listener, the clear button and save. loadImage replaces
 * the bitmap and canvas, which is how clear starts over from the file on disk. Cancel, back and a
 * failed first load all go through discard, which sets RESULT_OK, so callers tell an edit from no
 * edit by the "imurl" value alone.
 */
package com.sylanex.ifactory.util.image_editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Marks up the picture given in "selectedImagePath" with red strokes. Save writes a new JPEG
 * beside the picture and returns its path in "imurl"; leaving without saving returns "none".
 */
public class PhotoEditorActivity extends BaseActivity {

    ImageView image;
    String imagePath;
    /**
     * The decoded, mutable copy that strokes are drawn into and that save writes out; canvas draws
     * into it.
     */
    Bitmap bitmap;
    Canvas canvas;
    Paint paint;
    /**
     * The previous touch point in picture coordinates; each move draws a segment from here.
     */
    float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_editor);

        // An optional title; without the extra the screen keeps its default title.
        String checklist = getIntent().getStringExtra("checklist");
        if (checklist != null) {
            setTitle(checklist);
        }
        imagePath = getIntent().getStringExtra("selectedImagePath");
        if (imagePath != null) {
            imagePath = Uri.parse(imagePath).getPath();
        }

        image = findViewById(R.id.image);
        Button clear = findViewById(R.id.clear);
        Button cancel = findViewById(R.id.cancel);
        Button save = findViewById(R.id.save);

        // The paint is set up before loadImage because loadImage sets its stroke width.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // If the first load fails, the screen closes before any listener is attached.
        if (!loadImage()) {
            Toast.makeText(this, R.string.util_no_image, Toast.LENGTH_SHORT).show();
            discard();
            return;
        }

        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Screen points are turned into picture points through the inverse of the
                // matrix that fits the picture into the view.
                Matrix inverse = new Matrix();
                image.getImageMatrix().invert(inverse);
                float[] point = new float[]{event.getX(), event.getY()};
                inverse.mapPoints(point);
                // ACTION_DOWN moves the start to the touch point, so a new stroke's first segment
                // has zero length and does not join the previous stroke.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = point[0];
                    lastY = point[1];
                }
                // Every event, including move and up, draws from the last point to the current
                // one.
                canvas.drawLine(lastX, lastY, point[0], point[1], paint);
                lastX = point[0];
                lastY = point[1];
                image.invalidate();
                // Returning true claims the gesture, so the move and up events keep arriving.
                return true;
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the file from disk and drops every stroke; the old bitmap is replaced,
                // not cleared.
                loadImage();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discard();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit is written into the picture's own folder under a new timestamped name,
                // and the original file is left as it is.
                File original = new File(imagePath);
                File edited = new File(original.getParent(), "edited_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(edited);
                    // Writes the sampled bitmap at quality 90, so the result may be smaller than
                    // the original picture.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (Exception e) {
                    Log.i("error", e + "");
                    Toast.makeText(PhotoEditorActivity.this, R.string.util_not_saved, Toast.LENGTH_SHORT).show();
                    // On failure the screen stays open and no result is set.
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("imurl", edited.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    // The picture is read at most about 1600 pixels wide or high, as a copy that can be drawn on.
    private boolean loadImage() {
        if (imagePath == null || !new File(imagePath).exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size and decodes no pixels.
        BitmapFactory.decodeFile(imagePath, options);
        int sample = 1;
        // Doubles the sample while half the current size would still reach 1600 px. For a 4000 x
        // 3000 picture, sample 1 gives halves of 2000 and 1500, so sample becomes 2. At sample 2
        // the halves are 1000 and 750, so the loop stops and the decode is 2000 x 1500.
        while (options.outWidth / (sample * 2) >= 1600 || options.outHeight / (sample * 2) >= 1600) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off again and pixels are decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(imagePath, options);
        if (decoded == null) {
            return false;
        }
        // The decoded bitmap may be immutable, so this ARGB_8888 copy is the one the Canvas can
        // draw on.
        bitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        // The stroke width grows with the picture: a 2000 x 1500 bitmap gets 2000 / 150 + 2 ≈ 15.3
        // px.
        paint.setStrokeWidth(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 150f + 2);
        image.setImageBitmap(bitmap);
        return true;
    }

    /**
     * Reports the "none" result and closes the screen.
     */
    private void discard() {
        Intent intent = new Intent();
        intent.putExtra("imurl", "none");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back also goes through discard, so the caller gets a result instead of a cancel.
        discard();
    }
}
