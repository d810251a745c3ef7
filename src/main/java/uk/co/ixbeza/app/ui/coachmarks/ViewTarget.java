package uk.co.ixbeza.app.ui.coachmarks;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * The view a coachmark spotlights. Points and rectangles are in window coordinates; CoachmarkView
 * converts them to its own.
 */
public class ViewTarget {

    private final View mView;

    public ViewTarget(View view) {
        mView = view;
    }

    public ViewTarget(Integer viewId, Activity activity) {
        mView = activity.findViewById(viewId);
    }

    public View getView() {
        return mView;
    }

    /**
     * The centre of the view, or null when there is no view.
     */
    public Point getPoint() {
        if (mView == null) {
            return null;
        }
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Point(location[0] + mView.getWidth() / 2, location[1] + mView.getHeight() / 2);
    }

    /**
     * Half the larger side of the view, so the circle covers it.
     */
    public int getRadius() {
        if (mView == null) {
            return 0;
        }
        return Math.max(mView.getWidth(), mView.getHeight()) / 2;
    }

    /**
     * The bounds of the view, or null when there is no view.
     */
    public Rect getViewRect() {
        if (mView == null) {
            return null;
        }
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + mView.getWidth(), location[1] + mView.getHeight());
    }
}
