/*
 * The start width is read once in the constructor, so a view not yet laid out reports 0 and grows
 * from there. Each frame sets the layout width to the start plus the interpolated fraction of the
 * difference, then requests layout. For example, going from 100 to 300, time 0.25 gives 150.
 */
package uk.co.ixbeza.app.ui.custom;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width from its current width to the target width.
 */
public class ResizeWidthAnimation extends Animation {

    private final View mView;
    private final int mTargetWidth;
    private final int mStartWidth;

    public ResizeWidthAnimation(View view, int targetWidth) {
        mView = view;
        mTargetWidth = targetWidth;
        mStartWidth = view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.getLayoutParams().width = mStartWidth + (int) ((mTargetWidth - mStartWidth) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the view's bounds change on each frame.
        return true;
    }
}
