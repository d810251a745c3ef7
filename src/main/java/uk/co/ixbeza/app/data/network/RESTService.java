/*
 * Retrofit turns each annotated method into an HTTP call wrapped in a Call, which runs only when
 * the caller executes or enqueues it. Setup calls post a small request object and read
 * GameResponse, AuthResponse or SignedUrl. Stream, realtime, deep link, photo wall and goal page
 * calls pass the token as a header instead. Manager and player actions post a body and return
 * Call<Void>, so only the status code matters.
 */
package uk.co.ixbeza.app.data.network;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import uk.co.ixbeza.app.data.db.models.GoalPageStatus;
import uk.co.ixbeza.app.data.network.models.AuthResponse;
import uk.co.ixbeza.app.data.network.models.ClientResponse;
import uk.co.ixbeza.app.data.network.models.GameResponse;
import uk.co.ixbeza.app.data.network.models.ManagerResponse;
import uk.co.ixbeza.app.data.network.models.PhotoWallData;
import uk.co.ixbeza.app.data.network.models.RealtimeTokenResponse;
import uk.co.ixbeza.app.data.network.models.RequestGameAuth;
import uk.co.ixbeza.app.data.network.models.RequestGameCode;
import uk.co.ixbeza.app.data.network.models.RequestGameJoin;
import uk.co.ixbeza.app.data.network.models.RequestGameValidate;
import uk.co.ixbeza.app.data.network.models.SignedUrl;
import uk.co.ixbeza.app.data.network.models.StreamResponse;

/**
 * The game server's calls. Bodies built from ClientResponse/ManagerResponse carry the player's token
 * as "auth_token"; calls that take the token as an argument send it in the Access-Token header.
 */
public interface RESTService {

    String TOKEN = "Access-Token";

    /**
     * Every path here starts with "/", so Retrofit resolves it against the host root of the base
     * URL and drops any path the base URL has.
     */
    @POST("/api/auth")
    Call<AuthResponse> requestAuthentication(@Body RequestGameAuth request);

    /**
     * Takes the same request type as downloadGame; only the endpoint differs.
     */
    @POST("/api/theme")
    Call<GameResponse> downloadTheme(@Body RequestGameCode request);

    @POST("/api/game")
    Call<GameResponse> downloadGame(@Body RequestGameCode request);

    @POST("/api/game/validate")
    Call<GameResponse> validateGame(@Body RequestGameValidate request);

    @POST("/api/game/join")
    Call<GameResponse> joinGame(@Body RequestGameJoin request);

    /**
     * SignedUrl is both the request body and the reply type.
     */
    @POST("/api/signed_url")
    Call<SignedUrl> getSignedUrl(@Body SignedUrl request);

    /**
     * gameId is a string here but an int in the stream calls; Retrofit URL-encodes it into the
     * path.
     */
    @GET("/api/games/{game_id}/realtime_token")
    Call<RealtimeTokenResponse> requestRealtime(@Path("game_id") String gameId, @Header(TOKEN) String accessToken);

    /**
     * gameUserId is nullable: Retrofit drops a query parameter whose value is null, so a null
     * value sends no game_user_id, while the int gameId is always sent.
     */
    @GET("/api/stream")
    Call<StreamResponse> getStream(@Query("battery") String battery, @Query("device_name") String deviceName,
                                   @Query("game_id") int gameId, @Header(TOKEN) String accessToken,
                                   @Query("game_user_id") Integer gameUserId);

    /**
     * Same endpoint as getStream plus since; a null since is likewise left out, which makes this
     * call the same as getStream.
     */
    @GET("/api/stream")
    Call<StreamResponse> getStreamSince(@Query("battery") String battery, @Query("device_name") String deviceName,
                                        @Query("game_id") int gameId, @Header(TOKEN) String accessToken,
                                        @Query("game_user_id") Integer gameUserId, @Query("since") String since);

    // GM actions (GameManager.performManagerAction)

    @POST("/api/manager/points")
    Call<Void> updatePlayerPoints(@Body ManagerResponse body);

    /**
     * Overload of the player sendMessage below; the body type, ManagerResponse or ClientResponse,
     * picks the endpoint at compile time.
     */
    @POST("/api/manager/message")
    Call<Void> sendMessage(@Body ManagerResponse body);

    @POST("/api/manager/pause")
    Call<Void> updatePauseTime(@Body ManagerResponse body);

    @POST("/api/manager/finish")
    Call<Void> updateEndTime(@Body ManagerResponse body);

    @POST("/api/manager/skip_hotspots")
    Call<Void> updateSkipHotspots(@Body ManagerResponse body);

    @POST("/api/manager/scoreboard")
    Call<Void> updateScoreboard(@Body ManagerResponse body);

    @POST("/api/manager/result")
    Call<Void> updateResult(@Body ManagerResponse body);

    @POST("/api/manager/task_group")
    Call<Void> updateTaskGroup(@Body ManagerResponse body);

    @POST("/api/manager/unlock_for_player")
    Call<Void> postUnlockForPlayer(@Body ManagerResponse body);

    @POST("/api/manager/game_video")
    Call<Void> unlockGameVideo(@Body ManagerResponse body);

    @POST("/api/manager/grand_total")
    Call<Void> updateTotaliserVisibility(@Body ManagerResponse body);

    @POST("/api/manager/messaging")
    Call<Void> updateMessaging(@Body ManagerResponse body);

    // Player actions

    @POST("/api/message")
    Call<Void> sendMessage(@Body ClientResponse body);

    @POST("/api/result")
    Call<Void> postResult(@Body ClientResponse body);

    @POST("/api/unlock")
    Call<Void> postUnlock(@Body ClientResponse body);

    @POST("/api/location")
    Call<Void> postPlayerLocation(@Body ClientResponse body);

    @POST("/api/share")
    Call<Void> share(@Body ClientResponse body);

    @POST("/api/captain")
    Call<Void> updateCaptain(@Body ClientResponse body);

    @POST("/api/leave")
    Call<Void> leaveGame(@Body ClientResponse body);

    /**
     * A POST with no body: the number travels as a query parameter.
     */
    @POST("/api/deep_link")
    Call<Void> sendDeepLink(@Query("number") String number, @Header(TOKEN) String accessToken);

    @GET("/api/photo_wall")
    Call<PhotoWallData> getPhotoWallPage(@Query("page") int page, @Header(TOKEN) String accessToken);

    /**
     * Returns a single PhotoWallTask, the same type nested in a full wall page, for loading more
     * of one task's photos.
     */
    @GET("/api/photo_wall/tasks/{task_id}")
    Call<PhotoWallData.PhotoWallTask> getPhotoWallPageForTask(@Path("task_id") String taskId, @Query("page") int page,
                                                             @Header(TOKEN) String accessToken);

    @GET("/api/goal_page")
    Call<GoalPageStatus> getGoalPage(@Header(TOKEN) String accessToken);
}
