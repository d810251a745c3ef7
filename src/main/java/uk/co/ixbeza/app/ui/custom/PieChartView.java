/*
 * setDataPoints and setSliceColor store the arrays as given and invalidate the view. onDraw then
 * totals the values, fits the largest square inside the padding, centres it, and sweeps each slice
 * on from where the previous one ended. Nothing is drawn while the total is zero or less.
 */
package uk.co.ixbeza.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie chart: each data point gets a slice in proportion to the total, starting at twelve
 * o'clock and going clockwise, painted with the colour at the same index.
 */
public class PieChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float[] dataPoints = new float[0];
    private int[] sliceColor = new int[0];

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataPoints(float[] dataPoints) {
        this.dataPoints = dataPoints;
        invalidate();
    }

    public void setSliceColor(int[] sliceColor) {
        this.sliceColor = sliceColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (float value : dataPoints) {
            total += value;
        }
        if (total <= 0) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the square in the padded area. For example, a 300x200 content area gives size
        // 200, with left moved in by 50.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left, top, left + size, top + size);
        // -90 degrees is twelve o'clock, because Android arc angles start at three o'clock and
        // grow clockwise.
        float start = -90;
        for (int i = 0; i < dataPoints.length; i++) {
            // For example, values 1, 1 and 2 total 4, giving sweeps of 90, 90 and 180 degrees.
            float sweep = 360 * dataPoints[i] / total;
            // A value with no matching colour leaves a gap, but start still advances, so later
            // slices keep their angles.
            if (i < sliceColor.length) {
                paint.setColor(sliceColor[i]);
                canvas.drawArc(bounds, start, sweep, true, paint);
            }
            start += sweep;
        }
    }
}
