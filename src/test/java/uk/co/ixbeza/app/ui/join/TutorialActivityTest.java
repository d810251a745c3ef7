/*
 * Tests the tutorial screen in two cases. After a PIN join, its two pager pages must be reached
 * before Continue appears, and back is ignored until then. With a game whose tutorial has no
 * images, opened from the drawer, Close is shown at once. The second case edits the server's game
 * data before joining, so the join itself skips the tutorial.
 */
package uk.co.ixbeza.app.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.JsonArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.main.MainMenuActivityTest;
import uk.co.ixbeza.app.ui.main.NavigationDrawerFragment;
import uk.co.ixbeza.app.ui.navdraweroptions.GmSupport;

/** Job 6: the tutorial shown after joining leads on to the main menu only from its last page. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    @Test
    public void tutorialPagesThenContinueOpensMainMenu() throws Exception {
        AppHost.start();
        JoinActivity join = Journeys.signIn(Journeys.PLAYER);
        // The looper is run so the PIN entry view exists before text is typed into it.
        ShadowLooper.idleMainLooper();
        ((EditText) join.findViewById(R.id.txt_pin_entry)).setText("1111");
        // Typing the correct PIN joins the tribe and starts the tutorial, whose intent is started
        // here.
        TutorialActivity tutorial = (TutorialActivity) Journeys.start(Journeys.nextStarted(join));

        assertTrue(Journeys.texts(tutorial.getWindow().getDecorView()).contains("How to play"));
        ViewPager pager = tutorial.findViewById(R.id.tutorialPager);
        assertEquals(2, pager.getAdapter().getCount());
        View done = tutorial.findViewById(R.id.doneButton);
        // On the first of the two pages the done button is invisible.
        assertEquals(View.INVISIBLE, done.getVisibility());
        // Back is refused while pages remain, so the screen does not finish.
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());

        pager.setCurrentItem(1);
        // The page change reaches the screen's listener through the looper, after which the button
        // is shown.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, done.getVisibility());
        assertTrue(Journeys.texts(done).contains("Continue"));
        done.performClick();
        assertEquals(MainMenuActivity.class.getName(), Journeys.nextStarted(tutorial).getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        // The sample game has a fixed start, so no rolling start time is set.
        assertTrue(android.text.TextUtils.isEmpty(GameManager.getInstance(tutorial).getRollingGameStartTime()));
    }

    /** A tutorial without images (no pages), opened from the drawer, still offers its Close button. */
    @Test
    public void tutorialWithoutImagesShowsCloseAtOnce() throws Exception {
        AppHost.start();
        // The server's game object is changed in place before the join, so the app loads a
        // tutorial with an empty image list.
        MainMenuActivityTest.server("game").getAsJsonObject("tutorial_object").add("tutorial_images", new JsonArray());
        MainMenuActivity main = Journeys.joinAsPlayer(); // no pages: the join skips the tutorial

        GmSupport.openDrawerItem(main, NavigationDrawerFragment.TUTORIAL_TAG);
        TutorialActivity tutorial = (TutorialActivity) Journeys.start(Journeys.nextStarted(main));
        assertEquals(0, ((ViewPager) tutorial.findViewById(R.id.tutorialPager)).getAdapter().getCount());
        View done = tutorial.findViewById(R.id.doneButton);
        assertEquals("no way out of the tutorial", View.VISIBLE, done.getVisibility());
        // With no pages the button reads Close instead of Continue, and tapping it finishes the
        // screen.
        assertTrue(Journeys.texts(done).contains("Close"));
        done.performClick();
        assertTrue(tutorial.isFinishing());
    }
}
