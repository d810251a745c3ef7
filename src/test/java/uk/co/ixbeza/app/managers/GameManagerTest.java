package uk.co.ixbeza.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.data.db.models.Game;
import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.data.db.models.TutorialObject;
import uk.co.ixbeza.app.data.network.RESTClient;
import uk.co.ixbeza.app.data.network.RESTService;

/** A game downloaded and stored the way the sign-in does it, then read back as a restarted app resumes it. */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {
    @Test
    public void storedGameIsReadBackOnResume() throws Exception {
        Context context = AppHost.start();
        RESTService rest = RESTClient.getClient().create(RESTService.class);
        GameManager gm = GameManager.getInstance(context);
        // The theme is fetched before the game, and the resumed theme's server id (7) is asserted
        // below.
        gm.getTheme(rest, "SAMPLE1");
        Game downloaded = DownloadManager.downloadGameInformation(context, rest, "SAMPLE1", "1");
        Player player = new Player();
        player.setLocal(true);
        gm.createTeam(player);
        gm.setTeam(player);
        // The state is saved after the team is set, so the saved state includes the local player
        // checked at the end.
        gm.saveGameState();

        // Clearing the static instance drops everything held in memory, so every value asserted
        // after this must come from the saved state.
        AppHost.clearStatic(GameManager.class, "instance");
        GameManager resumed = GameManager.getInstance(context);
        resumed.resumeGame();

        Game game = resumed.getCurrentGame();
        assertNotNull(game);
        assertEquals(downloaded.getServerId(), game.getServerId());
        assertEquals("SAMPLE1", game.getCode());
        assertEquals("Sample Trail", game.getName());
        assertEquals(7, resumed.getCurrentTheme().getServerId());
        assertEquals(2, game.getTribes().size());
        // The tribe PIN 2222 belongs to the sample game and 3333 does not.
        assertTrue(game.isCorrectTribeId("2222"));
        assertFalse(game.isCorrectTribeId("3333"));
        assertEquals(11, game.getTaskGroups().size());
        for (TaskGroup tg : game.getTaskGroups()) {
            // A null list here would mean a group's tribes were not read back on resume.
            assertNotNull("tribes of group " + tg.getServerId(), tg.getTribes());
        }
        assertTrue(game.shouldShowTutorial());
        assertEquals(TutorialObject.TUTORIAL_TYPE.IMAGE, game.getTutorialObject().getTutorialType());
        assertEquals(2, game.getTutorialObject().getTutorialImages().size());
        assertEquals("game/tutorial/1.png", game.getTutorialObject().getTutorialImages().get(0).getS3Key());
        assertTrue(resumed.getCurrentPlayer().isLocal());
        assertEquals("", uk.co.ixbeza.app.data.db.models.GameInterstitial.calculateActiveInterstitial(context).getActionUrl());
    }
}
