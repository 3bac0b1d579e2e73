/*
 * Draws a bar of 0 to 15 points and turns touches into point values. A listener, once set, gets
 * onCreate at once, then onStartTrackingTouch on a press, onPointsChanged whenever the rounded
 * value moves, and onStopTrackingTouch on release or cancel.
 */
package com.renlatia.fgsonlinec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of points from 0 to 15, filled from the bottom. Touching or dragging sets the
 * points from the touch height and reports them to the listener.
 */
public class VerticalSeekbar extends View {
    public interface OnBoxedPointsChangeListener {
        void onCreate(VerticalSeekbar boxedVertical, int points);

        void onPointsChanged(VerticalSeekbar boxedVertical, int points);

        void onStartTrackingTouch(VerticalSeekbar boxedVertical);

        void onStopTrackingTouch(VerticalSeekbar boxedVertical);
    }

    private static final int MAX = 15;
    /**
     * Starts full, so the bar is drawn completely white until it is set or touched.
     */
    private int points = MAX;
    private final Paint boxPaint = new Paint();
    private final Paint fillPaint = new Paint();
    private OnBoxedPointsChangeListener listener;

    public VerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setColor(Color.DKGRAY);
        fillPaint.setColor(Color.WHITE);
    }

    public void setOnBoxedPointsChangeListener(OnBoxedPointsChangeListener listener) {
        this.listener = listener;
        // The listener must not be null, since onCreate is called on it at once with the current
        // points.
        listener.onCreate(this, points);
    }

    public void setValue(int points) {
        // Clamped to 0..15, e.g. 20 gives 15 and -3 gives 0; no listener call is made for this
        // change.
        this.points = Math.max(0, Math.min(MAX, points));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), boxPaint);
        // The fill's top sits points/15 of the height above the bottom, e.g. a height of 300 and 5
        // points give a top at 200.
        canvas.drawRect(0, getHeight() - getHeight() * points / (float) MAX, getWidth(), getHeight(), fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStartTrackingTouch(this);
        }
        // The height above the bottom is scaled to 15 and rounded, e.g. y 100 in a view 300 tall
        // gives 15 × 200 / 300 = 10. The max with 1 avoids dividing by zero in a view with no
        // height.
        int touched = Math.round(MAX * (getHeight() - event.getY()) / Math.max(1, getHeight()));
        // Touches above the top or below the bottom fall outside 0..15 and are pulled back in.
        touched = Math.max(0, Math.min(MAX, touched));
        if (touched != points) {
            points = touched;
            if (listener != null) {
                listener.onPointsChanged(this, points);
            }
            invalidate();
        }
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        // Always true, so the view keeps getting the move and up events of the gesture.
        return true;
    }
}
