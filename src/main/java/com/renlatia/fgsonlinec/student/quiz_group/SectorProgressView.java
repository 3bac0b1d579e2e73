/*
 * Custom View that draws a pie-style progress sector: a full background disc, with a wedge on top
 * whose sweep is percent of 360 degrees, starting at startAngle. Colors, percent and start angle
 * are read from the SectorProgressView styleable attributes and can be changed later through
 * setters that redraw. onSizeChanged recomputes the padded drawing rectangle, and onDraw uses it.
 */
package com.renlatia.fgsonlinec.student.quiz_group;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SectorProgressView extends View {

    public Paint fgPaint;
    public Paint bgPaint;
    public float percent;
    public float startAngle;
    public int bgColor;
    public int fgColor;
    public RectF arcBounds;

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, com.renlatia.fgsonlinec.R.styleable.SectorProgressView, 0, 0);

        try {

            this.bgColor = attributes.getColor(com.renlatia.fgsonlinec.R.styleable.SectorProgressView_bgColor, Color.parseColor("#E5E5E5"));
            this.fgColor = attributes.getColor(com.renlatia.fgsonlinec.R.styleable.SectorProgressView_fgColor, Color.parseColor("#FF765C"));
            this.percent = attributes.getFloat(com.renlatia.fgsonlinec.R.styleable.SectorProgressView_percent, 0.0f);
            // Android measures arc angles clockwise from 3 o'clock, so adding 270 makes an
            // attribute of 0 start at 12 o'clock; 90 starts at 3 o'clock.
            this.startAngle = attributes.getFloat(com.renlatia.fgsonlinec.R.styleable.SectorProgressView_startAngle, 0.0f) + 90.0f * 3;
        } finally {
            attributes.recycle();
        }

        bgPaint = new Paint();
        bgPaint.setColor(bgColor);

        fgPaint = new Paint();
        fgPaint.setColor(fgColor);
    }

    public int getBgColor() {
        return this.bgColor;
    }

    public int getFgColor() {
        return this.fgColor;
    }
    public float getPercent() {
        return this.percent;
    }
    public float getStartAngle() {
        return this.startAngle;
    }

    @Override
    public final void onDraw(Canvas c) {
        super.onDraw(c);

        c.drawArc(arcBounds , 0.0f, 360.0f, true, bgPaint);
        // useCenter true fills a wedge back to the centre. percent * 3.6 maps 0–100 to 0–360
        // degrees, e.g. 25 sweeps 90 degrees.
        c.drawArc(arcBounds , startAngle, this.percent * 3.6f, true, fgPaint);

    }

    @Override
    public final void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        // The right edge works out to width - paddingRight. With width and height 200 and padding
        // 10 on every side, the bounds are (10, 10, 190, 190).
        arcBounds = new RectF(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + (width - (getPaddingRight() + getPaddingLeft())), getPaddingTop() + (height - (getPaddingBottom() + getPaddingTop())));

    }

    public void setBgColor(int color) {
        this.bgColor = color;
        bgPaint.setColor(this.bgColor);
        invalidate();
        requestLayout();
    }

    public void setFgColor(int color) {
        this.fgColor = color;
        fgPaint.setColor(this.fgColor);
        invalidate();
        requestLayout();
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
        requestLayout();
    }

    public void setStartAngle(float startAngle) {
        // Applies the same +270 shift as the constructor, so getStartAngle returns the shifted
        // value, not the one passed in.
        this.startAngle = startAngle + 90.0f * 3;
        invalidate();
        requestLayout();
    }
}
