/*
 * Sends one queued ClientResponse to the server on a background thread. Before sending, it fills
 * in the current player's access token and the current game's server id. It then picks one
 * endpoint by which part is set, checked in this order: a result, an unlock with a task group or
 * collectable id, a player location, a message. A non-2xx reply becomes an
 * HttpClientErrorException and, like any other exception, goes to onFailure; otherwise onSuccess
 * is called.
 */
package uk.co.ixbeza.app.services.queues;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.tape.Task;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

import retrofit2.Response;

import uk.co.ixbeza.app.data.db.models.Player;
import uk.co.ixbeza.app.data.network.RESTService;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.managers.GameManager;

public class ServerResponseTask implements Task<ServerResponseTask.Callback> {
    private static final long serialVersionUID = 126142781146165256L;
    private static final String TAG = ServerResponseTask.class.getSimpleName();
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    /**
     * restService and context are set only through setContextAndRestClient, which the service
     * calls before execute.
     */
    private RESTService restService = null;
    private Context context = null;
    private ClientResponse response;

    public ServerResponseTask(ClientResponse response) {
        this.response = response;
    }

    @Override
    public void execute(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Token and game id are filled in at send time, not when the response was
                    // queued, so the player and game current at sending are used.
                    response.setAuth_token(GameManager.getInstance(context).getCurrentPlayer().getAccessToken());
                    response.setGameId(GameManager.getInstance(context).getCurrentGame().getServerId());
                    Response<?> reply = null;
                    if (response.getResult() != null) {
                        Player currentPlayer = GameManager.getInstance(context).getCurrentPlayer();
                        // The game user id is added only when the player has a server id.
                        if (currentPlayer.getServerId() != null) {
                            response.getResult().setGameUserId(String.valueOf(currentPlayer.getServerId()));
                        }
                        // Set captain here too
                        if (GameManager.getInstance(context).getCurrentGame().isCaptainsEnabled())
                            response.getResult().setCaptain(currentPlayer.isCaptain());

                        reply = restService.postResult(response).execute();
                    } else if (response.getUnlock().getTaskGroupId() != null || response.getUnlock().getCollectableId() != null) {
                        reply = restService.postUnlock(response).execute();
                    } else if (response.getPlayer() != null) {
                        reply = restService.postPlayerLocation(response).execute();
                    } else if (response.getMessage() != null) {
                        reply = restService.sendMessage(response).execute();
                    }
                    // A reply other than 2xx is a failure, so the task stays queued (401 stops the queue).
                    if (reply != null && !reply.isSuccessful()) {
                        throw new HttpClientErrorException(HttpStatus.valueOf(reply.code()));
                    }
                    callback.onSuccess();
                } catch (NullPointerException e) {
                    Log.e(TAG, "Error when processing server response", e);
                    callback.onFailure(e);
                } catch (Exception e) {
                    Log.e(TAG, "Error when processing server response", e);
                    callback.onFailure(e);
                }
            }
        }).start();
    }

    public void setContextAndRestClient(Context context, RESTService restService) {
        this.restService = restService;
        this.context = context;
    }

    /**
     * onFailure receives the exception so the service can check for a 401 status.
     */
    public interface Callback {
        void onSuccess();

        void onFailure(Exception ex);
    }

}
