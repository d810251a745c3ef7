/*
 * Fades a view in or out by animating its alpha property with an ObjectAnimator, and reports the
 * start or end of the fade through a one-method callback so callers can order work around it. Each
 * call builds and starts its own animator, and nothing is shared between calls.
 */
package uk.co.ixbeza.app.ui.coachmarks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CoachmarkAnimation {
    private static final String ALPHA = "alpha";
    private static final float INVISIBLE = 0.0f;
    private static final float VISIBLE = 1.0f;

    public CoachmarkAnimation() {
        new AccelerateDecelerateInterpolator();
    }

    /**
     * Always animates alpha from 0 to 1, so a view that is already visible first jumps to
     * transparent. The listener fires once when the animator starts, and it must not be null
     * because it is called without a check.
     */
    public void fadeInView(View view, long durationInMs, final AnimationStartListener listener) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, ALPHA, INVISIBLE, VISIBLE);
        anim.setDuration(durationInMs)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        listener.onAnimationStart();
                    }
                });
        anim.start();
    }

    public void fadeOutView(View view, long durationInMs, final AnimationEndListener listener) {
        // Only the end value is given, so ObjectAnimator reads the view's current alpha as the
        // start value. The listener runs when the animation ends, and AnimatorListener also
        // reports an end after a cancel.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, ALPHA, INVISIBLE);
        anim.setDuration(durationInMs)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onAnimationEnd();
                    }
                });
        anim.start();
    }

    interface AnimationStartListener {
        void onAnimationStart();
    }

    interface AnimationEndListener {
        void onAnimationEnd();
    }

}
