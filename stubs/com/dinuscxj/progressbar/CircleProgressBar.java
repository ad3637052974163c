/*
 * Stand-in for com.dinuscxj.progressbar.CircleProgressBar of the CircleProgressBar library (not
 * served): a ring whose arc, from the top and clockwise, covers progress/max of the circle, shaded
 * from the start colour to the end colour over a faint full track.
 */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int max = 100;
    private int progress;
    private int startColor = Color.parseColor("#0081E7");
    private int endColor = startColor;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library's view, which reads its own XML attributes such as colours and stroke
     * width, this stub passes attrs only to View and uses fixed defaults.
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{trackPaint, progressPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
        }
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        endColor = color;
        invalidate();
    }

    /**
     * The library also draws the progress as percent text in the centre by default; this stub
     * draws only the track and the arc.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float inset = progressPaint.getStrokeWidth() / 2;
        ring.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (ring.width() <= 0 || ring.height() <= 0) {
            return;
        }
        trackPaint.setColor(startColor);
        trackPaint.setAlpha(40);
        canvas.drawOval(ring, trackPaint);

        float sweep = max <= 0 ? 0 : 360f * Math.max(0, Math.min(progress, max)) / max;
        SweepGradient shader = new SweepGradient(ring.centerX(), ring.centerY(), startColor, endColor);
        Matrix rotation = new Matrix();
        rotation.setRotate(-90, ring.centerX(), ring.centerY());
        shader.setLocalMatrix(rotation);
        progressPaint.setShader(shader);
        canvas.drawArc(ring, -90, sweep, false, progressPaint);
    }
}
