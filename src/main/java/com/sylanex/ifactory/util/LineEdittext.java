/*
 * Draws a light gray line one pixel below each text baseline, across the width inside the padding,
 * before the text is drawn. The count covers every text line and, when the text is shorter, as
 * many lines as fit in the view's height.
 */
package com.sylanex.ifactory.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Note field drawn like ruled paper: a line under every text line, also under the empty lines
 * that fill the view.
 */
public class LineEdittext extends AppCompatEditText {

    private Paint paint;

    public LineEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        // For example, 3 text lines in a 400 px view with 50 px lines give max(3, 8) = 8 lines.
        int lines = Math.max(getLineCount(), getHeight() / lineHeight);
        // getLineBounds returns the baseline of the first line, which is where the ruling starts.
        int baseline = getLineBounds(0, null);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        for (int i = 0; i < lines; i++) {
            canvas.drawLine(left, baseline + 1, right, baseline + 1, paint);
            baseline += lineHeight;
        }
        // Calling super after the lines puts the text on top of them.
        super.onDraw(canvas);
    }
}
