/*
 * Covers the photo wall opened from the drawer by a player, once with one photo posted by a team
 * and once with none. The first test waits for the wall's task list to get an adapter. It binds
 * rows through GmSupport.bind to reach the photo list nested in a task row, taps the photo, and
 * checks the selection fragment it opens and its dismissal. The second only waits for the dialog
 * an empty wall shows.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.main.NavigationDrawerFragment;

/** Job 20: the photo wall shows the photos teams sent to the server; a photo opens large. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallFragmentTest {

    @Test
    public void photoSentByATeamIsOnTheWallAndOpensLarge() throws Exception {
        AppHost.start();
        Journeys.Team blue = Journeys.joinTeam("Blue team", "2");
        // The s3 key makes the posted result carry a photo; its points are 0, as only the photo
        // matters here.
        LeaderboardFragmentTest.score(blue, 3010, 0, "submission/blue-photo.jpg");
        MainMenuActivity main = Journeys.joinAsPlayer();
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.PHOTO_WALL_TAG);
        PhotoWallFragment wall = (PhotoWallFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_PHOTO_WALL");
        RecyclerView featured = wall.requireView().findViewById(R.id.featuredRv);
        RecyclerView tasks = wall.requireView().findViewById(R.id.tasksRv);
        // The adapter is set only once the wall's data has loaded, so its presence is the signal
        // to read the counts.
        Journeys.waitUntil(() -> tasks.getAdapter() != null, "the wall stayed empty");
        // The one photo gives exactly one featured item and one task row.
        assertEquals(1, featured.getAdapter().getItemCount());
        assertEquals(1, tasks.getAdapter().getItemCount());

        // The photo's task row, with the photo in it; tapping it opens the selection.
        RecyclerView.ViewHolder task = GmSupport.bind(tasks, 0);
        assertTrue(Journeys.texts(task.itemView), Journeys.texts(task.itemView).contains("Team photo"));
        RecyclerView photos = task.itemView.findViewById(R.id.responsesRv);
        // The nested list inside the bound task row is bound in turn; clicking its image and
        // idling commits the selection fragment.
        GmSupport.bind(photos, 0).itemView.findViewById(R.id.responseImage).performClick();
        ShadowLooper.idleMainLooper();
        PhotoWallSelectionFragment selection = (PhotoWallSelectionFragment) main.getSupportFragmentManager()
                .findFragmentByTag("TAG_RESPONSE_SELECTION");
        String shown = Journeys.texts(selection.requireView());
        assertTrue(shown, shown.contains("Blue team") && shown.contains("Team photo"));

        selection.requireView().findViewById(R.id.dismissButton).performClick();
        ShadowLooper.idleMainLooper();
        // After dismissal no fragment remains under that tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TAG_RESPONSE_SELECTION"));
    }

    @Test
    public void wallWithoutPhotosSaysSo() throws Exception {
        AppHost.start();
        MainMenuActivity main = Journeys.joinAsPlayer();
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.PHOTO_WALL_TAG);
        // Dialogs must be both showing and carrying the text, since getShownDialogs also returns
        // dialogs already closed.
        Journeys.waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && Journeys.texts(d.getWindow().getDecorView()).contains("No photos yet")), "no dialog says so");
    }
}
