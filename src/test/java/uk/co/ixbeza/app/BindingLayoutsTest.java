/*
 * Runs one Robolectric test that inflates every listed layout through its generated binding class,
 * all in a single created, themed activity, and reports every broken layout in one assertion
 * instead of stopping at the first. Each binding's static inflate is looked up and called
 * reflectively. Any exception is reduced to the first line of its root cause's trace and collected
 * with the class's simple name. The theme and the game singleton's theme colour are set before the
 * loop, so every layout inflates under the same conditions.
 */
package uk.co.ixbeza.app;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;
import com.google.gson.GsonBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.ixbeza.app.data.db.models.Theme;
import uk.co.ixbeza.app.databinding.*;
import uk.co.ixbeza.app.managers.GameManager;

/**
 * Inflates every layout through its binding class: bind() finds each required view by id and
 * casts it to the field's type, so a missing id or a wrong view type fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    /**
     * Only the classes in this array are checked, in this order, and its length is printed in the
     * failure message. Each entry needs a public static inflate(LayoutInflater); if it lacks one,
     * getMethod throws NoSuchMethodException, which the loop records as that class's failure.
     */
    private static final Class<?>[] BINDINGS = {
            ActivityAccessBinding.class,
            ActivityAllTasksFinishedBinding.class,
            ActivityChooseTaskBinding.class,
            ActivityContentViewerBinding.class,
            ActivityDiagnosticsBinding.class,
            ActivityGameFinishedBinding.class,
            ActivityGameInformationBinding.class,
            ActivityGmActivateTaskGroupBinding.class,
            ActivityGmAdjustPointsBinding.class,
            ActivityGmAdjustTimeBinding.class,
            ActivityGmMarkChallengeBinding.class,
            ActivityGmPhoneTeamControlsBinding.class,
            ActivityGmTeamControlsBinding.class,
            ActivityGmUnlockGameVideoBinding.class,
            ActivityLoginBinding.class,
            ActivityLoginMiniBinding.class,
            ActivityLowBattTransferBinding.class,
            ActivityMainMenuBinding.class,
            ActivityPasscodeBinding.class,
            ActivityPreviewBinding.class,
            ActivityPreviewSharedTaskBinding.class,
            ActivityVideoPopupBinding.class,
            ActivityWebViewerBinding.class,
            AnswerMultipleChoiceContainerBinding.class,
            AppBarHamburgerBinding.class,
            BottomSheetLayoutBinding.class,
            ChooseTaskEasyBinding.class,
            ChooseTaskHardBinding.class,
            ChooseTaskMediumBinding.class,
            CoachmarksButtonBinding.class,
            CoachmarksButtonLandscapeBinding.class,
            CoachmarksTvBinding.class,
            CollectableButtonsBinding.class,
            CollectableGridItemBinding.class,
            CollectableLayoutBinding.class,
            ContentHamburgerBinding.class,
            ContentViewerOverlayBinding.class,
            EditTextBoxBinding.class,
            ErrorAlertOverlayBinding.class,
            ErrorMessageItemBinding.class,
            FragmentArPresentationBinding.class,
            FragmentAwardCollectableBinding.class,
            FragmentChallengeBinding.class,
            FragmentChallengeCompleteBinding.class,
            FragmentCollectableModalBinding.class,
            FragmentCorrectBinding.class,
            FragmentDonationsBinding.class,
            FragmentFeedbackBinding.class,
            FragmentGameMapBinding.class,
            FragmentGmActionsBinding.class,
            FragmentGmMessagePointsBinding.class,
            FragmentGmUnlockTaskGroupBinding.class,
            FragmentIncorrectBinding.class,
            FragmentLeaderboardBinding.class,
            FragmentLicenseeMapBinding.class,
            FragmentLivePromptBinding.class,
            FragmentMapChooserBinding.class,
            FragmentMediaAudioBinding.class,
            FragmentMediaPictureBinding.class,
            FragmentMediaVideoBinding.class,
            FragmentMessageListBinding.class,
            FragmentNavigationDrawerBinding.class,
            FragmentPhotoWallBinding.class,
            FragmentPhotoWallSelectionBinding.class,
            FragmentPointsFeedbackBinding.class,
            FragmentPresentationBinding.class,
            FragmentPreviewMapBinding.class,
            FragmentQuestionBinding.class,
            FragmentQuestionTimedPromptBinding.class,
            FragmentRouteDetailBinding.class,
            FragmentRouteDirectionsBinding.class,
            FragmentRouteSelectorBinding.class,
            FragmentSettingsBinding.class,
            FragmentSharePresentationBinding.class,
            FragmentTaskCodeBinding.class,
            FragmentTaskCodeEntryBinding.class,
            FragmentTaskCodesBinding.class,
            FragmentTaskGroupsBinding.class,
            FragmentTimeUpBinding.class,
            FragmentTribeCodeBinding.class,
            FragmentTribeCodeEntryBinding.class,
            FragmentTribeSelectBinding.class,
            FragmentTutorialBinding.class,
            FragmentUnlockBinding.class,
            GameVideoListItemBinding.class,
            ImageAnswerItemBinding.class,
            InterstitialLayoutBinding.class,
            IrCoachmarkAnimBinding.class,
            IrScanAnimLayoutBinding.class,
            LeaderboardHeaderBinding.class,
            LeaderboardItemBinding.class,
            LeaderboardTribeItemBinding.class,
            MapCycleItemBinding.class,
            MapListItemBinding.class,
            MessageItemBinding.class,
            NavDrawerItemBinding.class,
            NavHeaderMainBinding.class,
            NotificationAlertItemBinding.class,
            PhotoWallFeaturedPhotoBinding.class,
            PhotoWallSinglePhotoBinding.class,
            PhotoWallSingleTaskBinding.class,
            PinchyHandImageBinding.class,
            PlayerTribeItemBinding.class,
            ProgressLoadingBinding.class,
            RouteListItemBinding.class,
            SettingsItemBinding.class,
            StatItemBinding.class,
            TaskCodeListItemBinding.class,
            TaskListHeaderBinding.class,
            TaskListItemBinding.class,
            TribeSelectListItemBinding.class,
            UnlockTaskGroupItemBinding.class
    };

    @Test
    public void everyBindingInflatesItsLayout() {
        // buildActivity only constructs the activity, so the theme is set on the bare instance
        // before create(). The window and the inflater's context then resolve attributes from the
        // app theme, not a default one.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        // Created only: inflating needs a themed FragmentActivity, not a resumed one.
        AppCompatActivity activity = controller.create().get();
        // The activity's own inflater is used, not one from the application context, so views
        // inflate with the themed activity context and the view factory AppCompatActivity
        // installs.
        LayoutInflater inflater = activity.getLayoutInflater();
        // The map views tint their pins with the loaded game's theme colour.
        GameManager.getInstance(activity).currentTheme = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .create().fromJson("{\"primary_colour\":\"#336699\"}", Theme.class);

        // Failures are collected rather than thrown, so one run lists every broken binding; the
        // single assertion at the end fails if any were recorded.
        List<String> failures = new ArrayList<>();
        for (Class<?> c : BINDINGS) {
            try {
                // The receiver is null because inflate is static. Errors thrown inside inflate or
                // bind() come back wrapped in InvocationTargetException and are caught below.
                ViewBinding binding = (ViewBinding) c.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                View root = binding.getRoot();
                // A null root is recorded as a failure instead of throwing later.
                if (root == null) {
                    failures.add(c.getSimpleName() + ": null root");
                }
            } catch (Exception e) {
                // For an InvocationTargetException the cause is the real error from inflation.
                // Lookup errors such as NoSuchMethodException have no cause, so they are reported
                // themselves.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                StringWriter trace = new StringWriter();
                cause.printStackTrace(new PrintWriter(trace));
                // Splitting on the first stack frame keeps only the exception class and message.
                // For example, "X: bad id\n\tat a.B.c(B.java)" becomes "X: bad id". Nested "Caused
                // by" parts come after frames and are dropped.
                failures.add(c.getSimpleName() + ": " + trace.toString().split("\n\tat ")[0]);
            }
        }
        // The message is built even when the list is empty; on failure it shows the count of
        // bindings tried and one line per failing class.
        assertTrue(BINDINGS.length + " bindings, failures:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
