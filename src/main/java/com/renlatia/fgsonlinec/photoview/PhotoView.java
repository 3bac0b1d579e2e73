/*
 * An image view with a pinch detector. Each scale factor is multiplied into one stored zoom, which
 * is then applied to the whole view.
 */
package com.renlatia.fgsonlinec.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image and zooms it with a pinch, from 1x to 3x.
 */
public class PhotoView extends AppCompatImageView {
    private final ScaleGestureDetector scaleDetector;
    /**
     * Total zoom, kept across gestures and always between 1 and 3.
     */
    private float scale = 1f;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplied, then clamped, e.g. 2.5 × 1.5 = 3.75 becomes 3 and 0.8 × 0.9 = 0.72
                // becomes 1.
                scale = Math.max(1f, Math.min(3f, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Every event is consumed, so the detector sees the whole gesture.
        return true;
    }
}
