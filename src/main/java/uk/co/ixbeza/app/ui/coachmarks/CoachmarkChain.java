/*
 * Runs coachmark overlays one after another. Callers describe each step with ViewProperties,
 * addView builds a CoachmarkView for it and appends it to a FIFO list, and show() removes the head
 * of that list and inserts it. Each view's spotlight and button clicks hide it, run the step's
 * optional action, then call show() again, so the chain advances until the list is empty. A
 * Next-style step also offers skip, which records the skip in shared preferences, empties the list
 * and notifies the finished listener.
 */
package uk.co.ixbeza.app.ui.coachmarks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.StringTranslator;

public class CoachmarkChain {
    /**
     * Views not yet shown. show() takes from index 0, and skip clears the list, so any later
     * show() call does nothing.
     */
    private List<CoachmarkView> views = new ArrayList<>();
    private Context context;
    private final Activity activity;
    private CoachmarksFinishedListener mCoachmarksFinishedListener;
    private SharedPreferences sharedPrefs;

    public CoachmarkChain(Context context, Activity activity, CoachmarksFinishedListener coachmarksFinishedListener) {
        this.context = context;
        this.activity = activity;
        this.mCoachmarksFinishedListener = coachmarksFinishedListener;
        // This is the private preferences file that the skip handler writes COACHMARKS_SKIPPED
        // into.
        this.sharedPrefs = activity.getSharedPreferences("WG_PREFS", Activity.MODE_PRIVATE);
    }

    /**
     * Only builds and queues a view and shows nothing. Call show() once the steps have been added,
     * and views are then shown in the order they were added.
     */
    public void addView(ViewProperties viewProperties) {
        final CoachmarkView cv = new CoachmarkView(context, this.activity);
        // 1. Set spotlight target
        if (viewProperties.targetView != null) {
            // A direct view reference takes precedence over an id. If both are null, setTarget is
            // never called for this step.
            cv.setTarget(new ViewTarget(viewProperties.targetView), viewProperties.targetShape);
        } else if (viewProperties.targetViewId != null) {
            cv.setTarget(new ViewTarget(viewProperties.targetViewId, this.activity), viewProperties.targetShape);
        }
        // 2. Set instruction text
        cv.setInstructionPosition(viewProperties.instruction.instructionPos);
        cv.setInstructionText(viewProperties.instruction.instructionText);
        // 3. Set buttons text
        cv.setButtonsPosition(viewProperties.coachmarkButton.buttonPos);
        // buttonText holds an int code, not a label. BUTTON_NEXT (5) and BUTTON_FINISH (6) are
        // handled; any other value matches neither case, so no button text or skip visibility is
        // set.
        switch (viewProperties.coachmarkButton.buttonText) {
            case BUTTON_NEXT: {
                cv.setButtonText(StringTranslator.getInstance(context).localizedStringForKey(
                        R.string.button_next, "button_next", (Object[]) null));
                cv.setSkipButtonVisibility(true);
                cv.setSkipButtonListener(new CoachmarkView.SkipButtonListener() {
                    @Override
                    public void skipButtonClicked() {
                        // apply() writes the flag asynchronously. Clearing the queue makes any
                        // later show() return at once instead of advancing.
                        sharedPrefs.edit().putBoolean("COACHMARKS_SKIPPED", true).apply();
                        views.clear();
                        mCoachmarksFinishedListener.coachmarksFinishedListener();
                    }
                });
                break;
            }
            case BUTTON_FINISH: {
                cv.setButtonText(StringTranslator.getInstance(context).localizedStringForKey(
                        R.string.coachmark_finish, "coachmark_finish", (Object[]) null));
                // With skip hidden, the finish step can only be left by clicking the spotlight or
                // the button, both of which advance the chain.
                cv.setSkipButtonVisibility(false);
                break;
            }
        }

        views.add(cv); // add a view to the chain
        setChainClickListener(viewProperties.actionListener, cv); // advance the chain when this view is clicked

    }

    /**
     * The spotlight and the button run the same three steps in the same order: hide the current
     * view, run the step's action if there is one, then show the next queued view. On the last
     * step the queue is empty, so the click only hides the view.
     */
    private void setChainClickListener(final CoachmarksActionListener listener, final CoachmarkView cv) {
        // Spotlight clicked
        cv.setSpotlightClickedListener(new CoachmarkView.SpotlightClickedListener() {
            @Override
            public void onSpolightClickedListner() {
                // hide the current view and display the next view on the list
                cv.hide();
                // use public listener to perform a specific action
                if (listener != null) {
                    listener.actionToNextCoachMark();
                }
                show();
            }
        });
        // Button clicked
        cv.overrideButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // hide the current view and display the next view on the list
                cv.hide();
                // use public listener to perform a specific action
                if (listener != null) {
                    listener.actionToNextCoachMark();
                }
                show();
            }
        });
    }

    /**
     * Removes the head rather than reading an index, so each view is shown at most once, and two
     * show() calls in a row insert two different steps.
     */
    public void show() {
        if (views.isEmpty()) {
            return;
        }
        CoachmarkView cv = views.get(0);
        views.remove(0);

        // The view is passed to its own insert method. After removal the chain no longer holds it,
        // and only the view's click listeners call back into this chain.
        cv.insertCoachmarkView(cv);
    }

    public enum buttonPosition {
        BUTTONS_LEFT, BUTTONS_RIGHT, BUTTONS_IN_CENTER
    }

    public enum textPosition {
        TEXT_TOP, TEXT_BOTTOM, TEXT_MIDDLE, NO_ACTION_BAR_TEXT_TOP
    }

    /**
     * Codes for CoachmarkButton.buttonText. They choose the localized label and whether skip is
     * offered.
     */
    public static final int BUTTON_NEXT = 5;
    public static final int BUTTON_FINISH = 6;

    /**
     * Immutable description of one step. targetView or targetViewId locates the spotlight,
     * targetShape is passed unchanged to setTarget, and actionListener may be null.
     */
    public static class ViewProperties {
        protected final View targetView;
        protected final Integer targetViewId;
        protected final String targetShape;
        protected final CoachmarksActionListener actionListener;
        protected final Instruction instruction;
        protected final CoachmarkButton coachmarkButton;

        public ViewProperties(View targetView, Integer targetViewId, String targetShape, Instruction instruction, CoachmarkButton coachmarkButton, CoachmarksActionListener actionListener) {
            this.targetView = targetView;
            this.targetViewId = targetViewId;
            this.targetShape = targetShape;
            this.coachmarkButton = coachmarkButton;
            this.actionListener = actionListener;
            this.instruction = instruction;
        }
    }

    public static class Instruction {
        protected final String instructionText;
        protected final textPosition instructionPos;

        public Instruction(String instructionText, textPosition instructionPosition) {
            this.instructionText = instructionText;
            this.instructionPos = instructionPosition;
        }
    }

    /**
     * buttonText carries BUTTON_NEXT or BUTTON_FINISH, and buttonPos is passed to
     * setButtonsPosition.
     */
    public static class CoachmarkButton {
        protected final int buttonText;
        protected final buttonPosition buttonPos;

        public CoachmarkButton(int buttonText, buttonPosition buttonPosition) {
            this.buttonText = buttonText;
            this.buttonPos = buttonPosition;
        }
    }

    /**
     * In this class it is called only from the skip handler.
     */
    public interface CoachmarksFinishedListener {
        void coachmarksFinishedListener();
    }

    public interface CoachmarksActionListener {
        void actionToNextCoachMark();
    }

}
