/*
 * Checks that the game information screen, opened from the drawer by a player, loads the game's
 * page and sends link taps to WebViewerActivity. The loaded URL points to a file, so the page is
 * read from disk and searched for the sample game's text. The web view client's
 * shouldOverrideUrlLoading is then called directly, and the intent it started is launched to see
 * the viewer load that address.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import uk.co.ixbeza.app.AppHost;
import uk.co.ixbeza.app.Journeys;
import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.ui.main.NavigationDrawerFragment;
import uk.co.ixbeza.app.ui.steps.WebViewerActivity;

/** Job 22: game information shows the game's page; its links open in the web viewer. */
@RunWith(RobolectricTestRunner.class)
public class GameInformationActivityTest {

    @Test
    public void gameInformationShowsTheGamesPageAndOpensLinksInTheViewer() throws Exception {
        AppHost.start();
        MainMenuActivity main = Journeys.joinAsPlayer();
        GmSupport.openDrawerItem(main, NavigationDrawerFragment.EVENT_INFO_TAG);
        GameInformationActivity info = (GameInformationActivity) Journeys.start(Journeys.nextStarted(main));

        WebView page = info.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        String html = new String(Files.readAllBytes(new File(url.replaceFirst("^file:/+", "/")).toPath()), "UTF-8");
        assertTrue(html, html.contains("Walk the park, answer questions and collect items."));

        // A link on the page opens in WebViewerActivity, which loads it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/park-map"));
        Intent link = Journeys.nextStarted(info);
        // The intent is checked by class name before it is launched.
        assertEquals(WebViewerActivity.class.getName(), link.getComponent().getClassName());
        WebViewerActivity viewer = (WebViewerActivity) Journeys.start(link);
        WebView web = viewer.findViewById(R.id.webview);
        assertEquals("https://example.org/park-map", shadowOf(web).getLastLoadedUrl());
    }
}
