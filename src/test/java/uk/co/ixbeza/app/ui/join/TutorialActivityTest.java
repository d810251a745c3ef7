package uk.co.ixbeza.app.ui.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;

/** Job 6: the tutorial shown after joining leads on to the main menu only from its last page. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    @Test
    public void tutorialPagesThenContinueOpensMainMenu() throws Exception {
        AppHost.start();
        JoinActivity join = Journeys.signIn(Journeys.PLAYER);
        ShadowLooper.idleMainLooper();
        ((EditText) join.findViewById(R.id.txt_pin_entry)).setText("1111");
        TutorialActivity tutorial = (TutorialActivity) Journeys.start(Journeys.nextStarted(join));

        assertTrue(Journeys.texts(tutorial.getWindow().getDecorView()).contains("How to play"));
        ViewPager pager = tutorial.findViewById(R.id.tutorialPager);
        assertEquals(2, pager.getAdapter().getCount());
        View done = tutorial.findViewById(R.id.doneButton);
        assertEquals(View.INVISIBLE, done.getVisibility());
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());

        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, done.getVisibility());
        assertTrue(Journeys.texts(done).contains("Continue"));
        done.performClick();
        assertEquals(MainMenuActivity.class.getName(), Journeys.nextStarted(tutorial).getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
        // The sample game has a fixed start, so no rolling start time is set.
        assertTrue(android.text.TextUtils.isEmpty(GameManager.getInstance(tutorial).getRollingGameStartTime()));
    }
}
