package uk.co.ixbeza.app.ui.live;

import android.content.Context;
import android.widget.RelativeLayout;

import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.network.models.RealtimeResponse;

/**
 * One player's tile in the live results grid. The feedback screens add the player's avatar and the
 * tick or cross badge to it, and read the response and player back when the tile is tapped.
 */
public class RealtimeResponseView extends RelativeLayout {
    private RealtimeResponse response;
    private Player player;

    public RealtimeResponseView(Context context) {
        super(context);
    }

    public RealtimeResponse getResponse() {
        return response;
    }

    public void setResponse(RealtimeResponse response) {
        this.response = response;
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }
}
